package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Grouping of a dimension column: a default group meta (stored by id, reloaded after loading),
 * the custom group metas made for the column, and value ranges.
 */
@SerializableClass
public class ColumnGroup implements Serializable {
	private static final long serialVersionUID = 1L;
	private String defaultGroupMetaId;
	/**
	 * Only the id is stored, so keep it in step with this object; after loading, this is rebuilt
	 * from the id.
	 */
	private CommonGroupMeta defaultGroupMeta;
	/**
	 * Ids only, starting empty; nothing here stops the same id appearing twice.
	 */
	private List<String> customeGroupMetaIds = new ArrayList<String>();
	/**
	 * Null until set, meaning no value ranges.
	 */
	private RangeGroup rangeGroup;

	public String getDefaultGroupMetaId() {
		return defaultGroupMetaId;
	}

	public void setDefaultGroupMetaId(String defaultGroupMetaId) {
		this.defaultGroupMetaId = defaultGroupMetaId;
	}

	public CommonGroupMeta getDefaultGroupMeta() {
		return defaultGroupMeta;
	}

	public void setDefaultGroupMeta(CommonGroupMeta defaultGroupMeta) {
		this.defaultGroupMeta = defaultGroupMeta;
	}

	public List<String> getCustomeGroupMetaIds() {
		return customeGroupMetaIds;
	}

	public void setCustomeGroupMetaIds(List<String> customeGroupMetaIds) {
		this.customeGroupMetaIds = customeGroupMetaIds;
	}

	public RangeGroup getRangeGroup() {
		return rangeGroup;
	}

	public void setRangeGroup(RangeGroup rangeGroup) {
		this.rangeGroup = rangeGroup;
	}
}
