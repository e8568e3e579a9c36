/*
 * Identifies one cached response by request path, Authorization value and HTTP method, so the same
 * path read with another token or another method gets its own entry. equals and hashCode use all
 * three fields, and Objects makes each of them null-tolerant.
 */
package org.talnonix.rest.client.cache;

import java.io.Serializable;
import java.util.Objects;

/**
 * Cache entries are stored by value, so the key is Serializable. toString leaves out the token.
 */
public class CacheKey implements Serializable {

    private static final long serialVersionUID = 4717291245393163410L;

    private final String path;
    private final String authorization;
    private final String method;

    public CacheKey(String path, String authorization, String method) {
        this.path = path;
        this.authorization = authorization;
        this.method = method;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CacheKey)) {
            return false;
        }
        CacheKey other = (CacheKey) o;
        // A subclass instance can equal a CacheKey because the check is instanceof, not an exact
        // class match.
        return Objects.equals(path, other.path) && Objects.equals(authorization, other.authorization) && Objects.equals(method, other.method);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, authorization, method);
    }

    @Override
    public String toString() {
        // For example, method GET and path items/1 give "GET items/1".
        return method + " " + path;
    }
}
