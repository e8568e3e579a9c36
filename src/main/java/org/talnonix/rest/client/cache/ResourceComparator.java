/*
 * Decides whether a cached relative resource path matches, for eviction.
 */
package org.talnonix.rest.client.cache;

public interface ResourceComparator {

    boolean match(String urlAddress);
}
