/*
 * Sends authenticated requests through Jersey WebResource objects, adding a bearer Authorization
 * header and Accept and Content-Type media types to each call. GETs first look in EntitiesCache
 * unless the request-scoped RequestCacheConfig asks for a direct request, and each fetched GET
 * response goes to the cache, which returns the entity and may store it. PUT, POST and DELETE go
 * straight to the server and neither read nor change the cache. Every overload funnels through a
 * private decorate method, so the header rules live in one place.
 */
package org.talnonix.rest.client;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import javax.inject.Inject;
import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;
import org.talnonix.logging.LoggingUtils;
import org.talnonix.rest.client.cache.EntitiesCache;
import org.talnonix.rest.client.cache.RequestCacheConfig;

/**
 * Utility for wrapping Jersey methods. Allows add some unified logic.
 *
 */
@WebResourceRestClient
public class WebResourceRequestBuilderDecorator {

    public static final String TEMPLATE_JSON_TYPE = "template/json";

    private static final MediaType MEDIA_TYPE = MediaType.APPLICATION_JSON_TYPE;

    private static final String AUTH_HEADER_NAME = "Authorization";

    private static Logger log = Logger.getLogger(WebResourceRequestBuilderDecorator.class);

    /**
     * Sent as "Bearer <token>" on every request, and also part of every cache key, so entries
     * fetched with one token are never returned for another.
     */
    @Inject
    @OAuth2BearerToken
    private String oauth2BearerToken;

    /**
     * Request-scoped flag; when set, get skips the cache lookup but still hands the fresh response
     * to the cache.
     */
    @Inject
    private RequestCacheConfig cacheConfig;

    @Inject
    EntitiesCache cache;

    protected <T> T get(Class<T> c, WebResource webResource) {
        return get(c, webResource, MEDIA_TYPE.toString(), MEDIA_TYPE.toString());
    }

    /**
     * The lookup key is the resource path, the token and "GET"; a hit returns a newly deserialized
     * copy with no network call. On a miss, or when the direct flag is set, the response is
     * fetched and cacheResponse extracts the entity of type c and decides from Cache-Control
     * whether to store it.
     */
    protected <T> T get(Class<T> c, WebResource webResource, String inputMediaType, String outputMediaType) {
        if (!cacheConfig.isDirectRequest()) {
            T entity = cache.retrieveFromCache(webResource, oauth2BearerToken, c, "GET");
            if (entity != null) {
                log.info("GET " + LoggingUtils.maskResource(webResource.getURI().toASCIIString()) + ": retrieved from cache");
                return entity;
            }
        }
        ClientResponse response = decorate(webResource, inputMediaType, outputMediaType).get(ClientResponse.class);
        return cache.cacheResponse(webResource, oauth2BearerToken, response, c, "GET");
    }

    private WebResource.Builder decorate(WebResource webResource) {
        return decorate(webResource, MEDIA_TYPE);
    }

    /**
     * Accept stays application/json whatever mediaType is; only Content-Type follows the argument.
     */
    private WebResource.Builder decorate(WebResource webResource, MediaType mediaType) {
        return webResource.header(AUTH_HEADER_NAME, "Bearer " + oauth2BearerToken).accept(MEDIA_TYPE).type(mediaType);
    }

    /**
     * Here the caller sets both sides: outputMediaType becomes Accept and inputMediaType becomes
     * Content-Type.
     */
    private WebResource.Builder decorate(WebResource webResource, String inputMediaType, String outputMediaType) {
        return webResource.header(AUTH_HEADER_NAME, "Bearer " + oauth2BearerToken).accept(outputMediaType).type(inputMediaType);
    }

    /**
     * Void overloads send the request and discard the body; those taking Class c read the response
     * body as an instance of c.
     */
    public void put(WebResource webResource) {
        decorate(webResource).put();
    }

    public void put(Object requestEntity, WebResource webResource) {
        decorate(webResource).put(requestEntity);
    }

    public <T> T put(Class<T> c, WebResource webResource) {
        return decorate(webResource).put(c);
    }

    public <T> T put(Class<T> c, Object requestEntity, WebResource webResource) {
        return decorate(webResource).put(c, requestEntity);
    }

    public <T> T put(Class<T> c, Object requestEntity, WebResource webResource, String inputMediaType, String outputMediaType) {
        return decorate(webResource, inputMediaType, outputMediaType).put(c, requestEntity);
    }

    public void post(WebResource webResource) {
        decorate(webResource).post();
    }

    public void post(Object requestEntity, WebResource webResource, MediaType mediaType) {
        decorate(webResource, mediaType).post(requestEntity);
    }

    public void post(Object requestEntity, WebResource webResource) {
        decorate(webResource).post(requestEntity);
    }

    public <T> T post(Class<T> c, WebResource webResource) {
        return decorate(webResource).post(c);
    }

    public <T> T post(Class<T> c, Object requestEntity, WebResource webResource) {
        return decorate(webResource).post(c, requestEntity);
    }

    public <T> T post(Class<T> c, Object requestEntity, WebResource webResource, MediaType mediaType) {
        return decorate(webResource, mediaType).post(c, requestEntity);
    }

    public <T> T post(Class<T> c, Object requestEntity, WebResource webResource, String inputMediaType, String outputMediaType) {
        return decorate(webResource, inputMediaType, outputMediaType).post(c, requestEntity);
    }

    public void delete(WebResource webResource) {
        decorate(webResource).delete();
    }

    public void delete(Object requestEntity, WebResource webResource) {
        decorate(webResource).delete(requestEntity);
    }

    public <T> T delete(Class<T> c, WebResource webResource) {
        return decorate(webResource).delete(c);
    }

    public <T> T delete(Class<T> c, Object requestEntity, WebResource webResource) {
        return decorate(webResource).delete(c, requestEntity);
    }
}
