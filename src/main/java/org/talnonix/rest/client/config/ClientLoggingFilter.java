/*
 * Jersey client filter that logs each outbound request and its inbound response as two entries
 * tagged with one random UUID. Headers are always logged, each value passed through
 * LoggingFilterHelper.maskHeader; bodies are logged only for media types LoggingFilterHelper
 * accepts, otherwise a placeholder is written. A request body is captured by wrapping the request
 * adapter so bytes are teed into a buffer as they are sent and logged when the stream closes; a
 * response body is read fully into memory, logged, then put back as a new stream.
 */
package org.talnonix.rest.client.config;

import com.sun.jersey.api.client.AbstractClientRequestAdapter;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientRequestAdapter;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;
import com.sun.jersey.core.util.ReaderWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.log4j.Logger;

public class ClientLoggingFilter extends ClientFilter {

    private static final Logger LOG = Logger.getLogger(ClientLoggingFilter.class);

    @Override
    public ClientResponse handle(ClientRequest request) throws ClientHandlerException {
        String requestUuid = UUID.randomUUID().toString();
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("* ").append("out-bound request").append('\n');
        MediaType requestMediaType = getMediaType(request);
        LoggingFilterHelper helper = new LoggingFilterHelper(logBuilder, requestUuid, request.getMethod(), request.getURI(), requestMediaType);
        helper.printRequestLine();
        printRequestHeaders(logBuilder, request.getHeaders());
        // With a loggable body the entry is deferred until the Adapter's stream closes after the
        // body is written; with no body it is logged at once.
        if (LoggingFilterHelper.isMediaTypeSupported(requestMediaType)) {
            if (request.getEntity() != null) {
                request.setAdapter(new Adapter(request.getAdapter(), helper));
            } else {
                LOG.info(logBuilder.toString());
            }
        } else {
            logBuilder.append("> ").append("(Request content)");
            LOG.info(logBuilder.toString());
        }
        ClientResponse response = getNext().handle(request);

        logBuilder = new StringBuilder();
        logBuilder.append("* ").append("in-bound response").append('\n');
        MediaType responseMediaType = getMediaType(response);
        // A new helper is needed because the builder and media type differ; method and URI still
        // come from the request.
        helper = new LoggingFilterHelper(logBuilder, requestUuid, request.getMethod(), request.getURI(), responseMediaType);
        helper.printResponseLine(response.getStatus());
        helper.printResponseHeaders(response.getHeaders());
        if (LoggingFilterHelper.isMediaTypeSupported(responseMediaType)) {
            // The entity stream can be read only once, so after buffering it the response gets a
            // ByteArrayInputStream over the same bytes; without this, callers would find an empty
            // body.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = response.getEntityInputStream();
            try {
                ReaderWriter.writeTo(in, out);
                byte[] entity = out.toByteArray();
                helper.printResponseContent(entity, response.getStatus());
                response.setEntityInputStream(new ByteArrayInputStream(entity));
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
                throw new ClientHandlerException(e);
            } finally {
                // In finally so the headers are logged even when reading the body fails.
                LOG.info(logBuilder.toString());
            }
        } else {
            logBuilder.append("< ").append("(Response content)");
            LOG.info(logBuilder.toString());
        }
        return response;
    }

    /**
     * Null when no Content-Type is set; otherwise the whole header value is parsed.
     */
    private MediaType getMediaType(ClientRequest request) {
        Object mediaTypeHeader = request.getHeaders().getFirst(HttpHeaders.CONTENT_TYPE);
        if (mediaTypeHeader != null) {
            return MediaType.valueOf(ClientRequest.getHeaderValue(mediaTypeHeader));
        }

        return null;
    }

    /**
     * Drops parameters after the first semicolon, e.g. application/json; charset=UTF-8 becomes
     * application/json.
     */
    private MediaType getMediaType(ClientResponse response) {
        String mediaTypeHeader = response.getHeaders().getFirst(HttpHeaders.CONTENT_TYPE);
        if (mediaTypeHeader != null) {
            String value = ClientRequest.getHeaderValue(mediaTypeHeader);
            int semicolon = value.indexOf(';');
            if (semicolon != -1) {
                value = value.substring(0, semicolon);
            }

            return MediaType.valueOf(value);
        }

        return null;
    }

    /**
     * One "> name: value" line per value, so a multi-valued header gives several lines, then a
     * closing "> " line.
     */
    private void printRequestHeaders(StringBuilder builder, MultivaluedMap<String, Object> headers) {
        for (Map.Entry<String, List<Object>> entry : headers.entrySet()) {
            String header = entry.getKey();
            for (Object value : entry.getValue()) {
                builder.append("> ").append(header).append(": ").append(LoggingFilterHelper.maskHeader(header, ClientRequest.getHeaderValue(value))).append('\n');
            }
        }
        builder.append("> ").append('\n');
    }

    /**
     * Tees every written byte to the real stream and an in-memory copy; the copy is logged only in
     * close, just before the real stream is closed.
     */
    private static class LoggingOutputStream extends OutputStream {
        private final OutputStream out;
        private final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        private final LoggingFilterHelper helper;

        LoggingOutputStream(OutputStream out, LoggingFilterHelper helper) {
            this.out = out;
            this.helper = helper;
        }

        @Override
        public void write(byte b[]) throws IOException {
            baos.write(b);
            out.write(b);
        }

        @Override
        public void write(byte b[], int off, int len) throws IOException {
            baos.write(b, off, len);
            out.write(b, off, len);
        }

        @Override
        public void write(int b) throws IOException {
            baos.write(b);
            out.write(b);
        }

        @Override
        public void close() throws IOException {
            helper.printRequestContent(baos.toByteArray());
            LOG.info(helper.getBuilder().toString());
            out.close();
        }
    }

    private static class Adapter extends AbstractClientRequestAdapter {

        private final LoggingFilterHelper helper;

        Adapter(ClientRequestAdapter cra, LoggingFilterHelper helper) {
            super(cra);
            this.helper = helper;
        }

        /**
         * Wraps the stream from the previously set adapter, so earlier adapters still apply and
         * the logged bytes are those the entity writer produced before passing through them.
         */
        @Override
        public OutputStream adapt(ClientRequest request, OutputStream out) throws IOException {
            return new LoggingOutputStream(getAdapter().adapt(request, out), helper);
        }
    }
}
