/*
 * Base member implementation that holds a name and computes an MDX-style unique name at
 * construction. setUniqueName qualifies the member name by the dimension, the hierarchy, the
 * hierarchy and level, or the parent member, depending on where the member sits. keyToString turns
 * raw keys (null, name segments, numbers, dates, other objects) into member names. Child lookups
 * are delegated to the DataCubeReader.
 */
package visu.platform.analyzer.engineer.rolap;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;

import visu.platform.analyzer.engineer.base.DataCubeReader;
import visu.platform.analyzer.engineer.base.Dimension;
import visu.platform.analyzer.engineer.base.Id;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.MatchType;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.MemberBase;
import visu.platform.analyzer.engineer.base.OlapElement;
import visu.platform.analyzer.engineer.function.set.VisualTotalsFunDef;
import visu.platform.analyzer.engineer.rolap.util.CommonFormatUtils;
import visu.platform.analyzer.engineer.util.Util;
import visu.platform.analyzer.model.NumberFormat;

/**
 * 默认的维度成员
 * 
 */
public class RolapMemberBase extends MemberBase {

	String name;

	public RolapMemberBase(Member parentMember, Level level, String name,
			Member.MemberType memberType) {
		super(parentMember, level, memberType);
		this.name = name;
		// The unique name is built from the name string, which keyToString passes through
		// unchanged, while a null name becomes the MDX null literal; the level's hierarchy and
		// dimension must already be set.
		setUniqueName(name);
	}

	public int compareTo(Object o) {
		RolapMemberBase other = (RolapMemberBase) o;
		// Orders by name with String.compareTo, so the comparison is case-sensitive here.
		return getName().compareTo(other.getName());
	}

	public RolapMemberBase(Member parentMember, Level level) {
		// This constructor leaves the name null and computes no unique name.
		super(parentMember, level, Member.MemberType.ALL);
	}

	public RolapMemberBase(Level level, String name,
			Member.MemberType memberType) {
		this(null, level, name, memberType);
	}

	public RolapMemberBase(Member parentMember, RolapLevel level,
			String name) {
		this(parentMember, level, name, Member.MemberType.REGULAR);
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCalculatedInQuery() {
		return false;
	}

	public int getDepth() {
		return getLevel().getDepth();
	}

	public Dimension getDimension() {
		return getLevel().getDimension();
	}

	/**
	 * 通过childName这里是元素名称，查询孩子成员
	 * 
	 * @param dataCubeReader
	 * @param childName
	 * @param matchType
	 * @return 找到的孩子成员
	 */
	public OlapElement lookupChild(DataCubeReader dataCubeReader,
			Id.Segment childName, MatchType matchType) {
		return dataCubeReader.lookupMemberChildByName(this, childName,
				matchType);
	}

	public String getName() {
		return name;
	}

	@Override
	protected Logger getLogger() {
		return null;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	protected void setUniqueName(Object key) {
		final String name = keyToString(key, this.level);
		// Because && binds tighter than ||, a member counts as a root when it has no parent, or
		// when its parent is an all member and it is not calculated, is a visual total, or has a
		// data member; all others are qualified by their parent.
		if (parentMember == null
				|| parentMember.isAll()
				&& (!(isCalculated()) || this instanceof VisualTotalsFunDef.VisualTotalMember
						|| getDataMember() != null)) {
			// 当它是根成员时进入这个条件语句
			RolapHierarchy hierarchy = (RolapHierarchy) getHierarchy();
			RolapDimension dimension = (RolapDimension) hierarchy.getDimension();
			RolapLevel level = (RolapLevel) getLevel();
			// In a measures dimension whose hierarchy shares the dimension's name, the member is
			// qualified directly by the dimension.
			if (dimension.getDimensionType() != null
					&& dimension.getDimensionType().equals(Dimension.DimensionType.MeasuresDimension)
					&& hierarchy.getName().equals(dimension.getName())) {
				uniqueName = Util.makeFqName(dimension, name);
			} else {
				// When the member name equals the level name the level is inserted: member X on
				// level X gives hierarchy, then level X, then X; otherwise the name follows the
				// hierarchy directly.
				if (name.equals(level.getName())) {
					uniqueName = Util.makeFqName(Util.makeFqName(hierarchy
							.getUniqueName(), level.getName()), name);
				} else {
					uniqueName = Util.makeFqName(hierarchy, name);
				}
			}
		} else {
			uniqueName = Util.makeFqName(this.parentMember, name);
		}
	}

	protected static String keyToString(Object key, Level level) {
		String name;
		// Both null and the SQL null value map to the MDX null literal.
		if (key == null || RolapUtil.sqlNullValue.equals(key)) {
			name = RolapUtil.mdxNullLiteral();
		} else if (key instanceof Id.NameSegment) {
			name = ((Id.NameSegment) key).name;
		} else if (key instanceof Number) {
			// Numbers go through the shared default number format.
			name = CommonFormatUtils.DEFAULT_NUMBER_FORMAT.format(key);
		} else if (key instanceof Date) {
			RolapDimension dimension = (RolapDimension) level.getDimension();
			NumberFormat format = dimension.getDateFormat();
			// A date format set on the dimension takes priority; without one, the date-time flag
			// picks between the date-and-time pattern and the date-only pattern.
			if (format != null) {
				name = format.format(key);
			} else {
				if (dimension.isDateTimeType()) {
					name = DateFormatUtils.format((Date) key,
							"yyyy-MM-dd HH:mm:ss");
				} else {
					name = DateFormatUtils.format((Date) key, "yyyy-MM-dd");
				}
			}
		} else {
			name = key.toString();
		}
		return name;
	}

}
