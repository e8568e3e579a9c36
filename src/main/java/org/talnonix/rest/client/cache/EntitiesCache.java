/*
 * Application-wide response cache keyed by the path relative to xmsApiUri, the bearer token and
 * the HTTP method, holding entities as bytes with an expiry. cacheResponse turns a Jersey response
 * into an entity and stores it only for successful non-PUT/POST responses that Cache-Control
 * allows. retrieveFromCache rebuilds a fresh object from the stored bytes and drops expired
 * entries on read, and removeFromCache evicts entries whose path matches a ResourceComparator.
 * init must run first, since it creates the cache.
 */
package org.talnonix.rest.client.cache;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.research.ws.wadl.HTTPMethods;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.cache.Cache;
import javax.cache.CacheBuilder;
import javax.cache.CacheManager;
import javax.cache.Caching;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.talnonix.config.ConfigParam;
import org.talnonix.logging.LoggingUtils;

@ApplicationScoped
public class EntitiesCache {

    private Cache<CacheKey, CacheObject> responsesCache;

    @Inject
    ObjectMapper mapper;

    @Inject
    @ConfigParam
    String xmsApiUri;

    /**
     * Builds the cache from the named manager; responsesCache stays null until this runs.
     */
    @PostConstruct
    public void init() {
        CacheManager manager = Caching.getCacheManager("xms-cache");
        CacheBuilder<CacheKey, CacheObject> cacheBuilder = manager.createCacheBuilder("xmsObjectsCache");
        this.responsesCache = cacheBuilder.build();
    }


    private static final Logger LOG = Logger.getLogger(EntitiesCache.class);

    /**
     * The body is read and serialized to bytes before any method or status check, so a
     * serialization failure throws even for responses that would never be stored.
     */
    public <T> T cacheResponse(WebResource request, String authorization, ClientResponse response, Class<T> c, String method) {
        T entity = response.getEntity(c);
        byte[] entityAsBytes = null;
        try {
            entityAsBytes = mapper.writer().writeValueAsBytes(entity);
        } catch (IOException e) {
            LOG.error(method + " " + request.getURI() + " has problem with serialization of entity", e);
            throw new RuntimeException(e.getMessage(), e);
        }
        // Only 2xx responses to methods other than PUT and POST can be stored; e.g. a 200 GET with
        // max-age=30 is kept for 30 s, while a 404 is returned uncached.
        if (StringUtils.equals(method, HTTPMethods.PUT.name()) || StringUtils.equals(method, HTTPMethods.POST.name()) || response.getStatus() >= 300
               || response.getStatus() < 200) {
            return entity;
        }
        List<String> cacheControl = response.getHeaders().get("Cache-Control");
        if (cacheControl == null) {
           return entity;
        }
        boolean noCache = false;
        Long cacheTimeout = 0l;
        // Only an entry exactly equal to "no-cache" disables caching. The timeout comes from
        // entries containing "max-age=", read up to the next comma, so "max-age=60" stores for 60
        // * 1000 = 60000 ms. Later entries overwrite earlier ones. Non-numeric text after the
        // marker throws NumberFormatException.
        for (String cacheControlParam : cacheControl) {
            if (StringUtils.equals(cacheControlParam, "no-cache")) {
                noCache = true;
                break;
            }
            if (StringUtils.contains(cacheControlParam, "max-age=")) {
                cacheTimeout = Long.parseLong(StringUtils.substringBefore(StringUtils.substringAfter(cacheControlParam, "max-age="), ",").trim());
            }
        }
        // Expiry is absolute, now plus cacheTimeout seconds, so a zero or absent max-age stores
        // nothing; an entry already under the same key is replaced.
        if (!noCache && cacheTimeout != null && cacheTimeout > 0) {
            responsesCache.put(new CacheKey(getPath(request), authorization, method),
                    new CacheObject(entityAsBytes, new Date(System.currentTimeMillis() + 1000 * cacheTimeout)));
        }

        return entity;
    }

    /**
     * Keeps what follows the first occurrence of xmsApiUri; e.g. with xmsApiUri ending in /api, a
     * URI ending in /api/items/5 gives /items/5.
     */
    private String getPath(WebResource webResource) {
        return StringUtils.substringAfter(webResource.getURI().toString(), xmsApiUri);
    }

    /**
     * An expired entry is removed and treated as a miss; a valid one is deserialized anew on each
     * call, so callers never share one cached object.
     */
    public <T> T retrieveFromCache(WebResource webResource, String authorization, Class<T> c, String method) {
        CacheObject cacheObject = responsesCache.get(new CacheKey(getPath(webResource), authorization, method));
        if (cacheObject != null) {
            if (!cacheObject.isObjectValid()) {
                responsesCache.remove(new CacheKey(getPath(webResource), authorization, method));
                return null;
            }
            try {
                return mapper.readValue(cacheObject.getCacheObjectBytes(), c);
            } catch (IOException e) {
                LOG.error(method + " " + LoggingUtils.maskResource(webResource.getURI().toASCIIString()) + " has problem with serialization of entity");
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Matching keys are collected first and removed after iteration ends, so the cache is not
     * changed while its iterator is open; matching uses the relative path stored in each key.
     */
    public void removeFromCache(ResourceComparator resourceComparator) {
        List<CacheKey> entriesToRemove = new ArrayList<CacheKey>();
        Iterator<Cache.Entry<CacheKey, CacheObject>> entitiesIterator = responsesCache.iterator();
        while (entitiesIterator.hasNext()) {
            Cache.Entry<CacheKey, CacheObject> entry = entitiesIterator.next();
            if (resourceComparator.match(entry.getKey().getPath())) {
                entriesToRemove.add(entry.getKey());
            }
        }
        for (CacheKey cacheKey : entriesToRemove) {
            LOG.debug("Removing from cace: " + cacheKey);
            responsesCache.remove(cacheKey);
        }
    }

}
