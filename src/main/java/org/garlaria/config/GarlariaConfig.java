/*
 * Catches exceptions raised while a request is handled and passes each one, unchanged, to the
 * injected GarlariaService, which builds the ResponseEntity sent back. Standard Spring MVC
 * exceptions arrive through the protected hooks of ResponseEntityExceptionHandler, which its own
 * handler method dispatches to. Other types are caught by the @ExceptionHandler methods declared
 * here. When several handlers match a thrown exception, Spring picks the one whose declared type
 * is closest in the class hierarchy. The only state is the service reference, so every response
 * rule lives in the service.
 */
package org.garlaria.config;

import javax.persistence.EntityNotFoundException;
import javax.validation.ConstraintViolationException;

import org.garlaria.model.exception.CustomEntityNotFoundException;
import org.garlaria.model.exception.CustomPermissionException;
import org.garlaria.model.exception.CustomTooManyRequestException;
import org.garlaria.service.GarlariaService;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.validation.BindException;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.UnknownHttpStatusCodeException;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.multipart.MultipartException;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.NoHandlerFoundException;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

/**
 * Global exception handler; every handler delegates to {@link GarlariaService}.
 */
@ControllerAdvice
@Order(Ordered.HIGHEST_PRECEDENCE)
public class GarlariaConfig extends ResponseEntityExceptionHandler {

	/**
	 *  Builds the responses for all handled exceptions
	 */
	protected final GarlariaService garlariaService;
	
	/**
	 * Constructor injection keeps the service final, and Spring cannot create this advice unless a
	 * GarlariaService bean exists.
	 */
	@Autowired
	public GarlariaConfig(final GarlariaService garlariaService) {
		this.garlariaService = garlariaService;
	}

	/**
	 * The overridden base-class hooks forward the exception together with the headers and status
	 * Spring already chose, so the service can keep or replace them.
	 */
	@Override
	protected ResponseEntity<Object> handleMissingServletRequestParameter(MissingServletRequestParameterException ex,
			HttpHeaders headers, HttpStatus status, WebRequest request) {
		return this.garlariaService.handleMissingServletRequestParameter(ex, headers, status, request);
	}

	@Override
	protected ResponseEntity<Object> handleHttpMediaTypeNotSupported(HttpMediaTypeNotSupportedException ex,
			HttpHeaders headers, HttpStatus status, WebRequest request) {
		return this.garlariaService.handleHttpMediaTypeNotSupported(ex, headers, status, request);
	}

	@Override
	protected ResponseEntity<Object> handleMethodArgumentNotValid(MethodArgumentNotValidException ex,
			HttpHeaders headers, HttpStatus status, WebRequest request) {
		return this.garlariaService.handleMethodArgumentNotValid(ex, headers, status, request);
	}

	@Override
	protected ResponseEntity<Object> handleHttpMessageNotReadable(HttpMessageNotReadableException ex,
			HttpHeaders headers, HttpStatus status, WebRequest request) {
		return this.garlariaService.handleHttpMessageNotReadable(ex, headers, status, request);
	}

	@Override
	protected ResponseEntity<Object> handleHttpMessageNotWritable(HttpMessageNotWritableException ex,
			HttpHeaders headers, HttpStatus status, WebRequest request) {
		return this.garlariaService.handleHttpMessageNotWritable(ex, headers, status, request);
	}

	/**
	 * This is reached only when the dispatcher is set to throw on an unmapped path rather than
	 * send its own 404.
	 */
	@Override
	protected ResponseEntity<Object> handleNoHandlerFoundException(NoHandlerFoundException ex, HttpHeaders headers,
			HttpStatus status, WebRequest request) {
		return this.garlariaService.handleNoHandlerFoundException(ex, headers, status, request);
	}

	@Override
	protected ResponseEntity<Object> handleMissingServletRequestPart(MissingServletRequestPartException ex,
			HttpHeaders headers, HttpStatus status, WebRequest request) {
		return this.garlariaService.handleMissingServletRequestPart(ex, headers, status, request);

	}

	@Override
	protected ResponseEntity<Object> handleHttpRequestMethodNotSupported(HttpRequestMethodNotSupportedException ex,
			HttpHeaders headers, HttpStatus status, WebRequest request) {
		return this.garlariaService.handleHttpRequestMethodNotSupported(ex, headers, status, request);
	}

	@Override
	protected ResponseEntity<Object> handleBindException(BindException ex, HttpHeaders headers, HttpStatus status,
			WebRequest request) {
		return this.garlariaService.handleBindException(ex, headers, status, request);
	}

	/**
	 * The base class calls this from each of its hooks that this class does not override, so those
	 * remaining Spring MVC exceptions also reach the service. The body argument may be null.
	 */
	@Override
	protected ResponseEntity<Object> handleExceptionInternal(Exception ex, Object body, HttpHeaders headers,
			HttpStatus status, WebRequest request) {
		return this.garlariaService.handleExceptionInternal(ex, body, headers, status, request);
	}

	/**
	 * This is declared public over a protected base hook, and it drops headers and status, so the
	 * service must choose the status itself.
	 */
	@Override
	public ResponseEntity<Object> handleHttpMediaTypeNotAcceptable(HttpMediaTypeNotAcceptableException ex,
			HttpHeaders headers, HttpStatus status, WebRequest request) {
		return this.garlariaService.handleHttpMediaTypeNotAcceptable(ex, request);
	}
	
	/**
	 * Headers and status are dropped here as well. A MethodArgumentTypeMismatchException is a
	 * TypeMismatchException subclass, but it goes to handleMethodArgumentTypeMismatch, because
	 * that handler names its exact type.
	 */
	@Override
	public ResponseEntity<Object> handleTypeMismatch(TypeMismatchException ex, HttpHeaders headers,
			HttpStatus status, WebRequest request) {
		return this.garlariaService.handleTypeMismatchException(ex, request);
	}

	/**
	 * No WebRequest is passed, so if the service needs request details it must obtain them through
	 * its own getRequest.
	 */
	@ExceptionHandler(ConstraintViolationException.class)
	protected ResponseEntity<Object> handleConstraintViolation(ConstraintViolationException ex) {
		return this.garlariaService.handleConstraintViolation(ex);
	}

	/**
	 * Two overloads share this name. Spring chooses between them by the annotated type, and Java
	 * then selects the matching service overload by parameter type.
	 */
	@ExceptionHandler(CustomEntityNotFoundException.class)
	protected ResponseEntity<Object> handleEntityNotFound(CustomEntityNotFoundException ex) {
		return this.garlariaService.handleEntityNotFound(ex);
	}

	@ExceptionHandler(EntityNotFoundException.class)
	protected ResponseEntity<Object> handleEntityNotFound(EntityNotFoundException ex) {
		return this.garlariaService.handleEntityNotFound(ex);
	}

	/**
	 * DataIntegrityViolationException is a DataAccessException, so without this narrower handler
	 * it would fall into handleConflict; the closer type match keeps it here.
	 */
	@ExceptionHandler(DataIntegrityViolationException.class)
	protected ResponseEntity<Object> handleDataIntegrityViolation(DataIntegrityViolationException ex,
			WebRequest request) {
		return this.garlariaService.handleDataIntegrityViolation(ex, request);
	}

	/**
	 * This is raised when a controller argument cannot be converted, for example the path value
	 * "abc" bound to a Long id parameter.
	 */
	@ExceptionHandler(MethodArgumentTypeMismatchException.class)
	protected ResponseEntity<Object> handleMethodArgumentTypeMismatch(MethodArgumentTypeMismatchException ex,
			WebRequest request) {
		return this.garlariaService.handleMethodArgumentTypeMismatch(ex, request);
	}

	/**
	 * Only denials thrown after the request reaches the dispatcher come here, for example from
	 * method security. Denials inside the security filter chain never reach controller advice.
	 */
	@ExceptionHandler(AccessDeniedException.class)
	protected ResponseEntity<Object> handleAccessDeniedException(AccessDeniedException ex, WebRequest request) {
		return this.garlariaService.handleAccessDeniedException(ex, request);
	}

	/**
	 * The parameter is RuntimeException so that one method accepts both listed types. Any
	 * DataAccessException with no closer handler here lands in this method, while
	 * DataIntegrityViolationException goes to its own handler.
	 */
	@ExceptionHandler({ InvalidDataAccessApiUsageException.class, DataAccessException.class })
	protected ResponseEntity<Object> handleConflict(RuntimeException ex, WebRequest request) {
		return this.garlariaService.handleConflict(ex, request);
	}

	/**
	 * Subclasses are caught too. A NumberFormatException thrown from a controller is an
	 * IllegalArgumentException one level down, so it lands here unless a closer handler exists.
	 */
	@ExceptionHandler({ NullPointerException.class, IllegalArgumentException.class, IllegalStateException.class })
	protected ResponseEntity<Object> handleInternal(RuntimeException ex, WebRequest request) {
		return this.garlariaService.handleInternal(ex, request);
	}

	/**
	 * MaxUploadSizeExceededException extends MultipartException, so this exact match wins over
	 * handleMultipartException.
	 */
	@ExceptionHandler(MaxUploadSizeExceededException.class)
	protected ResponseEntity<Object> handleMaxSizeException(MaxUploadSizeExceededException ex) {
		return this.garlariaService.handleMaxSizeException(ex);
	}

	/**
	 * Being a plain RuntimeException subclass, this exception matches no other handler here.
	 */
	@ExceptionHandler(CustomTooManyRequestException.class)
	protected ResponseEntity<Object> handleTooManyRequest(CustomTooManyRequestException ex, WebRequest request) {
		return this.garlariaService.handleTooManyRequest(ex, request);
	}

	/**
	 * This receives the multipart failures that are not an upload-size overflow, such as a
	 * malformed multipart body.
	 */
	@ExceptionHandler(MultipartException.class)
	protected ResponseEntity<Object> handleMultipartException(MultipartException ex, WebRequest request) {
		return this.garlariaService.handleMultipartException(ex, request);
	}

	/**
	 * HttpMessageNotReadableException and HttpMessageNotWritableException are subclasses, but the
	 * base class matches them exactly and sends them to their own hooks. This handler catches the
	 * remaining conversion failures.
	 */
	@ExceptionHandler(HttpMessageConversionException.class)
	protected ResponseEntity<Object> handleHttpMessageConversionException(HttpMessageConversionException ex,
			WebRequest request) {
		return this.garlariaService.handleHttpMessageConversionException(ex, request);
	}
	
	/**
	 * This and the next three handlers catch RestTemplate failures from outbound calls made while
	 * serving the request; this one covers a 4xx reply from the remote server.
	 */
	@ExceptionHandler(HttpClientErrorException.class)
	protected ResponseEntity<Object> handleHttpClientErrorException(HttpClientErrorException ex,
			WebRequest request) {
		return this.garlariaService.handleHttpClientErrorException(ex, request);
	}
	
	/**
	 * This covers a 5xx reply from the remote server on an outbound call.
	 */
	@ExceptionHandler(HttpServerErrorException.class)
	protected ResponseEntity<Object> handleHttpServerErrorException(HttpServerErrorException ex,
			WebRequest request) {
		return this.garlariaService.handleHttpServerErrorException(ex, request);
	}
	
	/**
	 * This covers an I/O failure on an outbound call, such as a refused connection or a timeout.
	 */
	@ExceptionHandler(ResourceAccessException.class)
	protected ResponseEntity<Object> handleResourceAccessException(ResourceAccessException ex,
			WebRequest request) {
		return this.garlariaService.handleResourceAccessException(ex, request);
	}
	
	/**
	 * This covers an outbound reply whose status code is not in the HttpStatus enum.
	 */
	@ExceptionHandler(UnknownHttpStatusCodeException.class)
	protected ResponseEntity<Object> handleUnknownHttpStatusCodeException(UnknownHttpStatusCodeException ex,
			WebRequest request) {
		return this.garlariaService.handleUnknownHttpStatusCodeException(ex, request);
	}
	
	/**
	 * CustomPermissionException extends RuntimeException directly, so no other handler here would
	 * catch it.
	 */
	@ExceptionHandler(CustomPermissionException.class)
	protected ResponseEntity<Object> handlePermissionException(CustomPermissionException ex,
			WebRequest request) {
		return this.garlariaService.handlePermissionException(ex, request);
	}
}
