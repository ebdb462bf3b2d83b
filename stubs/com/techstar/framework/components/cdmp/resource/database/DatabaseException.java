/* Stand-in for the framework's DatabaseException: a failed database operation. */
package com.techstar.framework.components.cdmp.resource.database;

import com.techstar.framework.components.cdmp.core.CDMPException;

public class DatabaseException extends CDMPException {
	private static final long serialVersionUID = 1L;

	public DatabaseException(String message) {
		super(message);
	}

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
