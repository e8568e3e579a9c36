/*
 * Tests that error responses reaching the injected client are turned into typed exceptions, or
 * handed back untouched. Each case calls answer with a status and a body, then makes a request
 * through items or a WebResource from bean. details builds the JSON error bodies, and thrown
 * combines both steps for the 400 cases.
 */
package org.talnonix.rest.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import org.junit.Test;
import org.talnonix.rest.client.ClientTestBase;

/**
 * ExceptionHandlingClientFilter, as the injected client runs it.
 */
public class ExceptionHandlingTest extends ClientTestBase {

    @Test
    public void notFoundDetailsBecomeObjectNotFoundException() {
        // The body names ObjectNotFoundException$ExceptionDetails in "@class" and adds objectType
        // and objectId after the message.
        answer(404, details(ObjectNotFoundException.ExceptionDetails.class, "\"objectType\":\"items\",\"objectId\":\"1\""), null);
        try {
            items.read("1");
            // Reached only if read returns instead of throwing.
            fail();
        } catch (ObjectNotFoundException e) {
            assertEquals("failed", e.getMessage());
            assertEquals("items", e.getObjectType());
            assertEquals("1", e.getObjectId());
        }
    }

    @Test
    public void detailsTypeChoosesTheException() {
        // Every call answers 400, so the "@class" value in the body is the only thing that picks
        // the exception type.
        ValidationException validation = thrown(ValidationException.class, ValidationException.ExceptionDetails.class,
                "\"validationFailure\":\"too long\",\"invalidField\":\"name\"");
        assertEquals("too long", validation.getValidationFailure());
        assertEquals("name", validation.getInvalidField());
        assertEquals("expired", thrown(AuthenticateException.class, AuthenticateException.ExceptionDetails.class,
                "\"authenticationFailure\":\"expired\"").getAuthenticationFailure());
        assertEquals("items", thrown(QuotaException.class, QuotaException.ExceptionDetails.class, "\"resource\":\"items\"").getResource());

        ForbiddenException action = thrown(ForbiddenException.class, ForbiddenException.ExceptionDetails.class, "\"forbiddenAction\":\"publish\"");
        assertEquals("publish", action.getForbiddenAction());
        // ForbiddenException has two detail shapes, and any field missing from the body stays
        // null.
        assertNull(action.getMethod());
        ForbiddenException access = thrown(ForbiddenException.class, ForbiddenException.ExceptionDetails.class,
                "\"method\":\"PUT\",\"resource\":\"items\",\"reason\":\"read only\"");
        assertNull(access.getForbiddenAction());
        assertEquals("PUT items read only", access.getMethod() + " " + access.getResource() + " " + access.getReason());

        DuplicatedEntityException duplicated = thrown(DuplicatedEntityException.class, DuplicatedEntityException.ExceptionDetails.class,
                "\"entityType\":\"items\",\"entityId\":\"1\"");
        assertEquals("items 1", duplicated.getEntityType() + " " + duplicated.getEntityId());
        InternalErrorException internal = thrown(InternalErrorException.class, InternalErrorException.ExceptionDetails.class,
                "\"errorType\":\"NullPointerException\",\"stackTrace\":\"at Server.run\"");
        assertEquals("NullPointerException at Server.run", internal.getErrorType() + " " + internal.getServerStackTrace());

        // Details of the base class with no extra fields still yield InternalErrorException at
        // status 400, with errorType left null.
        InternalErrorException other = thrown(InternalErrorException.class, BaseException.ExceptionDetailsBase.class, null);
        assertNull(other.getErrorType());
    }

    @Test
    public void statusBelow400AndEmptyErrorBodiesAreHandedBack() {
        String details = details(ObjectNotFoundException.ExceptionDetails.class, null);
        // A 303 is below 400, so the response comes back with its body intact, even though that
        // body holds exception details.
        answer(303, details, null);
        ClientResponse seeOther = bean(WebResource.class).get(ClientResponse.class);
        assertEquals(303, seeOther.getStatus());
        assertEquals(details, seeOther.getEntity(String.class));

        // A 500 with an empty body raises nothing and is handed back with its status.
        answer(500, "", null);
        assertEquals(500, bean(WebResource.class).get(ClientResponse.class).getStatus());
    }

    private static String details(Class<?> detailsClass, String fields) {
        // fields is spliced in raw, so it must already be valid JSON members; details(X.class,
        // "\"a\":\"b\"") gives {"@class":"X","message":"failed","a":"b"}, and null leaves only
        // "@class" and message.
        return "{\"@class\":\"" + detailsClass.getName() + "\",\"message\":\"failed\"" + (fields == null ? "" : "," + fields) + "}";
    }

    private <T extends BaseException> T thrown(Class<T> expected, Class<?> detailsClass, String fields) {
        answer(400, details(detailsClass, fields), null);
        try {
            bean(WebResource.class).get(ClientResponse.class);
        } catch (BaseException e) {
            // The exact class must match, so a subclass of the expected exception fails the test.
            assertEquals(expected, e.getClass());
            assertEquals("failed", e.getMessage());
            return expected.cast(e);
        }
        // Reached when the request returns instead of throwing.
        throw new AssertionError(expected.getSimpleName() + " not thrown");
    }
}
