/*
 * Describes one level of a ROLAP hierarchy and resolves member names or keys at that level through
 * a DataCubeReader. The column it reads can be swapped per thread: when DimensionThreadLocal holds
 * a physical dimension for this level, getColumn returns that instead, and getAttrRolapLevel hands
 * out a cached derived level for the dimension's current index. A virtual column marks the level
 * as virtual, and as dynamic when its expression is a dynamic function call.
 */
package visu.platform.analyzer.engineer.rolap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.base.DataCubeReader;
import visu.platform.analyzer.engineer.base.Dimension;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Id;
import visu.platform.analyzer.engineer.base.LevelBase;
import visu.platform.analyzer.engineer.base.MatchType;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.OlapElement;
import visu.platform.analyzer.engineer.base.exp.ResolvedFunCall;
import visu.platform.analyzer.engineer.function.DynamicFunHelper;
import visu.platform.analyzer.engineer.rolap.table.PhyDimension;
import visu.platform.analyzer.engineer.rolap.table.VirtualColumn;
import visu.platform.analyzer.engineer.rolap.util.DimensionThreadLocal;

public class RolapLevel extends LevelBase {
	/**
	 * A level with exactly this name is reported by isAll as the all level; RolapHierarchy uses it
	 * for its null-member level.
	 */
	public static final String ALL_LEVEL_NAME = "(All)";

	public static final String MEASURE_LEVEL_NAME = "MeasuresLevel";

	/**
	 * 层级所属的维度
	 */
	RolapDimension dimension;

	/**
	 * Derived attribute levels keyed by the current physical dimension's index, created on first
	 * request in getAttrRolapLevel and reused afterwards.
	 */
	private Map<Integer, RolapLevel> attrs = new HashMap<Integer, RolapLevel>();

	RolapDataCube cube;

	private Column column;

	private int columnIndex = -1;

	public RolapLevel dimension(RolapDimension dimension) {
		this.dimension = dimension;
		return this;
	}

	public RolapLevel cube(RolapDataCube cube) {
		this.cube = cube;
		return this;
	}

	public RolapLevel column(Column column) {
		this.column = column;
		return this;
	}

	public Hierarchy getHierarchy() {
		return this.hierarchy;
	}

	public boolean isAll() {
		return ALL_LEVEL_NAME.equals(name);
	}

	public boolean areMembersUnique() {
		return false;
	}

	/**
	 * 是否唯一，时间维度的层级不唯一
	 */
	@Override
	public boolean isUnique() {
		// Levels of a time dimension report themselves as not unique, all others as unique; the
		// cast requires the dimension to be a RolapDimension.
		Dimension.DimensionType dimensionType = ((RolapDimension)getDimension()).getDimensionType();
		if(dimensionType == Dimension.DimensionType.TimeDimension){
			return false;
		}
		return true;
	}

	public Dimension getDimension() {
		if (dimension == null) {
			// When no dimension was set explicitly it is taken from the hierarchy on first call
			// and cached in the field.
			dimension = (RolapDimension) hierarchy.getDimension();
		}
		return dimension;
	}

	/**
	 * 查找成员
	 * 
	 * @param dataCubeReader
	 * @param name
	 * @param matchType
	 * @return 找到的成员，找不到时为null
	 */
	public synchronized OlapElement lookupChild(
			DataCubeReader dataCubeReader, 
			Id.Segment name, MatchType matchType) {
		// The method is synchronized on the level, so concurrent lookups at the same level run one
		// at a time.
		if (name instanceof Id.KeySegment) {
			// 如果是Key，那么直接通过Key查找成员
			Id.KeySegment keySegment = (Id.KeySegment) name;
			List<Comparable> keyValues = new ArrayList<Comparable>();
			// Each key part contributes its name string in order; a key with parts A and B becomes
			// the list [A, B] passed to getMemberByKey.
			for (Id.NameSegment nameSegment : keySegment.getKeyParts()) {
				String keyValue = nameSegment.name;
				keyValues.add(keyValue);
			}
			return dataCubeReader.getMemberByKey(this, keyValues);
		} else {
			List<Member> levelMembers = dataCubeReader.getLevelMembers(
					this, true);
			if (levelMembers != null && levelMembers.size() > 0) {
				// The first member's parent is taken as the parent for matching; a null or empty
				// member list returns null without calling findBestMemberMatch.
				Member parent = levelMembers.get(0).getParentMember();
				return RolapUtil.findBestMemberMatch(
						levelMembers, (RolapMemberBase) parent,
						this, name, matchType);
			}
			return null;
		}
	}

	public RolapDataCube getCube() {
		return this.cube;
	}

	public Column getColumn() {
		// The thread's current physical dimension, when present, overrides the configured column
		// for this call only.
		PhyDimension dimension = DimensionThreadLocal.getCurrentDimension(this);
		if(dimension != null){
			return dimension;
		}
		return this.column;
	}

	@Override
	protected Logger getLogger() {
		return null;
	}

	public void print(StringBuffer sb) {
		sb.append("        level name : [" + getUniqueName() + "] { \n");
		if (column != null) {
			sb.append("            column : [" + column.getExpression() + "] \n");
		}
		sb.append("        } \n");
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null) {
			return false;
		}
		if (object instanceof RolapLevel) {
			RolapLevel level = (RolapLevel) object;
			// Levels are equal only when the base comparison holds and their cubes are equal;
			// getCube() on this level must not be null once the base check passes.
			return super.equals(level)
					&& this.getCube().equals(level.getCube());
		} else {
			return false;
		}
	}

	/**
	 * 获取衍生属性的层级对象
	 * 
	 * @return 当前维度属性对应的层级，没有当前维度时为自身
	 */
	public RolapLevel getAttrRolapLevel() {
		PhyDimension dimension = DimensionThreadLocal.getCurrentDimension(this);
		if(dimension == null){
			return this;
		}
		// For example, level Region with current index 2 yields a level named Region2 that shares
		// this level's cube, dimension and hierarchy.
		int index = dimension.getCurrentIndex();
		RolapLevel rolapLevel = attrs.get(index);
		if(rolapLevel == null){
			rolapLevel = new RolapLevel();
			rolapLevel.cube(cube).dimension(this.dimension)
				.hierarchy(hierarchy).name(name + index);
			attrs.put(index, rolapLevel);
		}
		return rolapLevel;
	}
	
	/**
	 * 是否是虚拟的成员层级
	 * @return 列为虚拟列时为true
	 */
	public boolean isVirtualLevel(){
		// Tests the configured column field, not the thread-local override returned by getColumn.
		if(column instanceof VirtualColumn){
			return true;
		}
		return false;
	}

	/**
	 * 层级是由动态函数导出
	 * @return 虚拟列的表达式为动态函数时为true
	 */
	public boolean isDynamic() {
		// A non-virtual level, or a virtual one whose expression is not a resolved function call,
		// is never dynamic.
		if(isVirtualLevel()){
			Exp exp = ((VirtualColumn)column).getExp();
			if(exp instanceof ResolvedFunCall){
				return DynamicFunHelper.isDynamicFun((ResolvedFunCall)exp);
			}
		}
		return false;
	}

}
