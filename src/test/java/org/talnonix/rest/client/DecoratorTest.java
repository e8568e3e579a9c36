/*
 * Checks, through ItemsClient and the produced WebResource, which headers and bodies go out and
 * when a GET is answered from the cache. It finds this out by counting the requests the local
 * server recorded. Every test starts with an empty cache and the default cacheable answer.
 */
package org.talnonix.rest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;

import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.junit.Test;
import org.talnonix.rest.client.cache.EntitiesCache;
import org.talnonix.rest.client.cache.RequestCacheConfig;
import org.talnonix.rest.client.cache.URLResourceComparator;
import org.talnonix.rest.client.example.ItemsClient;

public class DecoratorTest extends ClientTestBase {

    @Test
    public void injectedWebResourceIsConfigured() {
        WebResource api = bean(WebResource.class);
        assertEquals(apiUri, api.getURI().toString());
        // Both timeouts are 180000 ms, which is three minutes.
        assertEquals(180000, api.getProperties().get(ClientConfig.PROPERTY_READ_TIMEOUT));
        assertEquals(180000, api.getProperties().get(ClientConfig.PROPERTY_CONNECT_TIMEOUT));
        // The plain WebResource, with no decorator, still reaches the server and parses the JSON.
        assertEquals(Map.of("name", "first"), api.path("items").get(Map.class));
    }

    @Test
    public void secondGetWithSameTokenIsServedFromCache() {
        assertEquals(Map.of("name", "first"), items.read("1"));
        assertEquals("Bearer " + TOKEN, last().headers().getFirst("Authorization"));
        assertEquals("application/json", last().headers().getFirst("Accept"));
        assertEquals("application/json", last().headers().getFirst("Content-Type"));
        // Same path, method and token, so the second read comes from the cache and the server saw
        // one request.
        assertEquals(Map.of("name", "first"), items.read("1"));
        assertEquals(1, requests.size());

        // A new token gives a different cache key, so a newly looked-up client reaches the server
        // again. The finally block restores the default token for the tests that follow.
        System.setProperty("token", "other-token");
        try {
            bean(ItemsClient.class).read("1");
        } finally {
            System.setProperty("token", TOKEN);
        }
        assertEquals(2, requests.size());
        assertEquals("Bearer other-token", last().headers().getFirst("Authorization"));
    }

    @Test
    public void getSendsTheTwoGivenMediaTypes() {
        // The content type comes first and the accept type second.
        items.get(Map.class, items.item("1"), WebResourceRequestBuilderDecorator.TEMPLATE_JSON_TYPE, MediaType.TEXT_PLAIN);
        assertEquals("text/plain", last().headers().getFirst("Accept"));
        assertEquals("template/json", last().headers().getFirst("Content-Type"));
    }

    @Test
    public void cacheControlDecidesWhatIsStored() throws InterruptedException {
        // Each pair is a status and a Cache-Control value. no-cache, no header at all, and a
        // status of 300 each keep the answer out of the cache, so two reads make two requests.
        String[][] notStored = { { "200", "no-cache" }, { "200", null }, { "300", "max-age=60" } };
        for (String[] answer : notStored) {
            requests.clear();
            answer(Integer.parseInt(answer[0]), "{\"name\":\"first\"}", answer[1]);
            items.read("1");
            items.read("1");
            assertEquals(answer[0] + " " + answer[1], 2, requests.size());
        }

        requests.clear();
        // max-age=1 keeps the entry for one second. After a 1100 ms sleep it is stale, so the
        // third read reaches the server.
        answer(200, "{\"name\":\"first\"}", "max-age=1");
        items.read("2");
        items.read("2");
        assertEquals(1, requests.size());
        Thread.sleep(1100);
        items.read("2");
        assertEquals(2, requests.size());
    }

    @Test
    public void directRequestSkipsCacheReadButRefreshesIt() {
        items.read("1");
        answer(200, "{\"name\":\"second\"}", "max-age=60");
        // The flag makes this read skip the cache and get "second". It stays on for the rest of
        // the scope, so the next read is a request too, for 1 + 2 = 3 requests.
        bean(RequestCacheConfig.class).setDirectRequest();
        assertEquals(Map.of("name", "second"), items.read("1"));
        items.read("1");
        assertEquals(3, requests.size());

        // In a new scope the flag is off, and the read returns the "second" that the direct read
        // stored, with no fourth request.
        newRequestScope();
        assertEquals(Map.of("name", "second"), items.read("1"));
        assertEquals(3, requests.size());
    }

    @Test
    public void putPostDeleteSendWhatTheyAreGivenAndLeaveTheCache() {
        items.read("1");
        Map<String, String> entity = Map.of("name", "second");
        answer(201, "{\"name\":\"second\"}", "max-age=60");

        MediaType template = MediaType.valueOf(WebResourceRequestBuilderDecorator.TEMPLATE_JSON_TYPE);
        // post gets only a content type, so Accept falls back to application/json.
        assertEquals(entity, items.post(Map.class, entity, items.item("1"), template));
        assertRequest("POST", "template/json", "application/json", "{\"name\":\"second\"}");

        assertEquals(entity, items.put(Map.class, entity, items.item("1"), WebResourceRequestBuilderDecorator.TEMPLATE_JSON_TYPE, MediaType.TEXT_PLAIN));
        assertRequest("PUT", "template/json", "text/plain", "{\"name\":\"second\"}");

        // delete sends application/json for both types and an empty body.
        items.delete(items.item("1"));
        assertRequest("DELETE", "application/json", "application/json", "");

        // The writes leave the cache alone: the read still returns the cached "first", and the
        // server saw four requests in all, a GET, a POST, a PUT and a DELETE.
        assertEquals(Map.of("name", "first"), items.read("1"));
        assertEquals(4, requests.size());
    }

    private void assertRequest(String method, String contentType, String accept, String body) {
        assertEquals(method + " /api/items/1", last().method() + " " + last().path());
        assertEquals("Bearer " + TOKEN, last().headers().getFirst("Authorization"));
        assertEquals(contentType, last().headers().getFirst("Content-Type"));
        assertEquals(accept, last().headers().getFirst("Accept"));
        assertEquals(body, last().body());
    }

    @Test
    public void removeFromCacheDropsMatchingEntriesOnly() {
        items.read("1");
        items.get(Map.class, bean(WebResource.class).path("other").path("1"));
        // -*- matches one path segment, so items/1 is dropped while other/1 stays cached. Only the
        // items read goes to the server again, for 3 requests.
        bean(EntitiesCache.class).removeFromCache(new URLResourceComparator("items/-*-"));
        items.read("1");
        items.get(Map.class, bean(WebResource.class).path("other").path("1"));
        assertEquals(3, requests.size());
        assertEquals("/api/items/1", last().path());
    }

    @Test
    public void urlResourceComparatorRules() {
        // * matches the rest of the path at any depth.
        assertTrue(new URLResourceComparator("items/*").match("/items/1/parts"));
        assertTrue(new URLResourceComparator("items/-*-/parts").match("/items/1/parts"));
        // -*- stands for exactly one segment, so "1/2" does not match.
        assertFalse(new URLResourceComparator("items/-*-/parts").match("/items/1/2/parts"));
        assertTrue(new URLResourceComparator("items/-*-").match("items/1"));
        // Leading and trailing slashes and a query string do not stop the match.
        assertTrue(new URLResourceComparator("items/-*-").match("/items/1/?x=1"));
        assertFalse(new URLResourceComparator("items/-*-").match("/other/1"));
    }
}
