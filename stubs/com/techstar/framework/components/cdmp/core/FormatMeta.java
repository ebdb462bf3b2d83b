/* Stand-in for the framework's FormatMeta: a display/parse format (pattern, dictionary id, length, precision). */
package com.techstar.framework.components.cdmp.core;

import java.io.Serializable;

public class FormatMeta implements Serializable {
	private static final long serialVersionUID = 1L;

	private String format;
	private String formatDictionaryId;
	private FormatType formatType;
	private int length = -1;
	private int precision = -1;

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFormatDictionaryId() {
		return formatDictionaryId;
	}

	public void setFormatDictionaryId(String formatDictionaryId) {
		this.formatDictionaryId = formatDictionaryId;
	}

	public FormatType getFormatType() {
		return formatType;
	}

	public void setFormatType(FormatType formatType) {
		this.formatType = formatType;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}
}
