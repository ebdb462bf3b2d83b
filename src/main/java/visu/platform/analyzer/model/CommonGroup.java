package visu.platform.analyzer.model;

import com.techstar.framework.core.instance.IAfterInstanced;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * One leaf group of a group meta: the names of its path from the root (up to five levels) and
 * its packed position (two digits per level, see CommonGroupMeta).
 */
@Entity
@Table(name = "BI_COMMON_GROUP")
public class CommonGroup implements Serializable, IAfterInstanced {

	private static final long serialVersionUID = 1L;

	private String groupId;

	private String metaId;

	private String groupName0;

	private String groupName1;

	private String groupName2;

	private String groupName3;

	private String groupName4;

	private long position;

	private CommonGroupMeta groupMeta;

	/** The group's dimension values; not mapped, the DAO and the services fill and store them. */
	private List<CommonDimensionGroup> dimensionGroups = new ArrayList<CommonDimensionGroup>();

	@Id
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/** The same column as groupMeta's key, which writes it. */
	@Column(name = "metaId", insertable = false, updatable = false)
	public String getMetaId() {
		return metaId;
	}

	public void setMetaId(String metaId) {
		this.metaId = metaId;
	}

	public String getGroupName0() {
		return groupName0;
	}

	public void setGroupName0(String groupName0) {
		this.groupName0 = groupName0;
	}

	public String getGroupName1() {
		return groupName1;
	}

	public void setGroupName1(String groupName1) {
		this.groupName1 = groupName1;
	}

	public String getGroupName2() {
		return groupName2;
	}

	public void setGroupName2(String groupName2) {
		this.groupName2 = groupName2;
	}

	public String getGroupName3() {
		return groupName3;
	}

	public void setGroupName3(String groupName3) {
		this.groupName3 = groupName3;
	}

	public String getGroupName4() {
		return groupName4;
	}

	public void setGroupName4(String groupName4) {
		this.groupName4 = groupName4;
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	@ManyToOne
	@JoinColumn(name = "metaId")
	public CommonGroupMeta getGroupMeta() {
		return groupMeta;
	}

	public void setGroupMeta(CommonGroupMeta groupMeta) {
		this.groupMeta = groupMeta;
	}

	@Transient
	public List<CommonDimensionGroup> getDimensionGroups() {
		return dimensionGroups;
	}

	public void setDimensionGroups(List<CommonDimensionGroup> dimensionGroups) {
		this.dimensionGroups = dimensionGroups;
	}

	/** Before saving: ids a new group and marks its dimension values as this group's. */
	@Override
	public void doAfter() {
		if (groupId == null) {
			groupId = UUID.randomUUID().toString().replace("-", "");
		}
		if (dimensionGroups == null) {
			dimensionGroups = new ArrayList<CommonDimensionGroup>();
		}
		for (CommonDimensionGroup dimensionGroup : dimensionGroups) {
			dimensionGroup.setGroupId(groupId);
		}
	}
}
