/*
 * Serializable description of one query parameter: its caption, name, data type, current value,
 * format, domain kind and domain metadata, plus a note. Every field is a plain property with no
 * checks or defaults, so all may be null.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

@SerializableClass
public class ParameterMetaInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String caption;
	private String name;
	private DataTypeEnum type;
	/**
	 * Exposed through getCurrentValue and setCurrentValue, so bean-style tools see the property as
	 * currentValue, not value.
	 */
	private Object value;
	private NumberFormat format;
	private ParaDomainTypeEnum paraDomainTypeEnum;
	/**
	 * Typed by the ParaValueMeta marker, so any list or range implementation can be stored here.
	 */
	private ParaValueMeta paraValueMeta;
	private String	note;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DataTypeEnum getType() {
		return type;
	}

	public void setType(DataTypeEnum type) {
		this.type = type;
	}

	public Object getCurrentValue() {
		return value;
	}

	public void setCurrentValue(Object currentValue) {
		this.value = currentValue;
	}

	public NumberFormat getFormat() {
		return format;
	}

	public void setFormat(NumberFormat format) {
		this.format = format;
	}

	public ParaDomainTypeEnum getParaDomainTypeEnum() {
		return paraDomainTypeEnum;
	}

	public void setParaDomainTypeEnum(ParaDomainTypeEnum paraDomainTypeEnum) {
		this.paraDomainTypeEnum = paraDomainTypeEnum;
	}

	public ParaValueMeta getParaValueMeta() {
		return paraValueMeta;
	}

	public void setParaValueMeta(ParaValueMeta paraValueMeta) {
		this.paraValueMeta = paraValueMeta;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
