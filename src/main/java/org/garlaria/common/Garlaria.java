package org.garlaria.common;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Static access to what the library needs outside of a handler's parameters.
 */
public class Garlaria {

	/**
	 * Returns the HttpServletRequest being handled on this thread; throws IllegalStateException
	 * when the thread handles no request.
	 */
	public static HttpServletRequest getRequest() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
	}
}
