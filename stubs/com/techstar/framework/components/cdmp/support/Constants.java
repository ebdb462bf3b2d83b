/* Stand-in for the framework's Constants: shared text constants of the data-processing components. */
package com.techstar.framework.components.cdmp.support;

public class Constants {

	/** Line break used when building SQL text. */
	public static final String CR = "\n";

	/** Name of the extra column that carries the source file name of a row read from a file. */
	public static final String TRANSFORM_FILE_NAME = "FILENAME";
}
