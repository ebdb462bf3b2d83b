/*
 * Builds one range group's condition text from its ordered list of RangeGroupItemMeta comparisons.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.engineer.rolap.util.CommonFormatUtils;

@SerializableClass
public class RangeGroupItem implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private List<RangeGroupItemMeta> rangeGroupItemMetas = new ArrayList<RangeGroupItemMeta>();

	public List<RangeGroupItemMeta> getRangeGroupItemMetas() {
		return rangeGroupItemMetas;
	}

	public void setRangeGroupItemMetas(
			List<RangeGroupItemMeta> rangeGroupItemMetas) {
		this.rangeGroupItemMetas = rangeGroupItemMetas;
	}
	
	/**
	 * Each entry emits "joinLogic symbol value", and each entry after the first is preceded by its
	 * relation symbol. Entries (>=, 10) and (and, <, 20) with joinLogic x give " x >= 10  and  x <
	 * 20 ". Dates become cDate('text','pattern'), numbers stay bare, strings and booleans are
	 * single-quoted, and other types emit no value. The first entry's relation symbol is never
	 * used. A null dataTypeEnum throws NullPointerException in the switch.
	 */
	public String getExpress(String joinLogic,DataTypeEnum dataTypeEnum){
		StringBuffer sb = new StringBuffer();
		// An empty item list yields an empty string, not null.
		if(this.rangeGroupItemMetas.isEmpty()){
			return "";
		}
		int length = this.rangeGroupItemMetas.size();
		for(int i=0;i<length;i++){
			RangeGroupItemMeta item = this.rangeGroupItemMetas.get(i);
			if(i>0){
				sb.append(" ");
				sb.append(item.getRelationSymbole());
				sb.append(" ");
			}
			sb.append(" ");
			sb.append(joinLogic);
			sb.append(" ");
			sb.append(item.getSymbole());
			sb.append(" ");
			switch(dataTypeEnum){
			case Date:
				sb.append("cDate(").append("'")
				.append(CommonFormatUtils.fromatDate(item.getValue(), CommonFormatUtils.DEFAULT_DATE_FORMAT_STRING))
				.append("','").append(CommonFormatUtils.DEFAULT_DATE_FORMAT_STRING).append("')");
				break;
			case DateTime:
				sb.append("cDate(").append("'")
				.append(CommonFormatUtils.fromatDate(item.getValue(), CommonFormatUtils.DEFAULT_TIME_FORMAT_STRING))
				.append("','").append(CommonFormatUtils.DEFAULT_TIME_FORMAT_STRING).append("')");
				break;
			case Number:
			case Integer:
			case Double:
				sb.append(CommonFormatUtils.format(item.getValue()));
				break;
			case String:
			case Boolean:
				sb.append("'").append(CommonFormatUtils.format(item.getValue())).append("'");
				break;
			default:
				break;
			}
			sb.append(" ");
		}
		return sb.toString();
	}
	
}
