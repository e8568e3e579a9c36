/*
 * Command-line walk-through of ItemsClient against a live API. It creates an item, reads it both
 * cached and directly, and updates it. It then removes the item from the cache, deletes it and
 * shows the error a read gives afterwards. The calls need an active request scope, which starts
 * right after the container starts and ends before the container closes.
 */
package org.talnonix.rest.client.example;

import java.util.Map;

import javax.enterprise.context.control.RequestContextController;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.talnonix.rest.client.cache.EntitiesCache;
import org.talnonix.rest.client.cache.RequestCacheConfig;
import org.talnonix.rest.client.cache.URLResourceComparator;
import org.talnonix.rest.exception.ObjectNotFoundException;

/**
 * Runs each feature of the library once against the API at the xmsApiUri setting, with the bearer
 * token of the token setting.
 */
public class Example {

    public static void main(String[] args) {
        // try-with-resources closes the container when main ends.
        try (WeldContainer container = new Weld().initialize()) {
            RequestContextController requestContext = container.select(RequestContextController.class).get();
            requestContext.activate();
            ItemsClient items = container.select(ItemsClient.class).get();

            System.out.println("POST items/1: " + items.create("1", Map.of("name", "first")));
            System.out.println("GET items/1: " + items.read("1"));
            // The same path, method and token as the read before, so the answer comes from the
            // cache.
            System.out.println("GET items/1 again (from the cache): " + items.read("1"));
            System.out.println("PUT items/1: " + items.update("1", Map.of("name", "second")));
            // The PUT leaves the cache as it is, so this read returns the value cached before the
            // update.
            System.out.println("GET items/1 after PUT (still cached): " + items.read("1"));
            // For the rest of this request scope, reads skip the cache.
            container.select(RequestCacheConfig.class).get().setDirectRequest();
            System.out.println("GET items/1 direct: " + items.read("1"));
            // Drops the cached items/<id> entries before the item is deleted.
            container.select(EntitiesCache.class).get().removeFromCache(new URLResourceComparator("items/-*-"));
            items.remove("1");
            System.out.println("DELETE items/1: done");
            try {
                items.read("1");
            } catch (ObjectNotFoundException e) {
                System.out.println("GET items/1 after DELETE: ObjectNotFoundException: " + e.getMessage()
                        + " (" + e.getObjectType() + " " + e.getObjectId() + ")");
            }
            requestContext.deactivate();
        }
    }
}
