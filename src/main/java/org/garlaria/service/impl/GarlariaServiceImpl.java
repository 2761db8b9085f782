/*
 * Turns exceptions raised while serving web requests into uniform JSON error responses. Each
 * handler fills an HttpWrapBuilder with a status constant, a message, the session id as request
 * id, the exception (or its cause) and the servlet path. It then passes the builder to response(),
 * which builds a WrapResponse and uses that wrapper's own status code as the HTTP status. Handlers
 * that receive a WebRequest take the session id from it. The others read both the session id and
 * the path from the current request through getRequest(). The instance keeps no mutable state, and
 * the headers and status arguments passed to the handlers are never read.
 */
package org.garlaria.service.impl;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.EntityNotFoundException;
import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.garlaria.common.Garlaria;
import org.garlaria.model.exception.CustomEntityNotFoundException;
import org.garlaria.model.exception.CustomPermissionException;
import org.garlaria.model.exception.CustomTooManyRequestException;
import org.garlaria.service.GarlariaService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Service;
import org.springframework.validation.BindException;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.UnknownHttpStatusCodeException;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.multipart.MultipartException;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.NoHandlerFoundException;
import org.unify4j.common.Collection4j;
import org.unify4j.common.Json4j;
import org.unify4j.common.Object4j;
import org.unify4j.common.String4j;
import org.unify4j.model.builder.HttpStatusBuilder;
import org.unify4j.model.builder.HttpWrapBuilder;
import org.unify4j.model.builder.VerificationOutlineBuilder;
import org.unify4j.model.response.BaseOutlineResponse;
import org.unify4j.model.response.VerificationResponse;
import org.unify4j.model.response.WrapResponse;

/**
 * Capturador base general de excepciones para gestion global de las mismas
 */
@Service(GarlariaServiceImpl.beanRegistered)
public class GarlariaServiceImpl implements GarlariaService {

    public static final String beanRegistered = "force4jService";

    protected static final Logger logger = LoggerFactory.getLogger(GarlariaServiceImpl.class);

    @Override
    public HttpServletRequest getRequest() {
        // Delegates to Garlaria, which supplies the request being handled. Every handler calls
        // this at call time to read the servlet path. Handlers without a WebRequest also read the
        // requested session id from it.
        return Garlaria.getRequest();
    }

    @Override
    public ResponseEntity<Object> response(HttpWrapBuilder<Object> builder) {
        // Builds the wrapper once; both the response body and its HTTP status come from it. For
        // example, HttpStatusBuilder.NOT_FOUND yields a wrapper status of 404 and
        // HttpStatus.NOT_FOUND.
        final WrapResponse<?> wrap = builder.build();
        // HttpStatus.valueOf throws IllegalArgumentException for a code with no matching enum
        // constant. The int placed in the builder must therefore be a standard status code.
        return new ResponseEntity(wrap, HttpStatus.valueOf(wrap.getStatusCode()));
    }

    @Override
    public ResponseEntity<Object> handleMissingServletRequestPart(
            final MissingServletRequestPartException ex,
            final HttpHeaders headers,
            final HttpStatus status,
            final WebRequest request) {
        // Reports a missing multipart part as 400. For a part named "file", the message reads
        // "file parameter is missing".
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.BAD_REQUEST)
                .message(String.format("%s parameter is missing", ex.getRequestPartName()))
                .requestId(request.getSessionId())
                .errors(ex)
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleMissingServletRequestParameter(
            final MissingServletRequestParameterException ex,
            final HttpHeaders headers,
            final HttpStatus status,
            final WebRequest request) {
        // Same shape as the missing-part handler but for query or form parameters. A missing
        // "page" parameter gives "page parameter is missing".
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder().statusCode(HttpStatusBuilder.BAD_REQUEST)
                .message(String.format("%s parameter is missing", ex.getParameterName()))
                .requestId(request.getSessionId())
                .errors(ex)
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleHttpRequestMethodNotSupported(
            final HttpRequestMethodNotSupportedException ex,
            final HttpHeaders headers,
            final HttpStatus status,
            final WebRequest request) {
        // The message is assembled separately and then set on the builder together with the
        // status, request id, error and path.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder();
        final StringBuilder messages = new StringBuilder();
        // Produces text such as "DELETE method is not supported for this request. Supported
        // methods are GET, POST", with the supported methods joined by a comma and a space.
        messages.append(ex.getMethod())
                .append(" method is not supported for this request. Supported methods are ")
                .append(Collection4j.toString(ex.getSupportedHttpMethods(), ", "));
        builder.statusCode(HttpStatusBuilder.METHOD_NOT_ALLOWED)
                .message(messages.toString())
                .requestId(request.getSessionId())
                .errors(ex)
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleHttpMediaTypeNotSupported(
            final HttpMediaTypeNotSupportedException ex,
            final HttpHeaders headers,
            final HttpStatus status,
            final WebRequest request) {
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder();
        final StringBuilder messages = new StringBuilder();
        messages.append(ex.getContentType())
                .append(" media type is not supported. Supported media types are ");
        // The media types are joined with ", ". For example, "text/xml media type is not
        // supported. Supported media types are application/json, text/plain".
        messages.append(Collection4j.toString(ex.getSupportedMediaTypes(), ", "));
        // Sends 415 with the message built above and the original exception attached as errors.
        builder.statusCode(HttpStatusBuilder.UNSUPPORTED_MEDIA_TYPE)
                .message(messages.toString())
                .requestId(request.getSessionId())
                .errors(ex)
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleMethodArgumentNotValid(
            final MethodArgumentNotValidException ex,
            final HttpHeaders headers,
            final HttpStatus status,
            final WebRequest request) {
        // No message is set here. One is added below only when the verification list is non-empty.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.BAD_REQUEST)
                .errors(ex);
        // Collects one outline entry per validation failure. The list is sent as debug data and
        // also used to build the summary message.
        final List<BaseOutlineResponse> debug = new ArrayList<>();
        // Field errors are added first, each with the object name, the field, the rejected value
        // and the default message. This puts them ahead of the object-level errors in the list.
        ex.getBindingResult().getFieldErrors().forEach(
                e -> debug.add(
                        new VerificationOutlineBuilder()
                                .setObject(e.getObjectName())
                                .setField(e.getField())
                                .setRejectedValue(e.getRejectedValue())
                                .setMessage(e.getDefaultMessage())
                                .build()));
        // Global (object-level) errors carry no field or rejected value, so only the object name
        // and message are recorded.
        ex.getBindingResult().getGlobalErrors().forEach(
                e -> debug.add(
                        new VerificationOutlineBuilder()
                                .setObject(e.getObjectName())
                                .setMessage(e.getDefaultMessage())
                                .build()));
        builder.debug(debug)
                .requestId(request.getSessionId())
                .path(getRequest().getServletPath());
        // The outline list is serialised to JSON and read back as VerificationResponse so that
        // getForms can be read from each entry. This relies on both types sharing the same JSON
        // field names.
        final List<VerificationResponse> verification = Json4j
                .json2Generics(
                        Json4j.toJson(debug),
                        new TypeReference<List<VerificationResponse>>() {
                        });
        // When the list is empty, no message is set and the response carries none from this
        // handler. Otherwise the message is "Fields error: " followed by every entry's forms
        // joined with commas.
        if (Collection4j.isNotEmpty(verification)) {
            final String message = String.format(
                    "%s: %s",
                    "Fields error",
                    Collection4j.toString(verification.stream().map(VerificationResponse::getForms).
                            collect(Collectors.toList()), ","));
            builder.message(message);
        }
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleConstraintViolation(final ConstraintViolationException ex) {
        // This handler receives no WebRequest, so the session id and path come from the current
        // request held by Garlaria.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.BAD_REQUEST)
                .errors(ex)
                .requestId(getRequest().getRequestedSessionId())
                .path(getRequest().getServletPath());
        // Each violation becomes one outline entry. The object is the simple name of the root bean
        // class, and the field is the property path or "unknown field" when the path is null. The
        // rejected value and the interpolated message are copied as they are.
        final List<BaseOutlineResponse> violations = new ArrayList<>();
        ex.getConstraintViolations().forEach(
                e -> violations.add(
                        new VerificationOutlineBuilder()
                                .setObject(e.getRootBeanClass().getSimpleName())
                                .setField(e.getPropertyPath() != null ? e.getPropertyPath().toString() : "unknown field")
                                .setRejectedValue(e.getInvalidValue())
                                .setMessage(e.getMessage())
                                .build()));
        // The raw violation list goes out as debug data before the summary is derived from it.
        builder.debug(violations);
        // Uses the same JSON round-trip as handleMethodArgumentNotValid to read getForms from each
        // entry.
        final List<VerificationResponse> verification = Json4j
                .json2Generics(
                        Json4j.toJson(violations),
                        new TypeReference<List<VerificationResponse>>() {
                        });
        // The message is only set when at least one entry exists. It reads "Violations error: "
        // followed by the forms joined with commas.
        if (Collection4j.isNotEmpty(verification)) {
            final String message = String.format(
                    "%s: %s",
                    "Violations error",
                    Collection4j.toString(verification.stream().map(VerificationResponse::getForms).
                            collect(Collectors.toList()), ","));
            builder.message(message);
        }
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleEntityNotFound(final CustomEntityNotFoundException ex) {
        // Answers 404. The exception message becomes the response message, and its localized
        // message is also stored under the custom field key "entity_not_found".
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.NOT_FOUND)
                .errors(ex)
                .message(ex.getMessage())
                .requestId(getRequest().getRequestedSessionId())
                .customFields("entity_not_found", ex.getLocalizedMessage())
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleHttpMessageNotReadable(
            final HttpMessageNotReadableException ex,
            final HttpHeaders headers,
            final HttpStatus status,
            final WebRequest request) {
        // The cast requires the WebRequest to be a ServletWebRequest; any other implementation
        // throws ClassCastException before a response is built.
        final ServletWebRequest servlet = (ServletWebRequest) request;
        // Starts with the generic message "Malformed JSON request", which the next step may
        // replace.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.BAD_REQUEST)
                .requestId(request.getSessionId())
                .path(servlet.getRequest().getServletPath())
                .message("Malformed JSON request")
                .errors(ex);
        // Spring returns the deepest cause here, or the exception itself when there is none. A
        // parse failure yields a message such as "com.fasterxml.jackson.core.JsonParseException:
        // Unexpected character ...", which overwrites the default.
        final Throwable most = ex.getMostSpecificCause();
        if (Object4j.allNotNull(most)) {
            builder.message(String.format("%s: %s", most.getClass().getName(), most.getMessage()));
        }
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleHttpMessageNotWritable(
            final HttpMessageNotWritableException ex,
            final HttpHeaders headers,
            final HttpStatus status,
            final WebRequest request) {
        // Serialising the response body failed on the server side, so this answers 500 with a
        // fixed message.
        final ServletWebRequest servlet = (ServletWebRequest) request;
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.INTERNAL_SERVER_ERROR)
                .errors(ex)
                .requestId(request.getSessionId())
                .message("Error writing JSON output")
                .path(servlet.getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleNoHandlerFoundException(
            final NoHandlerFoundException ex,
            final HttpHeaders headers,
            final HttpStatus status,
            final WebRequest request) {
        // Reports an unmapped URL as 400. A request to "GET /api/none" gives "Could not find the
        // GET method for URL" followed by the full request URL.
        final ServletWebRequest servlet = (ServletWebRequest) request;
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.BAD_REQUEST)
                .errors(ex)
                .requestId(request.getSessionId())
                .message(String.format("Could not find the %s method for URL %s",
                        ex.getHttpMethod(),
                        ex.getRequestURL()))
                .path(servlet.getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleEntityNotFound(final EntityNotFoundException ex) {
        // Uses the exception message when it is non-empty and falls back to "Entity not found"
        // otherwise, always with status 404.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.NOT_FOUND)
                .errors(ex)
                .message(String4j.isNotEmpty(ex.getMessage()) ? ex.getMessage() : "Entity not found")
                .requestId(getRequest().getRequestedSessionId())
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleDataIntegrityViolation(
            final DataIntegrityViolationException ex,
            final WebRequest request) {
        final ServletWebRequest servlet = (ServletWebRequest) request;
        final Throwable cause = ex.getCause();
        // Only the direct cause is checked. A Hibernate constraint violation there gives 409 with
        // that cause as errors. Any other cause, or none, falls through to 500 with the wrapper
        // exception itself.
        if (cause instanceof org.hibernate.exception.ConstraintViolationException) {
            final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                    .statusCode(HttpStatusBuilder.CONFLICT)
                    .errors(ex.getCause())
                    .message(ex.getMostSpecificCause().getMessage())
                    .requestId(request.getSessionId())
                    .path(servlet.getRequest().getServletPath());
            return response(builder);
        }
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.INTERNAL_SERVER_ERROR)
                .errors(ex)
                .message(ex.getMostSpecificCause().getMessage())
                .requestId(request.getSessionId())
                .path(servlet.getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleMethodArgumentTypeMismatch(
            final MethodArgumentTypeMismatchException ex,
            final WebRequest request) {
        // Each branch of the message repeats the parameter name and target type. For parameter
        // "id" with value "abc" and type Long, it gives "The parameter 'id' of value 'abc' could
        // not be converted to type 'Long'. Set 'id' is 'Long' data type".
        final ServletWebRequest servlet = (ServletWebRequest) request;
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.BAD_REQUEST)
                .errors(ex)
                .requestId(request.getSessionId())
                .path(servlet.getRequest().getServletPath())
                .message(String.format("The parameter '%s' of value '%s' could not be converted to type '%s'. "
                                + "Set '%s' is '%s' data type",
                        ex.getName(),
                        ex.getValue(),
                        Objects.requireNonNull(ex.getRequiredType()).getSimpleName(),
                        ex.getName(),
                        Objects.requireNonNull(ex.getRequiredType()).getSimpleName()));
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> constraintViolationException(final ConstraintViolationException ex) {
        // This second handler for the same exception type builds no debug list. It only produces a
        // plain-text message.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder().statusCode(HttpStatusBuilder.BAD_REQUEST)
                .errors(ex)
                .requestId(getRequest().getRequestedSessionId())
                .path(getRequest().getServletPath());
        final List<String> errors = new ArrayList<>();
        // Each violation becomes "path: message", and the lines are joined with newlines in the
        // set's iteration order. For example: "age: must be greater than 0\nname: must not be
        // blank".
        for (ConstraintViolation<?> violation : ex.getConstraintViolations()) {
            errors.add(String.format("%s: %s", violation.getPropertyPath(), violation.getMessage()));
        }
        builder.message(Collection4j.toString(errors, "\n"));
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleAccessDeniedException(
            final AccessDeniedException ex,
            final WebRequest request) {
        // Answers 403 with the exception message, or "Access denied" when it is empty. No errors
        // entry is set for this case.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.FORBIDDEN)
                .message(String4j.isNotEmpty(ex.getMessage()) ? ex.getMessage() : "Access denied")
                .requestId(request.getSessionId())
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleConflict(
            final RuntimeException ex,
            final WebRequest request) {
        // Attaches the cause rather than the exception itself. String.format renders a null
        // exception message as "null", giving "null: There was an unknown conflict in the
        // application".
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.CONFLICT)
                .errors(ex.getCause())
                .message(String.format("%s: %s", ex.getMessage(), "There was an unknown conflict in the application"))
                .requestId(request.getSessionId())
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleInternal(
            final RuntimeException ex,
            final WebRequest request) {
        // Same pattern as handleConflict but with 500, again attaching only the cause of the
        // exception.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.INTERNAL_SERVER_ERROR)
                .errors(ex.getCause())
                .message(String.format("%s :%s", ex.getMessage(), "There was a logic error in the application"))
                .requestId(request.getSessionId())
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleBindException(
            final BindException ex,
            final HttpHeaders headers,
            final HttpStatus status,
            final WebRequest request) {
        // Uses the exception's own message, which Spring builds from all binding errors. That
        // message is kept as it is; no summary is derived from the debug list.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.BAD_REQUEST)
                .errors(ex)
                .requestId(request.getSessionId())
                .path(getRequest().getServletPath())
                .message(ex.getMessage());
        // Builds the debug list exactly as handleMethodArgumentNotValid does: field errors first,
        // then global errors without field or rejected value.
        final List<BaseOutlineResponse> debug = new ArrayList<>();
        ex.getBindingResult().getFieldErrors().forEach(
                e -> debug.add(
                        new VerificationOutlineBuilder()
                                .setObject(e.getObjectName())
                                .setField(e.getField())
                                .setRejectedValue(e.getRejectedValue())
                                .setMessage(e.getDefaultMessage())
                                .build()));
        ex.getBindingResult().getGlobalErrors().forEach(
                e -> debug.add(
                        new VerificationOutlineBuilder()
                                .setObject(e.getObjectName())
                                .setMessage(e.getDefaultMessage())
                                .build()));
        builder.debug(debug);
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleMaxSizeException(final MaxUploadSizeExceededException ex) {
        // Answers 417 for an oversized upload. The message comes from the deepest cause, usually
        // the size-limit text of the underlying multipart parser.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.EXPECTATION_FAILED)
                .errors(ex)
                .requestId(getRequest().getRequestedSessionId())
                .path(getRequest().getServletPath())
                .message(ex.getMostSpecificCause().getMessage());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleTooManyRequest(
            final CustomTooManyRequestException ex,
            final WebRequest request) {
        // Answers 429 and passes the exception message through unchanged.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.TOO_MANY_REQUESTS)
                .errors(ex)
                .requestId(request.getSessionId())
                .path(getRequest().getServletPath())
                .message(ex.getMessage());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleExceptionInternal(
            final Exception ex,
            final Object body,
            final HttpHeaders headers,
            final HttpStatus status,
            final WebRequest request) {
        // The status argument is ignored and 500 is always used. The body passed in is attached. A
        // second, longer description is stored under the custom field key
        // "unknown_internal_error".
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.INTERNAL_SERVER_ERROR)
                .errors(ex)
                .requestId(request.getSessionId())
                .path(getRequest().getServletPath())
                .message(ex.getMessage())
                .customFields("unknown_internal_error",
                        String.format("%s: %s", ex.getMessage(), "There was an unknown internal error in the application"))
                .body(body);
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleMultipartException(final MultipartException ex, final WebRequest request) {
        // Answers 400 with the exception message, or "Multipart exception" when that message is
        // empty.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.BAD_REQUEST)
                .errors(ex)
                .message(String4j.isNotEmpty(ex.getMessage()) ? ex.getMessage() : "Multipart exception")
                .requestId(request.getSessionId())
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleHttpMediaTypeNotAcceptable(
            final HttpMediaTypeNotAcceptableException ex, 
            final WebRequest request) {
        // Answers 406 when no acceptable representation exists, falling back to a fixed message
        // when the exception has none.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.NOT_ACCEPTABLE)
                .errors(ex)
                .message(String4j.isNotEmpty(ex.getMessage()) ? ex.getMessage() : "Media type not acceptable")
                .requestId(request.getSessionId())
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleHttpMessageConversionException(
            final HttpMessageConversionException ex, 
            final WebRequest request) {
        // Answers 400 for conversion failures, with "Message conversion exception" as the fallback
        // text.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.BAD_REQUEST)
                .errors(ex)
                .message(String4j.isNotEmpty(ex.getMessage()) ? ex.getMessage() : "Message conversion exception")
                .requestId(request.getSessionId())
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleHttpClientErrorException(
            final HttpClientErrorException ex, 
            final WebRequest request) {
        // Mirrors the status returned by the remote server, so a downstream 404 is answered here
        // with 404. The value then passes through HttpStatus.valueOf in response().
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(ex.getStatusCode().value())
                .errors(ex)
                .message(String4j.isNotEmpty(ex.getMessage()) ? ex.getMessage() : "HTTP client error exception")
                .requestId(request.getSessionId())
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleHttpServerErrorException(
            final HttpServerErrorException ex, 
            final WebRequest request) {
        // Same mirroring as for client errors, so a downstream 502 or 503 is passed on with the
        // same code.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(ex.getStatusCode().value())
                .errors(ex)
                .message(String4j.isNotEmpty(ex.getMessage()) ? ex.getMessage() : "HTTP server error exception")
                .requestId(request.getSessionId())
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleResourceAccessException(
            final ResourceAccessException ex, 
            final WebRequest request) {
        // Answers 503 for I/O failures while reaching a remote resource, such as a refused
        // connection or a timeout.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.SERVICE_UNAVAILABLE)
                .errors(ex)
                .message(String4j.isNotEmpty(ex.getMessage()) ? ex.getMessage() : "Resource access exception")
                .requestId(request.getSessionId())
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleUnknownHttpStatusCodeException(
            final UnknownHttpStatusCodeException ex, 
            final WebRequest request) {
        // The remote status has no standard meaning, so a fixed 500 is used instead of copying it.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.INTERNAL_SERVER_ERROR)
                .errors(ex)
                .message(String4j.isNotEmpty(ex.getMessage()) ? ex.getMessage() : "Unknown HTTP status code exception")
                .requestId(request.getSessionId())
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handlePermissionException(
            final CustomPermissionException ex, 
            final WebRequest request) {
        // Answers 403 and always prefixes the text. A message "admin only" becomes "Permission
        // denied: admin only".
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.FORBIDDEN)
                .errors(ex)
                .message(String.format("Permission denied: %s", ex.getMessage()))
                .requestId(request.getSessionId())
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleDataAccessException(
            final DataAccessException ex, 
            final WebRequest request) {
        // Answers 500 for any data access exception that reaches this handler, with "Data access
        // exception" as the fallback text.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.INTERNAL_SERVER_ERROR)
                .errors(ex)
                .message(String4j.isNotEmpty(ex.getMessage()) ? ex.getMessage() : "Data access exception")
                .requestId(request.getSessionId())
                .path(getRequest().getServletPath());
        return response(builder);
    }

    @Override
    public ResponseEntity<Object> handleTypeMismatchException(
            final TypeMismatchException ex, 
            final WebRequest request) {
        // Answers 400 for bean property type mismatches, falling back to "Type mismatch exception"
        // when the message is empty.
        final HttpWrapBuilder<Object> builder = new HttpWrapBuilder()
                .statusCode(HttpStatusBuilder.BAD_REQUEST)
                .message(String4j.isNotEmpty(ex.getMessage()) ? ex.getMessage() : "Type mismatch exception")
                .requestId(request.getSessionId())
                .path(getRequest().getServletPath())
                .errors(ex);
        return response(builder);
    }

}
