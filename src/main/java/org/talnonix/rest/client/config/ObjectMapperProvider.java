package org.talnonix.rest.client.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.enterprise.inject.Produces;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

/**
 * Gives the Jersey client's JSON provider and the CDI beans (EntitiesCache) the same mapper
 * configuration.
 */
@Provider
public class ObjectMapperProvider implements ContextResolver<ObjectMapper> {

    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public ObjectMapper getContext(Class<?> type) {
        return mapper;
    }

    @Produces
    public ObjectMapper getObjectMapper() {
        return mapper;
    }
}
