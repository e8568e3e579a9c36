/*
 * Jersey client filter that turns error responses into typed exceptions. Once the rest of the
 * chain returns, a status of 400 or above has its body read as BaseException.ExceptionDetailsBase;
 * when that yields details, the exception matching their class is built and thrown, so the
 * caller's request method throws instead of returning. Responses under 400 and error responses
 * yielding no details go back to the caller.
 */
package org.talnonix.rest.client.config;

import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.log4j.Logger;
import org.talnonix.rest.exception.AuthenticateException;
import org.talnonix.rest.exception.BaseException;
import org.talnonix.rest.exception.DuplicatedEntityException;
import org.talnonix.rest.exception.ForbiddenException;
import org.talnonix.rest.exception.InternalErrorException;
import org.talnonix.rest.exception.ObjectNotFoundException;
import org.talnonix.rest.exception.QuotaException;
import org.talnonix.rest.exception.ValidationException;

public class ExceptionHandlingClientFilter extends ClientFilter {

    private static final Logger LOG = Logger.getLogger(ExceptionHandlingClientFilter.class);

    @Override
    public ClientResponse handle(ClientRequest cr) throws ClientHandlerException {
        // The request is sent first; this filter only inspects what comes back.
        ClientResponse r = this.getNext().handle(cr);

        int statusCode = r.getStatus();
        // Statuses below 400 pass through untouched.
        if (statusCode < 400) {
            return r;
        }

        // The concrete details class read here picks the exception thrown; reading it consumes the
        // entity stream.
        BaseException.ExceptionDetailsBase exceptionDetails = r.getEntity(BaseException.ExceptionDetailsBase.class);
        // A null result skips the throw and leaves the response for the caller to handle.
        if (exceptionDetails != null) {
            LOG.error("Got client exception with details: " + ToStringBuilder.reflectionToString(exceptionDetails,
                    ToStringStyle.SHORT_PREFIX_STYLE));
            throwExceptionForStatusCode(statusCode, exceptionDetails);
        }

        return r;
    }

    /**
     * Always throws, choosing by the runtime class of the details, checked in the order below, not
     * by statusCode. Each branch copies its type's fields into the exception; e.g. Forbidden
     * details with a forbiddenAction use the two-argument form, otherwise method, resource and
     * reason are passed. Any unlisted details class becomes an InternalErrorException with only
     * the message.
     */
    private void throwExceptionForStatusCode(int statusCode, BaseException.ExceptionDetailsBase exceptionDetails) {
        if (exceptionDetails instanceof ValidationException.ExceptionDetails) {
            ValidationException.ExceptionDetails details = (ValidationException.ExceptionDetails) exceptionDetails;
            throw new ValidationException(details.getMessage(), details.getValidationFailure(), details.getInvalidField());
        } else if (exceptionDetails instanceof AuthenticateException.ExceptionDetails) {
            AuthenticateException.ExceptionDetails details = (AuthenticateException.ExceptionDetails) exceptionDetails;
            throw new AuthenticateException(details.getMessage(), details.getAuthenticationFailure());
        } else if (exceptionDetails instanceof QuotaException.ExceptionDetails) {
            QuotaException.ExceptionDetails details = (QuotaException.ExceptionDetails) exceptionDetails;
            throw new QuotaException(details.getMessage(), details.getResource());
        } else if (exceptionDetails instanceof ForbiddenException.ExceptionDetails) {
            ForbiddenException.ExceptionDetails details = (ForbiddenException.ExceptionDetails) exceptionDetails;
            if (details.getForbiddenAction() != null) {
                throw new ForbiddenException(details.getMessage(), details.getForbiddenAction());
            } else {
                throw new ForbiddenException(details.getMessage(), details.getMethod(), details.getResource(), details.getReason());
            }
        } else if (exceptionDetails instanceof ObjectNotFoundException.ExceptionDetails) {
            ObjectNotFoundException.ExceptionDetails details = (ObjectNotFoundException.ExceptionDetails) exceptionDetails;
            throw new ObjectNotFoundException(details.getMessage(), details.getObjectType(), details.getObjectId());
        } else if (exceptionDetails instanceof DuplicatedEntityException.ExceptionDetails) {
            DuplicatedEntityException.ExceptionDetails details = (DuplicatedEntityException.ExceptionDetails) exceptionDetails;
            throw new DuplicatedEntityException(details.getMessage(), details.getEntityType(), details.getEntityId());
        } else if (exceptionDetails instanceof InternalErrorException.ExceptionDetails) {
            InternalErrorException.ExceptionDetails details = (InternalErrorException.ExceptionDetails) exceptionDetails;
            throw new InternalErrorException(details.getMessage(), details.getErrorType(), details.getStackTrace());
        } else {
            throw new InternalErrorException(exceptionDetails.getMessage());
        }
    }
}
