package org.talnonix.rest.client.example;

import javax.enterprise.inject.Produces;

import org.talnonix.rest.client.OAuth2BearerToken;

/**
 * Stands in for the application's sign-in: the bearer token is the "token" setting.
 */
public class TokenProducer {

    @Produces
    @OAuth2BearerToken
    public String getToken() {
        return System.getProperty("token");
    }
}
