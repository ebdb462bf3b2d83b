/*
 * Turns a filter tree made only of OR and In tests on one level into a plain MDX member set.
 * generateMDX stores the level and walks the tree through accept. Each visit either appends member
 * formulas to members or sets invalidVisitor. If invalidVisitor is set, generateMDX returns null
 * instead of a set.
 */
package visu.platform.analyzer.page.builder.filter;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.page.builder.MDXParseUtil;
import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.meta.filter.Member;

/**
 * 如果操作都是In 操作，收集成员值，准备放到MemberSet中，Generate一堆Member值时使用，可能Member很多，这时使用
 * level.Members这样的方式
 */
public class FilterEqualsVisitor implements FilterVisitor{
	
	/**
	 * Formulas in visit order, with duplicates kept.
	 */
	List<String> members = new ArrayList<String>();
	QueryHierarchyLevel leafFilterLevel;
	/**
	 * Set by any node that can't be written as a member list. Nothing resets it once it is true.
	 */
	boolean invalidVisitor = false;
	@Override
	public String generateMDX(QueryHierarchyLevel level, FilterExpNode node) {
		this.leafFilterLevel = level;
		node.accept(this);
		if (invalidVisitor)
			return null;
		if (members.isEmpty())
			return MDXParseUtil.buildEmptySet(level);
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");

		// 组成成员名称，需要显示全称
		boolean bFirst = true;
		// Above 1000 formulas the whole level is used instead of a list. For example, 1001
		// formulas give {<unique name>.members}, while two give {f1,f2}.
		if (members.size() > 1000) {
			String expr = level.getMonLevel().getUniqueName() + ".members";
			buffer.append(expr);
		} else {
			for (String formula : members) {
				if (!bFirst) {
					buffer.append(",");
				}
				buffer.append(formula);
				bFirst = false;
			}
		}
		buffer.append("}");
		return buffer.toString();
	}

	@Override
	public void visitFilterExpNodeAnd(FilterExpNodeAnd node) {
		invalidVisitor = true;
	}

	@Override
	public void visitFilterExpNodeOr(FilterExpNodeOr node) {
		// Both sides are visited even when the left one has already set invalidVisitor.
		node.getLeftChild().accept(this);
		node.getRightChild().accept(this);
	}

	@Override
	public void visitFilterExpEqual(FilterExpNodeEqual node) {
		// A Not In test can't be expressed as a positive member set.
		if (!node.isEqual()) {
			invalidVisitor = true;
			return;
		}
		// Token indices are compared, so a test on any level other than the one given to
		// generateMDX rejects the whole tree.
		if (node.getLevel().getTokenIndex() != leafFilterLevel.getTokenIndex()) {
			invalidVisitor = true;
			return;
		}

		for (Member member : node.getMembers()) {
			// A member without a formula can't be written. Formulas added before it stay in the
			// list, but the result is null anyway.
			if (member.getFormula() == null) {
				invalidVisitor = true;
				return;
			}
			members.add(member.getFormula());
		}
	}

	/**
	 * Between, Before and After extend FilterExpNodeEqual, but their own accept routes them here
	 * or to the two methods below, so ranges are rejected.
	 */
	@Override
	public void visitFilterExpBetween(FilterExpNodeBetween node) {
		invalidVisitor = true;
	}

	@Override
	public void visitFilterExpBefore(FilterExpNodeBefore node) {
		invalidVisitor = true;
	}

	@Override
	public void visitFilterExpAfter(FilterExpNodeAfter node) {
		invalidVisitor = true;
	}

	@Override
	public void visitFilterExpContain(FilterExpNodeContain node) {
		invalidVisitor = true;
	}

	@Override
	public List<String> getMembers() {
		return members;
	}

	@Override
	public void visitFilterExpTimeRange(FilterExpNodeTimeRange filterExpNodeTimeRange) {
		invalidVisitor = true;
	}
}
