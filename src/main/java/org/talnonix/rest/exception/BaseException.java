package org.talnonix.rest.exception;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Base of the exceptions that ExceptionHandlingClientFilter throws for error responses.
 */
public class BaseException extends RuntimeException {

    private static final long serialVersionUID = 6029514394712563320L;

    public BaseException(String message) {
        super(message);
    }

    /**
     * Error details as a server sends them. The JSON names the details class in "@class", e.g.
     * "org.talnonix.rest.exception.ObjectNotFoundException$ExceptionDetails".
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
    public static class ExceptionDetailsBase {

        private String message;

        public String getMessage() {
            return message;
        }
    }
}
