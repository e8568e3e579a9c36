package org.talnonix.rest.exception;

/**
 * The server failed; also thrown for error details of an unknown type, with the message only.
 */
public class InternalErrorException extends BaseException {

    private static final long serialVersionUID = -2466830416734118804L;

    private String errorType;
    private String serverStackTrace;

    public InternalErrorException(String message) {
        super(message);
    }

    public InternalErrorException(String message, String errorType, String serverStackTrace) {
        super(message);
        this.errorType = errorType;
        this.serverStackTrace = serverStackTrace;
    }

    public String getErrorType() {
        return errorType;
    }

    /**
     * The server's stack trace as text; Throwable.getStackTrace() stays this client's own.
     */
    public String getServerStackTrace() {
        return serverStackTrace;
    }

    public static class ExceptionDetails extends BaseException.ExceptionDetailsBase {

        private String errorType;
        private String stackTrace;

        public String getErrorType() {
            return errorType;
        }

        public String getStackTrace() {
            return stackTrace;
        }
    }
}
