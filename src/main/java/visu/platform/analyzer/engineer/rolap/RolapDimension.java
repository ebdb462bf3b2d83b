/*
 * Models one cube dimension and resolves name segments against it. A segment is first matched to
 * one of its hierarchies by name, and is otherwise handed to the hierarchy from getHierarchy() to
 * find a level or member there. Setters that return this let the owning cube, visibility and
 * dimension type be set in one chain. The date format and the date-time flag are read by member
 * code when it turns date keys into member names.
 */
package visu.platform.analyzer.engineer.rolap;

import org.apache.log4j.Logger;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.DataCubeReader;
import visu.platform.analyzer.engineer.base.Dimension;
import visu.platform.analyzer.engineer.base.DimensionBase;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Id;
import visu.platform.analyzer.engineer.base.MatchType;
import visu.platform.analyzer.engineer.base.OlapElement;
import visu.platform.analyzer.engineer.util.Util;
import visu.platform.analyzer.model.NumberFormat;

/**
 * A RolapDimension contains the dimension itself, together with its
 * hierarchies.
 * 
 */
public class RolapDimension extends DimensionBase {

	RolapDataCube cube;

	/**
	 * 维度类型
	 */
	protected Dimension.DimensionType dimensionType;

	/**
	 * 日期维度成员的日期格式
	 */
	public NumberFormat dateFormat;

	/**
	 * 用于判定时间类型的维度，是否是到时分秒
	 */
	private boolean isDateTimeType;

	@Override
	protected Logger getLogger() {
		return null;
	}

	public DataCube getDataCube() {
		return cube;
	}

	public RolapDimension cube(RolapDataCube cube) {
		this.cube = cube;
		return this;
	}

	public RolapDimension visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public RolapDimension dimensionType(Dimension.DimensionType dimensionType) {
		this.dimensionType = dimensionType;
		return this;
	}

	public boolean isMeasure() {
		// Only the exact, case-sensitive name "Measures" decides this; the dimension type is not
		// consulted.
		if (getName().equals("Measures")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 通过名字查找层级，或者通过维度的缺省层级查找子元素
	 * 
	 * @param dataCubeReader
	 * @param s
	 * @param matchType
	 * @return 找到的元素，找不到时为null
	 */
	public OlapElement lookupChild(DataCubeReader dataCubeReader, Id.Segment s,
			MatchType matchType) {
		OlapElement oe = null;
		if (s instanceof Id.NameSegment) {
			oe = lookupHierarchy((Id.NameSegment) s);
		}
		// The hierarchy from getHierarchy() is searched when no hierarchy matched, and also when
		// the match shares the dimension's name (e.g. dimension Gender with hierarchy Gender),
		// since the segment may then name a level or member. A result found there wins; otherwise
		// the matched hierarchy, or null, is returned.
		if (oe == null || oe.getName().equalsIgnoreCase(getName())) {
			// oe可能不为空时为维度名
			// 如果并非以维度开头
			// 那么它必定是层级的名称
			// 如果以维度开头，那么第2部分才是层级名称
			// 我们通过维度的缺省hierarchy去寻找

			// 先前场景：
			// Gender---- Dimension-Gender
			// Gender--- Hierarchy-Gender
			// 为了简化，我们使用维度去进行查找层级
			OlapElement oeLevel = getHierarchy().lookupChild(dataCubeReader, s,
					matchType);
			if (oeLevel != null) {
				return oeLevel;
			}
		}
		return oe;
	}

	private Hierarchy lookupHierarchy(Id.NameSegment s) {
		// Returns the first hierarchy whose name matches under Util.equalName, or null if none
		// does; only name segments reach here, key segments never select a hierarchy.
		for (Hierarchy hierarchy : hierarchyList) {
			if (Util.equalName(hierarchy.getName(), s.getName())) {
				return hierarchy;
			}
		}
		return null;
	}

	public Dimension.DimensionType getDimensionType() {
		return dimensionType;
	}

	public NumberFormat getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(NumberFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	public boolean isDateTimeType() {
		return isDateTimeType;
	}

	public void setDateTimeType(boolean isDateTimeType) {
		this.isDateTimeType = isDateTimeType;
	}

}
