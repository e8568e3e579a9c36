/*
 * Formats one HTTP exchange into a StringBuilder that the caller owns and passes in. The caller
 * also decides the order of the calls. The first line holds the UUID, for a response the status,
 * then the method and the query-masked URI. Header lines and the body text follow it. The static
 * helpers decide whether a body's media type is text-like enough to print, and they mask
 * Authorization values.
 */
package org.talnonix.rest.client.config;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang.StringUtils;
import org.talnonix.logging.LoggingUtils;

/**
 * Writes the lines of one ClientLoggingFilter entry: "> " on the request side, "< " on the
 * response side, each first line tagged with the request's UUID.
 */
public class LoggingFilterHelper {

    private final StringBuilder builder;
    private final String requestUuid;
    private final String method;
    private final URI uri;

    public LoggingFilterHelper(StringBuilder builder, String requestUuid, String method, URI uri, MediaType mediaType) {
        this.builder = builder;
        this.requestUuid = requestUuid;
        this.method = method;
        this.uri = uri;
    }

    public StringBuilder getBuilder() {
        return builder;
    }

    public void printRequestLine() {
        // The URI goes through maskResource, so "?token=abc" is written as "?token=***".
        builder.append("> ").append(requestUuid).append(' ').append(method).append(' ')
                .append(LoggingUtils.maskResource(uri.toASCIIString())).append('\n');
    }

    public void printResponseLine(int status) {
        builder.append("< ").append(requestUuid).append(' ').append(status).append(' ').append(method).append(' ')
                .append(LoggingUtils.maskResource(uri.toASCIIString())).append('\n');
    }

    public void printResponseHeaders(MultivaluedMap<String, String> headers) {
        // Each value of a multi-valued header gets a line of its own. The bare "< " line after the
        // loop ends the header block before the body.
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String header = entry.getKey();
            for (String value : entry.getValue()) {
                builder.append("< ").append(header).append(": ").append(maskHeader(header, value)).append('\n');
            }
        }
        builder.append("< ").append('\n');
    }

    public void printRequestContent(byte[] entity) {
        // The bytes are decoded as UTF-8, and no newline is appended, so the body text closes the
        // entry.
        builder.append("> ").append(new String(entity, StandardCharsets.UTF_8));
    }

    public void printResponseContent(byte[] entity, int status) {
        builder.append("< ").append(new String(entity, StandardCharsets.UTF_8));
    }

    /**
     * JSON, XML (subtype or "+" suffix) and any text type; false for null.
     */
    public static boolean isMediaTypeSupported(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }
        String subtype = mediaType.getSubtype();
        return "text".equals(mediaType.getType()) || "json".equals(subtype) || subtype.endsWith("+json")
                || "xml".equals(subtype) || subtype.endsWith("+xml");
    }

    /**
     * The Authorization header keeps its scheme only ("Bearer ***"); other headers are unchanged.
     */
    public static String maskHeader(String header, String value) {
        if (!"Authorization".equalsIgnoreCase(header)) {
            return value;
        }
        // A value with no space, such as a bare token, is masked whole. With a space, everything
        // after the first one is hidden, so "Bearer abc def" becomes "Bearer ***". A null value
        // has no space and gives "***".
        return StringUtils.contains(value, ' ') ? StringUtils.substringBefore(value, " ") + " ***" : "***";
    }
}
