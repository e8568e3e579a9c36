package org.talnonix.logging;

public final class LoggingUtils {

    private LoggingUtils() {
    }

    /**
     * Replaces the value of every query parameter with "***", so that tokens or passwords passed
     * in a query never reach the log. Host, path and parameter names are kept.
     */
    public static String maskResource(String resource) {
        int query = resource.indexOf('?');
        if (query == -1) {
            return resource;
        }
        return resource.substring(0, query) + resource.substring(query).replaceAll("=[^&#]*", "=***");
    }
}
