/*
 * Carries the type and id of the entity that already exists, next to the message. The nested
 * ExceptionDetails is the JSON shape of the same error as the server sends it.
 */
package org.talnonix.rest.exception;

/**
 * The entity to create exists already.
 */
public class DuplicatedEntityException extends BaseException {

    private static final long serialVersionUID = 15537637016988L;

    private final String entityType;
    private final String entityId;

    public DuplicatedEntityException(String message, String entityType, String entityId) {
        super(message);
        this.entityType = entityType;
        this.entityId = entityId;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getEntityId() {
        return entityId;
    }

    public static class ExceptionDetails extends BaseException.ExceptionDetailsBase {

        private String entityType;
        private String entityId;

        public String getEntityType() {
            return entityType;
        }

        public String getEntityId() {
            return entityId;
        }
    }
}
