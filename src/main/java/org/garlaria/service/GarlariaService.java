package org.garlaria.service;

import javax.persistence.EntityNotFoundException;
import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolationException;

import org.garlaria.model.exception.CustomEntityNotFoundException;
import org.garlaria.model.exception.CustomPermissionException;
import org.garlaria.model.exception.CustomTooManyRequestException;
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
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.multipart.MultipartException;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.NoHandlerFoundException;
import org.unify4j.model.builder.HttpWrapBuilder;

/**
 * Builds the error responses for the exceptions handled in GarlariaConfig.
 */
public interface GarlariaService {
	
	/**
	 * Returns an HttpServletRequest. GarlariaConfig passes no WebRequest to
	 * handleConstraintViolation, either handleEntityNotFound overload or handleMaxSizeException,
	 * so within this interface this is their only way to reach the request. Methods taking headers
	 * and status receive the ones Spring chose for the exception. Methods taking only the
	 * exception and a WebRequest, including handleHttpMediaTypeNotAcceptable and
	 * handleTypeMismatchException, must choose a status themselves. handleConflict and
	 * handleInternal take RuntimeException because GarlariaConfig passes several types to each.
	 * handleConflict gets a DataAccessException or InvalidDataAccessApiUsageException.
	 * handleInternal gets a NullPointerException, IllegalArgumentException or
	 * IllegalStateException.
	 */
	HttpServletRequest getRequest();
	
	/**
	 * Converts a prepared HttpWrapBuilder into a ResponseEntity; every handler here returns that
	 * same ResponseEntity<Object> type. handleExceptionInternal receives whatever body the Spring
	 * base class offers, which may be null. It also receives any exception the base class handles
	 * without an override in GarlariaConfig. It must therefore not assume a particular exception
	 * type or a non-null body.
	 */
	public ResponseEntity<Object> response(HttpWrapBuilder<Object> builder);

	/**
	 * Handles a {@link MissingServletRequestPartException}.
	 */
	public ResponseEntity<Object> handleMissingServletRequestPart(final MissingServletRequestPartException ex,
			final HttpHeaders headers, final HttpStatus status, final WebRequest request);

	/**
	 * Handles a {@link MissingServletRequestParameterException}.
	 */
	public ResponseEntity<Object> handleMissingServletRequestParameter(
			final MissingServletRequestParameterException ex, final HttpHeaders headers, final HttpStatus status,
			final WebRequest request);

	/**
	 * Handles a {@link HttpRequestMethodNotSupportedException}.
	 */
	public ResponseEntity<Object> handleHttpRequestMethodNotSupported(final HttpRequestMethodNotSupportedException ex,
			final HttpHeaders headers, final HttpStatus status, final WebRequest request);

	/**
	 * Handles a {@link HttpMediaTypeNotSupportedException}.
	 */
	public ResponseEntity<Object> handleHttpMediaTypeNotSupported(final HttpMediaTypeNotSupportedException ex,
			final HttpHeaders headers, final HttpStatus status, final WebRequest request);

	/**
	 * Handles a {@link MethodArgumentNotValidException}.
	 */
	public ResponseEntity<Object> handleMethodArgumentNotValid(final MethodArgumentNotValidException ex,
			final HttpHeaders headers, final HttpStatus status, final WebRequest request);

	/**
	 * Handles a {@link ConstraintViolationException}.
	 */
	public ResponseEntity<Object> handleConstraintViolation(final ConstraintViolationException ex);

	/**
	 * Handles a {@link CustomEntityNotFoundException}.
	 */
	public ResponseEntity<Object> handleEntityNotFound(final CustomEntityNotFoundException ex);

	/**
	 * Handles a {@link HttpMessageNotReadableException}.
	 */
	public ResponseEntity<Object> handleHttpMessageNotReadable(final HttpMessageNotReadableException ex,
			final HttpHeaders headers, final HttpStatus status, final WebRequest request);

	/**
	 * Handles a {@link HttpMessageNotWritableException}.
	 */
	public ResponseEntity<Object> handleHttpMessageNotWritable(final HttpMessageNotWritableException ex,
			final HttpHeaders headers, final HttpStatus status, final WebRequest request);

	/**
	 * Handles a {@link NoHandlerFoundException}.
	 */
	public ResponseEntity<Object> handleNoHandlerFoundException(final NoHandlerFoundException ex,
			final HttpHeaders headers, final HttpStatus status, final WebRequest request);

	/**
	 * Handles an {@link EntityNotFoundException}.
	 */
	public ResponseEntity<Object> handleEntityNotFound(EntityNotFoundException ex);

	/**
	 * Handles a {@link DataIntegrityViolationException}.
	 */
	public ResponseEntity<Object> handleDataIntegrityViolation(DataIntegrityViolationException ex, WebRequest request);

	/**
	 * Handles a {@link MethodArgumentTypeMismatchException}.
	 */
	public ResponseEntity<Object> handleMethodArgumentTypeMismatch(MethodArgumentTypeMismatchException ex,
			WebRequest request);

	/**
	 * Handles a {@link ConstraintViolationException}.
	 */
	public ResponseEntity<Object> constraintViolationException(ConstraintViolationException ex);

	/**
	 * Handles an {@link AccessDeniedException}.
	 */
	public ResponseEntity<Object> handleAccessDeniedException(AccessDeniedException ex, WebRequest request);

	/**
	 * Handles a {@link DataAccessException} or an
	 * {@link org.springframework.dao.InvalidDataAccessApiUsageException}.
	 */
	public ResponseEntity<Object> handleConflict(RuntimeException ex, WebRequest request);

	/**
	 * Handles a NullPointerException, IllegalArgumentException or IllegalStateException.
	 */
	public ResponseEntity<Object> handleInternal(final RuntimeException ex, final WebRequest request);

	/**
	 * Handles a {@link BindException}.
	 */
	public ResponseEntity<Object> handleBindException(final BindException ex, final HttpHeaders headers,
			final HttpStatus status, final WebRequest request);

	/**
	 * Handles a {@link MaxUploadSizeExceededException}.
	 */
	public ResponseEntity<Object> handleMaxSizeException(final MaxUploadSizeExceededException ex);

	/**
	 * Handles a {@link CustomTooManyRequestException}.
	 */
	public ResponseEntity<Object> handleTooManyRequest(final CustomTooManyRequestException ex, final WebRequest request);

	/**
	 * Handles any exception passed to the internal handler.
	 */
	public ResponseEntity<Object> handleExceptionInternal(final Exception ex, final Object body, final HttpHeaders headers,
			HttpStatus status, final WebRequest request);

	/**
	 * Handles a {@link MultipartException}.
	 */
	public ResponseEntity<Object> handleMultipartException(MultipartException ex, final WebRequest request);

	/**
	 * Handles a {@link HttpMediaTypeNotAcceptableException}.
	 */
	public ResponseEntity<Object> handleHttpMediaTypeNotAcceptable(HttpMediaTypeNotAcceptableException ex,
			final WebRequest request);

	/**
	 * Handles a {@link HttpMessageConversionException}.
	 */
	public ResponseEntity<Object> handleHttpMessageConversionException(HttpMessageConversionException ex,
			final WebRequest request);
	
	/**
	 * Handles a {@link HttpClientErrorException}.
	 */
	public ResponseEntity<Object> handleHttpClientErrorException(HttpClientErrorException ex,
			final WebRequest request);
	
	/**
	 * Handles a {@link HttpServerErrorException}.
	 */
	public ResponseEntity<Object> handleHttpServerErrorException(HttpServerErrorException ex,
			final WebRequest request);
	
	/**
	 * Handles a {@link ResourceAccessException}.
	 */
	public ResponseEntity<Object> handleResourceAccessException(ResourceAccessException ex,
			final WebRequest request);
	
	/**
	 * Handles an {@link UnknownHttpStatusCodeException}.
	 */
	public ResponseEntity<Object> handleUnknownHttpStatusCodeException(UnknownHttpStatusCodeException ex,
			final WebRequest request);
	
	/**
	 * Handles a {@link CustomPermissionException}.
	 */
	public ResponseEntity<Object> handlePermissionException(CustomPermissionException ex,
			final WebRequest request);

	/**
	 * Handles a {@link DataAccessException}.
	 */
	public ResponseEntity<Object> handleDataAccessException(DataAccessException ex,
			final WebRequest request);

	/**
	 * Handles a {@link TypeMismatchException}.
	 */
	public ResponseEntity<Object> handleTypeMismatchException(TypeMismatchException ex,
			final WebRequest request);

}
