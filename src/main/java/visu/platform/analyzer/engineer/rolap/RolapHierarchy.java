/*
 * Represents one hierarchy of a ROLAP dimension: its ordered levels, owning dimension, default
 * member, position in the cube and a lazily built null member. Setters that return this wire these
 * fields when the cube is assembled. Lookups try a name segment first as a level, then as a root
 * member through the reader, while key segments go straight to the last level. createMember picks
 * the member class from whether a formula is given and whether the level's dimension holds
 * measures.
 */
package visu.platform.analyzer.engineer.rolap;

import java.util.List;

import org.apache.log4j.Logger;

import visu.platform.analyzer.engineer.base.DataCubeReader;
import visu.platform.analyzer.engineer.base.Formula;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Id;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.MatchType;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.OlapElement;
import visu.platform.analyzer.engineer.base.OlapElementBase;
import visu.platform.analyzer.engineer.util.Util;

/**
 * A hierarchy with its levels, an optional 'all' member and a default
 * member.
 * <p>
 */
public class RolapHierarchy extends OlapElementBase implements Hierarchy {

	RolapDimension dimension;

	List<RolapLevel> levels;
	/**
	 * 默认的成员
	 */
	RolapMemberBase defaultMember;

	/**
	 * hierarchy在cube中的位置
	 */
	private int ordinal;

	private RolapNullMember nullMember;

	protected String name;

	protected String uniqueName;

	protected boolean hasAll;

	public String getUniqueName() {
		// The unique name is cached after the first call, so later changes to the name or
		// dimension do not alter it unless uniqueName(...) sets it again.
		if (uniqueName != null) {
			return uniqueName;
		}
		// A hierarchy named like its dimension gets only its quoted name (dimension Gender,
		// hierarchy Gender gives the quoted Gender); any other name is qualified by the
		// dimension's unique name.
		return uniqueName = ((getDimension().getName().equals(getName()) ? Util
				.quoteMdxIdentifier(name) : Util.makeFqName(getDimension()
				.getUniqueName(), getName())));
	}

	public RolapHierarchy getHierarchy() {
		return this;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	/**
	 * Returns the hierarchy's name.
	 * 
	 * @return Hierarchy name
	 */
	public String getName() {
		return name;
	}

	public RolapDimension getDimension() {
		return dimension;
	}

	/**
	 * 在层级中，查找名称，可能是全限定名称，可能是非全限定名称 它极可能是一个子层级名称，或者是一直成员的名称
	 * 
	 * @param dataCubeReader
	 * @param s
	 * @param matchType
	 * @return 找到的层级或成员
	 */
	public OlapElement lookupChild(DataCubeReader dataCubeReader,
			Id.Segment s, MatchType matchType) {
		OlapElement oe;
		if (s instanceof Id.NameSegment) {
			Id.NameSegment nameSegment = (Id.NameSegment) s;
			// Level names are tried before root members, so a level and a root member with the
			// same name resolve to the level.
			oe = Util.lookupHierarchyLevel(this, nameSegment.getName());
			if (oe == null) {
				oe = Util.lookupHierarchyRootMember(dataCubeReader, this,
						nameSegment, matchType);
			}
		} else {
			// Every segment that is not a name segment is treated as a key segment.
			Id.KeySegment keySegment = (Id.KeySegment) s;
			// Keys are resolved on the deepest level, the last in the list, so the level list must
			// be set and non-empty before this path is taken.
			oe = levels.get(levels.size() - 1).lookupChild(
					dataCubeReader, keySegment, matchType);
		}
		return oe;
	}

	public List<RolapLevel> getLevelList() {
		return levels;
	}

	public RolapMemberBase getDefaultMember() {
		return defaultMember;
	}

	public Member getNullMember() {
		// no need to synchronize if loading... just first one in wins!
		if (nullMember == null) {
			// The null member sits on a fresh level named (All) at depth 0 that points back to
			// this hierarchy, not on any level from the level list.
			RolapLevel nullLevel = new RolapLevel();
			nullLevel.hierarchy(this).name(RolapLevel.ALL_LEVEL_NAME)
					.depth(0).visible(true);
			nullMember = new RolapNullMember(nullLevel);
		}
		return nullMember;
	}

	public boolean hasAll() {
		return hasAll;
	}

	public RolapHierarchy dimension(RolapDimension dimension) {
		this.dimension = dimension;
		return this;
	}

	public RolapHierarchy levels(List<RolapLevel> levels) {
		this.levels = levels;
		return this;
	}

	public RolapHierarchy defaultMember(RolapMemberBase defaultMember) {
		this.defaultMember = defaultMember;
		return this;
	}

	public RolapHierarchy name(String name) {
		this.name = name;
		return this;
	}

	public RolapHierarchy uniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
		return this;
	}

	public RolapHierarchy hasAll(boolean hasAll) {
		this.hasAll = hasAll;
		return this;
	}

	public Member createMember(
			Member parent, Level level, String name, Formula formula) {
		// Without a formula a regular member is created; with one, a calculated measure when the
		// level's dimension reports isMeasures() and a calculated member otherwise. The casts
		// require a RolapMemberBase parent and a RolapLevel level.
		if (formula == null) {
			return new RolapMemberBase((RolapMemberBase) parent,
					(RolapLevel) level, name);
		} else {
			if (level.getDimension().isMeasures()) {
				return new RolapCalculatedMeasure((RolapMemberBase) parent,
						(RolapLevel) level, name, formula);
			} else {
				return new RolapCalculatedMember((RolapMemberBase) parent,
						(RolapLevel) level, name, formula);
			}
		}
	}

	/**
	 * Distinguishes calculated measures by type only; it adds no behavior to
	 * RolapCalculatedMember.
	 */
	protected static class RolapCalculatedMeasure extends
			RolapCalculatedMember {
		RolapCalculatedMeasure(
				Member parentMember, RolapLevel level, String name,
				Formula formula) {
			super(parentMember, level, name, formula);
		}
	}

	public int getOrdinalInCube() {
		return ordinal;
	}

	public RolapHierarchy ordinal(int ordinal) {
		this.ordinal = ordinal;
		return this;
	}

	public void print(StringBuffer sb) {
		// Writes an indented block with the hierarchy's unique name, then each level's own print
		// output in level-list order, then the closing brace.
		sb.append("    hierarchy name: [" + getUniqueName() + "] { \n");
		List<? extends Level> levelList = this.getLevelList();
		for (Level level : levelList) {
			level.print(sb);
		}
		sb.append("    } \n");
	}

	/**
	 * 空成员
	 * 
	 * 
	 */
	static class RolapNullMember extends RolapMember {
		/**
		 * Creates a RolapNullMember.
		 * 
		 * @param level
		 *            Level
		 */
		RolapNullMember(RolapLevel level) {
			// The null member has no parent, uses the MDX null literal as its name and the SQL
			// null value as its key, and is typed NULL.
			super(null, level, RolapUtil.mdxNullLiteral(),
					RolapUtil.sqlNullValue, Member.MemberType.NULL);
			assert level != null;
		}
	}
}
