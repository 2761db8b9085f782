package org.garlaria.model.exception;

/**
 * Raised when a requested entity does not exist.
 */
public class CustomEntityNotFoundException extends RuntimeException {

	/**
	 * It is unchecked, and GarlariaConfig catches it and lets GarlariaService build a 404 response.
	 */
	public CustomEntityNotFoundException(final String message) {
		super(message);
	}

	public CustomEntityNotFoundException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
