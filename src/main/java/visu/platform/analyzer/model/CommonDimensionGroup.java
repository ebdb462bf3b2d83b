package visu.platform.analyzer.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

/**
 * Membership of a dimension value in a group, ordered by sort. Common groups store it in
 * BI_DIMENSION_GROUP; custom groups as CustomeTable rows.
 */
@Entity
@Table(name = "BI_DIMENSION_GROUP")
public class CommonDimensionGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String groupId;

	private String dataValue;

	private long sort;

	/** Position of the owning group, set by initDictionary. */
	private long position;

	private CommonDimension commonDimension;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}

	@Column(name = "position")
	public long getSort() {
		return sort;
	}

	public void setSort(long sort) {
		this.sort = sort;
	}

	@Transient
	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	@ManyToOne
	@JoinColumn(name = "dimensionId")
	public CommonDimension getCommonDimension() {
		return commonDimension;
	}

	public void setCommonDimension(CommonDimension commonDimension) {
		this.commonDimension = commonDimension;
	}

	/** After loading: takes the owning group's position. */
	public void initDictionary(long groupPosition) {
		this.position = groupPosition;
	}
}
