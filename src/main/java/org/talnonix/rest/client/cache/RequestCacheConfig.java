/*
 * Per-request switch that, once set, stays set and makes GETs skip cache lookups for that request.
 */
package org.talnonix.rest.client.cache;

import javax.enterprise.context.RequestScoped;

@RequestScoped
public class RequestCacheConfig {

    private boolean directRequest = false;

    public boolean isDirectRequest() {
        return directRequest;
    }

    public void setDirectRequest() {
        this.directRequest = true;
    }
}
