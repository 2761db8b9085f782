package org.garlaria.model.exception;

/**
 * It is unchecked, so any layer can throw it without declaring it, and GarlariaConfig maps it to a
 * response.
 */
public class CustomPermissionException extends RuntimeException {
	
	public CustomPermissionException(final String message) {
		super(message);
	}
	
	/**
	 * The builder's text at construction is used; a null builder throws NullPointerException.
	 */
	public CustomPermissionException(final StringBuilder builder) {
		super(builder.toString());
	}
	
	public CustomPermissionException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
