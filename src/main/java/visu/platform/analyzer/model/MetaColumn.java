/*
 * Describes one result column with a remote name and type, a local name and type, an aggregation,
 * and a length, precision and format. The ValueMeta constructor fills every field and also chooses
 * the aggregation. The name-based constructors set only names, and then fill() derives the local
 * name, local type and aggregation from the remote type. toValueMeta converts back, and
 * getActualObject converts raw cell values according to the remote type. equals and hashCode look
 * only at names, so a column can be found in collections by name.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

import visu.platform.analyzer.model.support.StringAttachHelper;
import visu.platform.support.DataTypeConvertUtils;

@SerializableClass
public class MetaColumn implements Serializable {
	public static int DEFAULT_STRING_LENGTH=1024;
	public static int DEFAULT_TIME_LENGTH=6;
	private static final long serialVersionUID = 1L;

	private DataTypeEnum remoteType;

	private String localName;

	private String remoteAliasName;

	private String remoteName;

	private AggreationEnum aggregation;

	private DataTypeEnum localType;

	private int precision;

	private int length;

	private String entityName;

	private String parentName;

	private String resourceName;

	private String formatString;
	
	/**
	 *列顺序 
	 */
	private int ordinal;
	
	public String getRemoteName() {
		return remoteName;
	}

	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}

	public String getRemoteAliasName() {
		return remoteAliasName;
	}

	public void setRemoteAliasName(String remoteAliasName) {
		this.remoteAliasName = remoteAliasName;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public int getOrdinal()
	{
		return ordinal;
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public void setOrdinal(int ordinal)
	{
		this.ordinal = ordinal;
	}

	public AggreationEnum getAggregation() {
		return aggregation;
	}

	public void setAggregation(AggreationEnum aggregation) {
		this.aggregation = aggregation;
	}

	public DataTypeEnum getRemoteType() {
		return remoteType;
	}

	public void setRemoteType(DataTypeEnum remoteType) {
		this.remoteType = remoteType;
	}

	public DataTypeEnum getLocalType()  {
		return localType;
	}
	public void setLocalType(DataTypeEnum localType) {
		this.localType = localType;
	}
	
	
	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	
	public MetaColumn() {
		super();
	}
	public MetaColumn(String remoteName) {
		super();
		this.remoteName = remoteName;
	}
	public MetaColumn(String remoteName,String parentName) {
		super();
		this.remoteName = remoteName;
		this.parentName = parentName;
	}

	public MetaColumn(ValueMeta meta){
		// The local name is the remote name passed through attachExpStr; the remote and local
		// types both come from the same fromValueMeta call.
		this.localName = StringAttachHelper.attachExpStr(meta.getName());
		this.remoteName =meta.getName();
		this.remoteAliasName=meta.getName();
		this.precision = meta.getPrecision();
		this.remoteType= DataTypeEnum.fromValueMeta(meta);
		this.length = meta.getLength();
		this.localType= DataTypeEnum.fromValueMeta(meta);
		// value meta types 1 and 7 are summed, all others counted
		if(meta.getType()==1||meta.getType()==7)
			this.setAggregation(AggreationEnum.Sum);
		else
			this.setAggregation(AggreationEnum.Count);
		// Without a format meta, formatString stays null.
		if(meta.getFormatMeta()!=null)
			this.formatString = meta.getFormatMeta().getFormat();
	}
	

	/**
	 * Overwrites the local name and type with values derived from the remote ones. remoteType must
	 * be set, because a switch on a null enum throws NullPointerException. Any other type keeps
	 * its existing aggregation.
	 */
	public void fill(){
		this.localName=StringAttachHelper.attachExpStr(this.remoteName);
		this.localType = this.remoteType;
		switch(this.remoteType){
		case Number:
		case Double:
		case Integer:
			setAggregation(AggreationEnum.Sum);
			break;
		case String:
		case Date:
		case DateTime:
		case Boolean:
			setAggregation(AggreationEnum.Count);
			break;
		default:
			break;
		}
	}
	/**
	 * Carries only name, type, length and precision; the format string is not copied. remoteType
	 * must be non-null.
	 */
	public ValueMeta toValueMeta() {
		ValueMeta  valueMeta = new ValueMeta(this.remoteName,this.getRemoteType().toValueMetaType());
		valueMeta.setLength(this.getLength());
		valueMeta.setPrecision(this.getPrecision());
		return valueMeta;
	}

	/**
	 * Returns null for column types with no case. The numeric cases parse String.valueOf(obj), so
	 * a null input is parsed as the text "null".
	 */
	public Object getActualObject(Object obj){
		Object localObject=null;
		int type = -1;
		if(obj!=null){
			if(obj instanceof String){
				type = 2;
			}
		}
		// column types: 2 string, 1 and 6 numeric, 3 date
		switch(this.remoteType.toVSColumnType()){
			case 2:
				localObject = DataTypeConvertUtils.getString(obj,  type==-1?2:type);
				break;
			case 1:
				localObject = DataTypeConvertUtils.string2Number(String.valueOf(obj));
				break;
			case 6:
				localObject = DataTypeConvertUtils.string2Number(String.valueOf(obj));
				break;
			case 3:
				localObject = DataTypeConvertUtils.objectToDate(obj);
				break;
			default:
				break;
		}
		return localObject;
	}

	/**
	 * Compares remote and parent names ignoring case; throws if this column's remote name is null.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof MetaColumn && this.getRemoteName().equalsIgnoreCase(((MetaColumn) obj).getRemoteName())
				&& StringUtils.equalsIgnoreCase(this.getParentName(), ((MetaColumn) obj).getParentName()))
			return true;
		else
			return false;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		String remoteName = this.getRemoteName();
		// A null or empty remote name hashes to 0; otherwise this is the plain, case-sensitive
		// String hash of the remote name.
		if (StringUtils.isEmpty(remoteName)) {
			return hash;
		}
		hash += remoteName.hashCode();
		return hash;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getFormatString() {
		return formatString;
	}

	public void setFormatString(String formatString) {
		this.formatString = formatString;
	}
}
