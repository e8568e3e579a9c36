/*
 * Maps item ids to paths under the injected API resource and hands each operation to the inherited
 * decorator methods. Those methods supply the default JSON media types and the caching of reads.
 */
package org.talnonix.rest.client.example;

import com.sun.jersey.api.client.WebResource;

import java.util.Map;

import javax.inject.Inject;

import org.talnonix.rest.client.WebResourceRequestBuilderDecorator;

/**
 * The application's client of the API's "items" resources.
 */
public class ItemsClient extends WebResourceRequestBuilderDecorator {

    @Inject
    WebResource api;

    public WebResource item(String id) {
        // For example, id "1" gives <api>/items/1.
        return api.path("items").path(id);
    }

    public Map<?, ?> read(String id) {
        return get(Map.class, item(id));
    }

    public Map<?, ?> create(String id, Map<String, ?> item) {
        // The server's answer body comes back parsed as a Map.
        return post(Map.class, item, item(id));
    }

    public Map<?, ?> update(String id, Map<String, ?> item) {
        return put(Map.class, item, item(id));
    }

    public void remove(String id) {
        delete(item(id));
    }
}
