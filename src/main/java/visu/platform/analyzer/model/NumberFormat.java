/*
 * Wraps a FormatMeta and formats values through a temporary ValueMeta whose type is inferred from
 * each value. fillFormatStr resolves the concrete pattern for a data type and writes it into both
 * formatStr and the FormatMeta, so later format() calls use the resolved pattern. Patterns for
 * CUSTOM formats, and for date types with a dictionary id, come from SysDicFactory's cached
 * dictionary entries.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.core.FormatMeta;
import com.techstar.framework.components.cdmp.core.FormatType;
import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.support.DataTypeUtil;
import com.techstar.framework.components.dictionary.SysDicFactory;
import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

@SerializableClass
public class NumberFormat implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Kept apart from format and brought in line only by fillFormatStr or setFormatStr.
	 */
	private String formatStr;
	
	private FormatMeta format;

	public NumberFormat() {
		super();
	}

	public NumberFormat(FormatMeta format) {
		super();
		this.format = format;
	}

	public NumberFormat(String format) {
		super();
		this.format = new FormatMeta();
		this.format.setFormat(format);
	}

	/**
	 * @return the format
	 */
	public FormatMeta getFormat() {
		return format;
	}

	/**
	 * @param format the format to set
	 */
	public void setFormat(FormatMeta format) {
		this.format = format;
	}
	
	/**
	 * On CDMPException the stack trace is printed and null is returned.
	 */
	public String format(Object value){
		ValueMeta valueMeta = new ValueMeta("formate", DataTypeUtil.getDataType(value));
		valueMeta.setFormatMeta(format);
		try {
			return valueMeta.getString(value);
		} catch (CDMPException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setFormatStr(String formatStr) {
		this.formatStr = formatStr;
	}

	public String getFormatStr() {
		return formatStr;
	}
	
	/**
	 * format must be non-null. For Date or DateTime with a non-empty dictionary id, that entry's
	 * code becomes the pattern and generateFormatStr is skipped. Every other case falls through to
	 * generateFormatStr.
	 */
	public void fillFormatStr(DataTypeEnum dataTypeEnum) {
		if (dataTypeEnum == DataTypeEnum.Date ||
				dataTypeEnum == DataTypeEnum.DateTime) {
			FormatMeta format = this.getFormat();
			if (format.getFormatDictionaryId() != null && !format.getFormatDictionaryId().equals("")) {
				this.format.setFormat(SysDicFactory.getSysDicByIdFromCache(format.getFormatDictionaryId()).getCode());
				this.setFormatStr(this.format.getFormat());
				return;
			}
		}
		String str = generateFormatStr(this.format,dataTypeEnum);
		this.setFormatStr(str);
		this.format.setFormat(str);
	}
	
	public static String generateFormatStr(FormatMeta formatMeta, DataTypeEnum dataTypeEnum){
		int type = dataTypeEnum.toValueMetaType();
		ValueMeta valueMeta = new ValueMeta("formate", type);
		valueMeta.setFormatMeta(formatMeta);
		String formatStr = "";
		// A CUSTOM type takes the dictionary code for its id; any other type uses the conversion
		// mask ValueMeta derives from the data type and format meta.
		if(formatMeta.getFormatType()==FormatType.CUSTOM ){
			formatStr = SysDicFactory.getSysDicByIdFromCache(formatMeta.getFormatDictionaryId()).getCode();
		}else{
			formatStr = valueMeta.getConversionMask();
		}
		return formatStr;
	}
}
