/*
 * Adds the server's authentication failure reason to the message. The nested ExceptionDetails is
 * the JSON shape of the error body that carries that reason.
 */
package org.talnonix.rest.exception;

/**
 * The server did not accept the request's credentials.
 */
public class AuthenticateException extends BaseException {

    private static final long serialVersionUID = 11799892785038L;

    private final String authenticationFailure;

    public AuthenticateException(String message, String authenticationFailure) {
        super(message);
        this.authenticationFailure = authenticationFailure;
    }

    public String getAuthenticationFailure() {
        return authenticationFailure;
    }

    public static class ExceptionDetails extends BaseException.ExceptionDetailsBase {

        private String authenticationFailure;

        public String getAuthenticationFailure() {
            return authenticationFailure;
        }
    }
}
