/*
 * Builds one Jersey client per bean in the constructor, with Jackson JSON providers, 180-second
 * default timeouts and the exception-mapping and logging filters, and produces WebResource objects
 * rooted at the subclass's getApiUri. Being application scoped, that one client backs every
 * produced resource.
 */
package org.talnonix.rest.client.config;

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;

import org.apache.log4j.Logger;

/**
 * Represents configuration for REST connections to servers.
 */
@ApplicationScoped
public abstract class BaseWebResource {

    private static final Logger LOG = Logger.getLogger(BaseWebResource.class);

    private static final int DEFAULT_READ_TIMEOUT = 180000;
    private static final int DEFAULT_CONNECT_TIMEOUT = 180000;

    private Integer connectTimeout;

    private Integer readTimeout;

    private final Client client;

    public BaseWebResource() {
        client = configureClient();
    }

    /**
     * Each injection gets a new WebResource from the shared client, so all share its timeouts and
     * filters.
     */
    @Produces
    public WebResource createResource() {
        LOG.debug("Produced WebResource with Jersey client " + client.hashCode());
        return client.resource(getApiUri());
    }

    public abstract String getApiUri();

    /**
     * Runs from the constructor, before any subclass constructor body, so an override must not
     * rely on subclass state.
     */
    protected Client configureClient() {
        ClientConfig cc = new DefaultClientConfig();
        cc.getClasses().add(JacksonJaxbJsonProvider.class);
        cc.getClasses().add(ObjectMapperProvider.class);

        Client client = Client.create(cc);
        // A null field falls back to 180000 ms, i.e. 3 minutes.
        client.setConnectTimeout(connectTimeout != null ? connectTimeout : DEFAULT_CONNECT_TIMEOUT);
        client.setReadTimeout(readTimeout != null ? readTimeout : DEFAULT_READ_TIMEOUT);

        client.addFilter(new ExceptionHandlingClientFilter());
        client.addFilter(new ClientLoggingFilter());

        LOG.debug("Created Jersey client " + client.hashCode());

        return client;
    }
}
