package org.talnonix.rest.client.example;

import com.sun.jersey.api.client.WebResource;

import javax.enterprise.inject.Produces;
import javax.inject.Inject;

import org.talnonix.config.ConfigParam;
import org.talnonix.rest.client.config.BaseWebResource;

/**
 * The application's part: the API's address is the xmsApiUri setting, the same one EntitiesCache
 * strips from cache paths.
 */
public class ExampleWebResource extends BaseWebResource {

    @Inject
    @ConfigParam
    String xmsApiUri;

    @Override
    public String getApiUri() {
        return xmsApiUri;
    }

    @Produces
    @Override
    public WebResource createResource() {
        return super.createResource();
    }
}
