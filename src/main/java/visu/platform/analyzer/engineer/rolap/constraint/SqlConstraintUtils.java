package visu.platform.analyzer.engineer.rolap.constraint;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.rolap.RolapDataCube;
import visu.platform.analyzer.engineer.rolap.RolapLevel;
import visu.platform.analyzer.engineer.rolap.RolapMember;
import visu.platform.analyzer.engineer.rolap.predicate.ListColumnPredicate;
import visu.platform.analyzer.engineer.rolap.predicate.MemberColumnPredicate;
import visu.platform.analyzer.engineer.rolap.predicate.StarColumnPredicate;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;
import visu.platform.analyzer.engineer.rolap.util.PhyColumnUtils;

/**
 * Turns members of an evaluation context into WHERE clauses.
 */
public class SqlConstraintUtils {

	/**
	 * True when the context restricts nothing: no evaluator, or only all, measure, calculated or
	 * null members.
	 */
	public static boolean isDefaultConstraint(Evaluator evaluator) {
		// A null evaluator counts as default.
		return getConstrainingMembers(evaluator).isEmpty();
	}

	/**
	 * The context members that restrict rows, in context order.
	 */
	static List<RolapMember> getConstrainingMembers(Evaluator evaluator) {
		List<RolapMember> members = new ArrayList<RolapMember>();
		if (evaluator == null) {
			return members;
		}
		// Context order is kept, and the cache key of a context constraint depends on this order.
		for (Member member : evaluator.getMembers()) {
			if (member instanceof RolapMember && !member.isAll() && !member.isMeasure()
					&& !member.isCalculated() && !member.isNull()) {
				members.add((RolapMember) member);
			}
		}
		return members;
	}

	public static void addContextConstraint(SqlQuery sqlQuery, Evaluator evaluator) {
		for (RolapMember member : getConstrainingMembers(evaluator)) {
			addMemberConstraint(sqlQuery, null, member, false);
		}
	}

	/**
	 * Restricts the query to the member: its key and the keys of its non-all ancestors.
	 */
	public static void addMemberConstraint(SqlQuery sqlQuery, RolapDataCube cube, RolapMember member,
			boolean strict) {
		// Each non-all ancestor adds its own key predicate, so the member's key is qualified by
		// its parents' keys. The walk stops at the all level or at a non-Rolap member.
		for (Member m = member; m instanceof RolapMember && !m.isAll(); m = m.getParentMember()) {
			Column column = ((RolapLevel) m.getLevel()).getColumn();
			// Levels without a column add no predicate.
			if (column == null) {
				continue;
			}
			column.getTable().addTable(sqlQuery);
			PhyColumnUtils.addWherePredicate(column, new MemberColumnPredicate(column, (RolapMember) m), sqlQuery);
		}
	}

	/**
	 * Restricts the column to the keys of the members.
	 */
	public static void addMemberConstraint(SqlQuery sqlQuery, Column column, List<RolapMember> members,
			boolean strict) {
		List<StarColumnPredicate> predicates = new ArrayList<StarColumnPredicate>();
		for (RolapMember member : members) {
			predicates.add(new MemberColumnPredicate(column, member));
		}
		// The column's table joins the query before the predicate that refers to it.
		column.getTable().addTable(sqlQuery);
		PhyColumnUtils.addWherePredicate(column, new ListColumnPredicate(column, predicates), sqlQuery);
	}
}
