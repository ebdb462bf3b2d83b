/* Stand-in for the framework's DSProperties: one named setting of a stored database connection
 * (e.g. inital_pool_size, maximum_pool_size). */
package com.techstar.framework.components.cdmp.repository.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class DSProperties implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "CODE", length = 64)
	private String code;

	@Column(name = "VALUE", length = 255)
	private String value;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
