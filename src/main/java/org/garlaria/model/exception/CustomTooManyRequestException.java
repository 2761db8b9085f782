package org.garlaria.model.exception;

/**
 * Raised when a client sends too many requests.
 */
public class CustomTooManyRequestException extends RuntimeException {

	/**
	 * It is unchecked, and GarlariaConfig catches it and lets GarlariaService build the response.
	 */
	public CustomTooManyRequestException(String message) {
		super(message);
	}

	public CustomTooManyRequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
