/*
 * Cache entry holding an entity serialized to bytes and an absolute expiry time; it counts as
 * valid only while the current clock is strictly before that time.
 */
package org.talnonix.rest.client.cache;

import java.io.Serializable;
import java.util.Date;

public class CacheObject implements Serializable {

    private static final long serialVersionUID = -5853969118606886462L;

    byte[] cacheObjectBytes;
    Date cacheExpiration;

    public CacheObject(byte[] cacheObjectBytes, Date cacheExpiration) {
        this.cacheObjectBytes = cacheObjectBytes;
        this.cacheExpiration = cacheExpiration;
    }

    public byte[] getCacheObjectBytes() {
        return cacheObjectBytes;
    }

    public Date getCacheExpiration() {
        return cacheExpiration;
    }

    public boolean isObjectValid() {
        return System.currentTimeMillis() < cacheExpiration.getTime();
    }


}
