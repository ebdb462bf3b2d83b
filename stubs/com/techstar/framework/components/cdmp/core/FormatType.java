/* Stand-in for the framework's FormatType: how a FormatMeta gets its pattern; CUSTOM reads it from the dictionary. */
package com.techstar.framework.components.cdmp.core;

public enum FormatType {
	CUSTOM
}
