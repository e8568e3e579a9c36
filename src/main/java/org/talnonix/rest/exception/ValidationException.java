/*
 * Carries the validation failure and the name of the field that failed, next to the message. The
 * nested ExceptionDetails is the JSON form of the same two values that the server sends.
 */
package org.talnonix.rest.exception;

/**
 * A request failed validation: the failure and the invalid field.
 */
public class ValidationException extends BaseException {

    private static final long serialVersionUID = 30927466784666L;

    private final String validationFailure;
    private final String invalidField;

    public ValidationException(String message, String validationFailure, String invalidField) {
        super(message);
        this.validationFailure = validationFailure;
        this.invalidField = invalidField;
    }

    public String getValidationFailure() {
        return validationFailure;
    }

    public String getInvalidField() {
        return invalidField;
    }

    public static class ExceptionDetails extends BaseException.ExceptionDetailsBase {

        private String validationFailure;
        private String invalidField;

        public String getValidationFailure() {
            return validationFailure;
        }

        public String getInvalidField() {
            return invalidField;
        }
    }
}
