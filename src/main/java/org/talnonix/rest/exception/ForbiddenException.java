/*
 * Holds one of two detail groups: a forbidden action alone, or a method, resource and reason. Each
 * constructor fills only its own group and leaves the fields of the other group null, so callers
 * must check which getters return values. ExceptionDetails mirrors all four fields for the JSON
 * error body.
 */
package org.talnonix.rest.exception;

/**
 * The request is not allowed: either a forbidden action, or a method on a resource with a reason.
 */
public class ForbiddenException extends BaseException {

    private static final long serialVersionUID = 3352209113851377291L;

    /**
     * These fields are not final because each constructor sets only a subset of them.
     */
    private String forbiddenAction;
    private String method;
    private String resource;
    private String reason;

    /**
     * The action form: getMethod, getResource and getReason return null.
     */
    public ForbiddenException(String message, String forbiddenAction) {
        super(message);
        this.forbiddenAction = forbiddenAction;
    }

    /**
     * The method-and-resource form: getForbiddenAction returns null.
     */
    public ForbiddenException(String message, String method, String resource, String reason) {
        super(message);
        this.method = method;
        this.resource = resource;
        this.reason = reason;
    }

    public String getForbiddenAction() {
        return forbiddenAction;
    }

    public String getMethod() {
        return method;
    }

    public String getResource() {
        return resource;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Any of its four fields may be absent in the body, matching whichever form the server
     * reports.
     */
    public static class ExceptionDetails extends BaseException.ExceptionDetailsBase {

        private String forbiddenAction;
        private String method;
        private String resource;
        private String reason;

        public String getForbiddenAction() {
            return forbiddenAction;
        }

        public String getMethod() {
            return method;
        }

        public String getResource() {
            return resource;
        }

        public String getReason() {
            return reason;
        }
    }
}
