/*
 * Names the missing object by type and id, next to the message. Example uses getObjectType and
 * getObjectId when it reads an item after deleting it. The nested ExceptionDetails is the JSON
 * shape of the same error.
 */
package org.talnonix.rest.exception;

/**
 * The requested object does not exist.
 */
public class ObjectNotFoundException extends BaseException {

    private static final long serialVersionUID = 6089149817240L;

    private final String objectType;
    private final String objectId;

    public ObjectNotFoundException(String message, String objectType, String objectId) {
        super(message);
        this.objectType = objectType;
        this.objectId = objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public static class ExceptionDetails extends BaseException.ExceptionDetailsBase {

        private String objectType;
        private String objectId;

        public String getObjectType() {
            return objectType;
        }

        public String getObjectId() {
            return objectId;
        }
    }
}
