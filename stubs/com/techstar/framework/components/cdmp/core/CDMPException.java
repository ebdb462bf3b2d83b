/* Stand-in for the framework's CDMPException: the checked exception of the data-processing components. */
package com.techstar.framework.components.cdmp.core;

public class CDMPException extends Exception {
	private static final long serialVersionUID = 1L;

	public CDMPException(String message) {
		super(message);
	}

	public CDMPException(Throwable cause) {
		super(cause);
	}

	public CDMPException(String message, Throwable cause) {
		super(message, cause);
	}
}
