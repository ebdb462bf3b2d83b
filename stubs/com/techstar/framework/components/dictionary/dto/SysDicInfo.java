/* Stand-in for the framework's SysDicInfo: one entry of the system dictionary. */
package com.techstar.framework.components.dictionary.dto;

public class SysDicInfo {

	private final String code;

	public SysDicInfo(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
