/*
 * Captures what ClientLoggingFilter writes through its log4j logger and checks the entry format,
 * the masking and the media-type rule. It also tests the static helpers of LoggingFilterHelper and
 * LoggingUtils. An in-memory appender is attached before each test and detached after it, so each
 * test sees only its own entries.
 */
package org.talnonix.rest.client.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.jersey.api.client.WebResource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ws.rs.core.MediaType;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.talnonix.logging.LoggingUtils;
import org.talnonix.rest.client.ClientTestBase;

public class ClientLoggingFilterTest extends ClientTestBase {

    private final List<String> entries = new CopyOnWriteArrayList<>();

    private final AppenderSkeleton appender = new AppenderSkeleton() {
        @Override
        protected void append(LoggingEvent event) {
            // Only the rendered message is kept, since no layout is used. Each message is one
            // whole request or response block.
            entries.add(event.getRenderedMessage());
        }

        @Override
        public void close() {
        }

        @Override
        public boolean requiresLayout() {
            return false;
        }
    };

    @Before
    public void addAppender() {
        Logger.getLogger(ClientLoggingFilter.class).addAppender(appender);
    }

    @After
    public void removeAppender() {
        Logger.getLogger(ClientLoggingFilter.class).removeAppender(appender);
    }

    @Test
    public void requestAndResponseAreLoggedWithOneUuidAndMaskedToken() {
        answer(201, "{\"name\":\"created\"}", null);
        assertEquals(Map.of("name", "created"), items.create("1", Map.of("name", "first")));

        // One entry per direction, the request first and then the response.
        assertEquals(2, entries.size());
        String request = entries.get(0);
        String response = entries.get(1);
        // The UUID is read from the second line of the request entry, "> <uuid> POST ...", so the
        // response line can be checked for the same value.
        String uuid = request.split("\n")[1].split(" ")[1];
        assertTrue(request, request.contains("> " + uuid + " POST " + apiUri + "/items/1\n"));
        // The request's Authorization header is logged with its scheme only.
        assertTrue(request, request.contains("> Authorization: Bearer ***\n"));
        assertTrue(request, request.endsWith("> {\"name\":\"first\"}"));
        assertTrue(response, response.contains("< " + uuid + " 201 POST " + apiUri + "/items/1\n"));
        assertTrue(response, response.endsWith("< {\"name\":\"created\"}"));
        // The raw token appears in neither entry.
        assertFalse(request + response, (request + response).contains(TOKEN));
    }

    @Test
    public void nonTextBodiesAreNotLogged() {
        answer(200, "binary", null);
        // Set after answer, because answer resets the type to JSON.
        contentType = MediaType.APPLICATION_OCTET_STREAM;
        assertEquals("binary", bean(WebResource.class).path("file").get(String.class));
        // An octet-stream body is logged as a placeholder, not as its bytes.
        assertTrue(entries.get(1), entries.get(1).endsWith("< (Response content)"));
    }

    @Test
    public void supportedMediaTypes() {
        // template/json passes on its subtype even though its main type is not application.
        for (String supported : new String[] { "application/json", "template/json", "application/vnd.item+json",
                "application/xml", "application/atom+xml", "text/plain" }) {
            assertTrue(supported, LoggingFilterHelper.isMediaTypeSupported(MediaType.valueOf(supported)));
        }
        assertFalse(LoggingFilterHelper.isMediaTypeSupported(MediaType.APPLICATION_OCTET_STREAM_TYPE));
        assertFalse(LoggingFilterHelper.isMediaTypeSupported(null));
    }

    @Test
    public void maskResourceHidesQueryValues() {
        // Each query value becomes ***, while the parameter names and their order stay.
        assertEquals("http://host/api/items?token=***&page=***", LoggingUtils.maskResource("http://host/api/items?token=abc&page=2"));
        assertEquals("http://host/api/items/1", LoggingUtils.maskResource("http://host/api/items/1"));
    }
}
