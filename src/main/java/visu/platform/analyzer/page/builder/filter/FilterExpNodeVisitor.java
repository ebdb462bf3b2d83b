/*
 * Builds a full MDX Filter(...) expression from a filter tree. generateMDX writes the Filter(
 * prefix and the level's members, then walks the tree. Every visit appends to the one shared
 * buffer, so text appears in traversal order, and AND and OR wrap each child in parentheses. Each
 * leaf visit writes a member expression of the node's level relative to the leaf level, then an In
 * set, a range or a regex match.
 */
package visu.platform.analyzer.page.builder.filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import visu.platform.analyzer.page.builder.MDXParseUtil;
import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.meta.filter.Member;
import visu.platform.analyzer.page.meta.filter.PredicateOpEnum;

/**
 * 直接访问过滤表达式节点，生成最终的MDX
 */
public class FilterExpNodeVisitor implements FilterVisitor {
	/**
	 * Appended to by generateMDX and by every visit, and not cleared between calls.
	 */
	StringBuffer buffer = new StringBuffer();
	QueryHierarchyLevel leafFilterLevel;
	Set<String> memberSet = new HashSet<String>();

	@Override
	public String generateMDX(QueryHierarchyLevel level, FilterExpNode node) {
		this.leafFilterLevel = level;
		// Result shape is Filter(<prefix><level>.Members,<condition>), where the prefix comes from
		// MDXParseUtil.getTokenAtExceed.
		buffer.append("Filter(");
		buffer.append(MDXParseUtil.getTokenAtExceed(leafFilterLevel.getName(), 0, 2));
		buffer.append(leafFilterLevel.getName());
		buffer.append(".Members");
		buffer.append(",");
		node.accept(this);
		buffer.append(")");
		return buffer.toString();
	}

	@Override
	public void visitFilterExpNodeAnd(FilterExpNodeAnd node) {
		// For example, A AND (B OR C) yields (a) AND ((b) OR (c)).
		buffer.append("(");
		node.getLeftChild().accept(this);
		buffer.append(")");
		buffer.append(" AND ");
		buffer.append("(");
		node.getRightChild().accept(this);
		buffer.append(")");
	}

	@Override
	public void visitFilterExpNodeOr(FilterExpNodeOr node) {
		buffer.append("(");
		node.getLeftChild().accept(this);
		buffer.append(")");
		buffer.append(" OR ");
		buffer.append("(");
		node.getRightChild().accept(this);
		buffer.append(")");
	}

	@Override
	public void visitFilterExpEqual(FilterExpNodeEqual node) {
		QueryHierarchyLevel filterLevel = node.getLevel();

		// 生成Member 过滤
		boolean isFirst = true;
		for (Member member : node.getMembers()) {
			if (isFirst) {
				// Date levels test their own CurrentMember; other levels use the member expression
				// relative to the leaf level.
				if (filterLevel.getDimension().isDateDim()) {
					buffer.append(filterLevel.getName());
					buffer.append(".CurrentMember");
				} else {
					buffer.append(MDXParseUtil.generateParentMemberFilter(filterLevel,leafFilterLevel,null));
				}
				
				// For example, two members f1 and f2 with isEqual false give <expr> Not In
				// {f1,f2}.
				if (!node.isEqual())
					buffer.append(" Not");
				buffer.append(" In {");
			} else
				buffer.append(",");

			buffer.append(resolveMember(node, member));

			isFirst = false;
		}

		// 没有成员时，生成恒假（In）或恒真（Not In）条件
		if (!isFirst) {
			buffer.append("}");
		} else {
			if (node.isEqual())
				buffer.append("1=0");
			else
				buffer.append("1=1");
		}
	}

	@Override
	public void visitFilterExpBetween(FilterExpNodeBetween node) {
		QueryHierarchyLevel filterLevel = node.getLevel();
		buffer.append(MDXParseUtil.generateParentMemberFilter(filterLevel,leafFilterLevel,null));
		// For example, operands f1 and f2 give <expr> In(f1 : f2), the MDX range from f1 to f2.
		buffer.append(" In(");

		buffer.append(resolveMember(node, node.getMembers().get(0)));
		buffer.append(" : ");
		buffer.append(resolveMember(node, node.getMembers().get(1)));

		buffer.append(")");
	}

	@Override
	public void visitFilterExpBefore(FilterExpNodeBefore node) {
		QueryHierarchyLevel filterLevel = node.getLevel();
		buffer.append(MDXParseUtil.generateParentMemberFilter(filterLevel,leafFilterLevel,null));
		buffer.append(" In(");
		// The lower bound is the level's first member, so Before f1 becomes <expr>
		// In(Head(<level>.Members, 1).Item(0) : f1), which includes f1.
		buffer.append("Head(");
		buffer.append(filterLevel.getName());
		buffer.append(".Members, 1).Item(0) : ");
		buffer.append(resolveMember(node, node.getMembers().get(0)));
		buffer.append(")");

	}

	@Override
	public void visitFilterExpAfter(FilterExpNodeAfter node) {
		QueryHierarchyLevel filterLevel = node.getLevel();
		buffer.append(MDXParseUtil.generateParentMemberFilter(filterLevel,leafFilterLevel,null));
		buffer.append(" In(");
		buffer.append(resolveMember(node, node.getMembers().get(0)));

		buffer.append(" : ");
		// The upper bound is the level's last member, taken with Tail, and the closing parenthesis
		// of In is written with it.
		buffer.append("Tail(");
		buffer.append(filterLevel.getName());
		buffer.append(".Members, 1).Item(0))");
	}

	/**
	 * Doubles each quote so the pattern can sit inside the double-quoted Matches string.
	 */
	private String escapeMDXDoubleQuote(String literal) {
		// A double quote in " be represented as "". "Firm "No1"" -->
		// "Firm ""No1"""
		literal = literal.replace("\"", "\"\"");
		return literal;
	}

	@Override
	public void visitFilterExpContain(FilterExpNodeContain node) {
		QueryHierarchyLevel filterLevel = node.getLevel();
		buffer.append(MDXParseUtil.generateParentMemberFilter(filterLevel,leafFilterLevel,null));
		buffer.append(".Name");

		if (!node.isContain())
			buffer.append(" Not");

		// (?i) makes the regex match case-insensitive.
		buffer.append(" Matches (\"(?i)");

		boolean isFirst = true;
		for (String exp : node.getContainsExpression()) {
			if (!isFirst)
				buffer.append("|");
			isFirst = false;

			// The leading .* is added only for CONTAIN, END_WITH and their NOT forms. BEGIN_WITH
			// gets none, so its match must start at the beginning of the name.
			if (node.getContainOper() == PredicateOpEnum.CONTAIN || node.getContainOper() == PredicateOpEnum.END_WITH
					|| node.getContainOper() == PredicateOpEnum.NOT_CONTAIN
					|| node.getContainOper() == PredicateOpEnum.NOT_END_WITH)
				buffer.append(".*");

			// Pattern.quote wraps the text in \Q...\E so regex characters match literally. For
			// example, CONTAIN a.b gives (?i).*\Qa.b\E.*
			buffer.append(escapeMDXDoubleQuote(Pattern.quote(exp)));

			if (node.getContainOper() == PredicateOpEnum.CONTAIN || node.getContainOper() == PredicateOpEnum.BEGIN_WITH
					|| node.getContainOper() == PredicateOpEnum.NOT_CONTAIN
					|| node.getContainOper() == PredicateOpEnum.NOT_BEGIN_WITH)
				buffer.append(".*");
		}
		buffer.append("\")");
	}

	@Override
	public void visitFilterExpTimeRange(FilterExpNodeTimeRange filterExpNodeTimeRange) {
		QueryHierarchyLevel filterLevel = filterExpNodeTimeRange.getLevel();
		// Output is dateBetween (<expr> ,"<dateExpr>"  ,<includeNullValue> ), with the date text
		// inserted unchanged.
		buffer.append(" dateBetween ");
		buffer.append("(");
		buffer.append(MDXParseUtil.generateParentMemberFilter(filterLevel, leafFilterLevel, null));
		buffer.append(" ,\"");
		buffer.append(filterExpNodeTimeRange.getDateExpr());
		buffer.append("\"  ");
		buffer.append(",");
		buffer.append(filterExpNodeTimeRange.includeNullValue);
		buffer.append(" ) ");
	}

	/**
	 * Returns the member's formula, or empty text when it has none, so nothing is written for that
	 * member.
	 */
	private String resolveMember(FilterExpNodeEqual node, Member member) {
		if (member.getFormula() != null)
			return member.getFormula();
		return "";
	}

	@Override
	public List<String> getMembers() {
		// Returns a copy, so callers can't change memberSet through it.
		return new ArrayList<String>(memberSet);
	}

}
