package visu.platform.analyzer.page.builder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.page.builder.axis.QueryContext;
import visu.platform.analyzer.page.builder.axis.QueryDimension;
import visu.platform.analyzer.page.builder.axis.QueryFilter;
import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.builder.axis.QueryMember;
import visu.platform.analyzer.page.meta.filter.TopBottom;
import visu.platform.analyzer.page.meta.filter.TopBottomEnum;

public class MDXParseUtil {

	public static final String MDX_TEST = "MDX_TEST";

	public static String getTokensUpToIndex(final String member, final int tokenIndex) {
		return getTokensByIndex(member, tokenIndex, true);
	}

	public static String getTokenAtIndex(final String member, final int tokenIndex) {
		return getTokensByIndex(member, tokenIndex, false);
	}

	/**
	 * Appends the prefix and a "." only when the name has fewer than exceed "]"-separated parts;
	 * otherwise returns an empty string. Escaped "]]" pairs are counted here as separators.
	 */
	public static String getTokenAtExceed(final String member, final int tokenIndex, final int exceed) {
		int len = member.split("\\]").length; //$NON-NLS-1$
		if (exceed > len) {
			return getTokensUpToIndex(member, tokenIndex) + "."; //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Returns the text between the last "[" and the last "]", so "[Measures].[Sales]" gives
	 * "Sales". Throws when either bracket is absent.
	 */
	public static String getBaseToken(final String member) {
		return member.substring(member.lastIndexOf('[') + 1, member.lastIndexOf(']'));
	}

	/**
	 * Walks bracketed tokens of an MDX name such as "[A].[B].[C]"; a doubled "]]" is an escaped
	 * bracket inside a name and does not end a token. Token 0 is "[A]", token 1 is "[B]".
	 */
	private static String getTokensByIndex(final String member, final int tokenIndex, final boolean includeAll) {
		int length = member.length();
		int tokenCount = 0;
		int i = 0;
		int openBracketIndex = 0;
		l1: for (i = 0; i < length; i++) {

			if (member.charAt(i) == ']') {
				if (i + 1 < length && member.charAt(i + 1) == ']') {
					// skip escaped ']'
					i += 1;
				} else {
					// Stops on the closing bracket of the requested token, so the substring below
					// ends right after that "]". With includeAll the start stays at 0, giving
					// "[A].[B]" for index 1; otherwise the start moves to the token's own "[",
					// giving "[B]".
					if (tokenCount == tokenIndex) {
						break;
					}
					tokenCount++;
					// Skips the separator up to the next "["; if the string ends first, the outer
					// loop ends and the result runs to the end of the string.
					do {
						if (i + 1 >= length) {
							continue l1;
						}
						i++;
					} while (member.charAt(i) != '[');

					if (!includeAll) {
						openBracketIndex = i;
					}
				}
			}
		}
		// When no token matched the index, i equals the length here, so the end is clamped to
		// avoid reading past the string; the result is then everything from the start position.
		int len = i + 1 > member.length() ? member.length() : i + 1;
		return member.substring(openBracketIndex, len);
	}

	public static String stripBrackets(final String token) {
		if (token.length() == 0) {
			return token;
		}
		boolean hasOpenBracket = false;
		boolean hasCloseBracket = false;
		if (token.charAt(0) == '[') {
			hasOpenBracket = true;
		}
		if (token.charAt(token.length() - 1) == ']') {
			hasCloseBracket = true;
		}
		// Removes at most one leading "[" and one trailing "]", each independently; "[A" gives
		// "A". Inner brackets are kept.
		return token.substring(hasOpenBracket ? 1 : 0, hasCloseBracket ? token.length() - 1 : token.length());
	}

	public static String stripDisplayCalcMember(final String member) {
		if (member.contains("*DISPLAY_MEMBER")) { //$NON-NLS-1$
			// Cuts just before the "." that comes before the last "[", so "P.[*DISPLAY_MEMBER]"
			// becomes "P". This assumes the display suffix is the last token.
			return member.substring(0, member.lastIndexOf("[") - 1); //$NON-NLS-1$
		}
		return member;
	}

	public static String extractDimension(final String levelOrMemberMDX) {
		return getTokensUpToIndex(levelOrMemberMDX, 0);
	}

	public static String extractMemberName(final String member, final int tokenIndex) {
		if (member.contains("[MEASURE:")) { //$NON-NLS-1$
			return member;
		}

		String token = getTokenAtIndex(member, tokenIndex);
		token = stripBrackets(token);
		// Doubles double quotes so the name can be placed inside a double-quoted MDX string, as in
		// CalculatedChild("...").
		token = token.replace("\"", "\"\""); //$NON-NLS-1$ //$NON-NLS-2$

		return token;
	}

	public static GrandEnum extractSubtotalEnum(final String member) {
		assert (member.contains("*TOTAL_MEMBER")); //$NON-NLS-1$
		// Relies on the layout built by makeSubtotalMemberName, "*TOTAL_MEMBER" + "_SEL~" or
		// "_ALL~" + enum name. Both markers are five characters, so the first three letters of the
		// enum name are read whichever marker is present.
		int index = member.lastIndexOf("*TOTAL_MEMBER") + "*TOTAL_MEMBER".length(); //$NON-NLS-1$ //$NON-NLS-2$
		index += "_SEL~".length(); //$NON-NLS-1$
		String subtotal = member.substring(index, index + 3);
		GrandEnum subTotalEnum;
		if (subtotal.equalsIgnoreCase("Sum")) { //$NON-NLS-1$
			subTotalEnum = GrandEnum.Sum;
		} else if (subtotal.equalsIgnoreCase("AVG")) { //$NON-NLS-1$
			subTotalEnum = GrandEnum.Avg;
		} else if (subtotal.equals("CNT") || subtotal.equalsIgnoreCase("Cou")) { //$NON-NLS-1$ //$NON-NLS-2$
			subTotalEnum = GrandEnum.Count;
		} else if (subtotal.equalsIgnoreCase("MAX")) { //$NON-NLS-1$
			subTotalEnum = GrandEnum.Max;
		} else if (member.regionMatches(true, index, "DISCOUNT", 0, "DISCOUNT".length())) { //$NON-NLS-1$ //$NON-NLS-2$
			subTotalEnum = GrandEnum.DisCount;
		} else {
			subTotalEnum = GrandEnum.Min;
		}

		return subTotalEnum;
	}

	public static boolean extractTotalEnum(final String member) {
		assert (member.contains("*TOTAL_MEMBER")); //$NON-NLS-1$
		int index = member.lastIndexOf("*TOTAL_MEMBER") + "*TOTAL_MEMBER".length(); //$NON-NLS-1$ //$NON-NLS-2$
		// Returns false for the "_SEL~" (visual totals) form and true for anything else, including
		// "_ALL~". Throws when fewer than five characters follow the marker.
		String total = member.substring(index, index + "_SEL~".length()); //$NON-NLS-1$
		if (total.equals("_SEL~")) { //$NON-NLS-1$
			return false;
		}
		return true;
	}

	public static String convertToSubtotalKey(final String member) {
		int index = member.lastIndexOf("*TOTAL_MEMBER"); //$NON-NLS-1$
		if (index == -1) {
			return member;
		}

		index += "*TOTAL_MEMBER".length(); //$NON-NLS-1$
		String key = member.substring(0, index);
		// Removes the five-character "_SEL~"/"_ALL~" marker and the enum name that follows,
		// keeping the rest. For "P.[*TOTAL_MEMBER_SEL~Sum]" this gives "P.[*TOTAL_MEMBER]", which
		// matches makeContextMemberKey's output for the same parent.
		int end = index + "_SEL~".length(); //$NON-NLS-1$
		while (end < member.length() && Character.isLetter(member.charAt(end))) {
			end++;
		}
		key += member.substring(end);
		return key;
	}

	public static String makeBaseMembers(final QueryDimension dim) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("["); //$NON-NLS-1$
		buffer.append("*BASE_MEMBERS_"); //$NON-NLS-1$
		buffer.append(stripBrackets(dim.getName()));
		buffer.append("]"); //$NON-NLS-1$
		return buffer.toString();
	}

	public static String makeGeneratedMembers(final QueryDimension dim, final boolean useMetricCrossJoinedSet) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("["); //$NON-NLS-1$
		if (useMetricCrossJoinedSet) {
			buffer.append("*METRIC_MEMBERS_"); //$NON-NLS-1$
		} else {
			buffer.append("*NATIVE_MEMBERS_"); //$NON-NLS-1$
		}
		buffer.append(stripBrackets(dim.getName()));
		buffer.append("]"); //$NON-NLS-1$
		return buffer.toString();
	}

	static String makeSetFromMember(final String memberName) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{"); //$NON-NLS-1$
		buffer.append(memberName);
		buffer.append("}"); //$NON-NLS-1$
		return buffer.toString();
	}

	public static String escapeSingleQuotes(final String mdx) {
		return mdx == null ? null : mdx.replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String makeMeasureMember(final String formula, final boolean useNonVisualTotals, final GrandEnum subTotalEnum) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[Measures].["); //$NON-NLS-1$
		// The name takes the form "[Measures].[*<base>_SEL~<enum>]" or "_ALL~";
		// extractSubtotalEnum and convertToSubtotalKey depend on this exact marker length.
		buffer.append("*").append(getBaseToken(formula)); //$NON-NLS-1$

		if (!useNonVisualTotals) {
			buffer.append("_SEL~"); //$NON-NLS-1$
		} else {
			buffer.append("_ALL~"); //$NON-NLS-1$
		}

		buffer.append(subTotalEnum.toString());
		buffer.append("]"); //$NON-NLS-1$
		return buffer.toString();
	}

	public static String makeCalculatedMeasure(final QueryContext ctx) {
		StringBuffer name = new StringBuffer();
		name.append("[Measures]"); //$NON-NLS-1$
		name.append(".["); //$NON-NLS-1$
		name.append("*CALCULATED_MEASURE_"); //$NON-NLS-1$
		// Each call consumes the next value of the context counter, so two calls never return the
		// same name within one context.
		name.append(ctx.getNextCalcMeasureCounter());
		name.append("]"); //$NON-NLS-1$

		String calcMeasure = name.toString();
		return calcMeasure;
	}

	public static String makeTopBottomMeasure(final QueryContext ctx, final QueryFilter filter) {
		String measurePrefix;
		if (filter.getMetricTopBottom().getTopBottomEnum() == TopBottomEnum.TOP) {
			measurePrefix = "*TOP_"; //$NON-NLS-1$
		} else {
			measurePrefix = "*BOTTOM_"; //$NON-NLS-1$
		}
		String formula = filter.getMetricTopBottom().getFormula();
		StringBuffer buffer = new StringBuffer();
		buffer.append("[Measures].["); //$NON-NLS-1$
		buffer.append(measurePrefix).append(getBaseToken(formula));

		if (!filter.useMetricNonVisualTotal()) {
			buffer.append("_SEL~"); //$NON-NLS-1$
		} else {
			buffer.append("_ALL~"); //$NON-NLS-1$
		}

		// Unlike the TopBottom overload below, this one follows the filter's non-visual-total
		// flag; the other always writes "_SEL~".
		buffer.append(ctx.getSubtotalEnum(formula));
		buffer.append("]"); //$NON-NLS-1$
		return buffer.toString();
	}

	public static String makeTopBottomMeasure(final QueryContext ctx, final TopBottom topBottom) {
		String measurePrefix;
		if (topBottom.getTopBottomEnum() == TopBottomEnum.TOP) {
			measurePrefix = "*TOP_"; //$NON-NLS-1$
		} else {
			measurePrefix = "*BOTTOM_"; //$NON-NLS-1$
		}
		String formula = topBottom.getFormula();
		StringBuffer buffer = new StringBuffer();
		buffer.append("[Measures].["); //$NON-NLS-1$
		buffer.append(measurePrefix).append(getBaseToken(formula));

		buffer.append("_SEL~"); //$NON-NLS-1$

		buffer.append(ctx.getSubtotalEnum(formula));
		buffer.append("]"); //$NON-NLS-1$
		return buffer.toString();
	}

	public static String makeContextMember(final String parent, final boolean useNonVisualTotals, final GrandEnum subTotalEnum) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(parent);
		buffer.append("."); //$NON-NLS-1$
		buffer.append("["); //$NON-NLS-1$
		buffer.append(makeContextMemberName(useNonVisualTotals, subTotalEnum));
		buffer.append("]"); //$NON-NLS-1$
		return buffer.toString();
	}

	public static String makeSubtotalMember(final String parent, final boolean useNonVisualTotals, final GrandEnum subTotalEnum) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(parent);
		buffer.append("."); //$NON-NLS-1$
		buffer.append("["); //$NON-NLS-1$
		buffer.append(makeSubtotalMemberName(useNonVisualTotals, subTotalEnum));
		buffer.append("]"); //$NON-NLS-1$
		return buffer.toString();
	}

	public static String makeContextMemberName(final boolean useNonVisualTotals, final GrandEnum subTotalEnum) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("*CTX_MEMBER"); //$NON-NLS-1$
		if (!useNonVisualTotals) {
			buffer.append("_SEL~"); //$NON-NLS-1$
		} else {
			buffer.append("_ALL~"); //$NON-NLS-1$
		}

		buffer.append(subTotalEnum.toString());
		return buffer.toString();
	}

	public static String makeSubtotalMemberName(final boolean useNonVisualTotals, final GrandEnum subTotalEnum) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("*TOTAL_MEMBER"); //$NON-NLS-1$
		if (!useNonVisualTotals) {
			buffer.append("_SEL~"); //$NON-NLS-1$
		} else {
			buffer.append("_ALL~"); //$NON-NLS-1$
		}

		buffer.append(subTotalEnum.toString());
		return buffer.toString();
	}

	public static String makeContextMemberKey(final String parent) {
		String totalPrefix = "*TOTAL_MEMBER"; //$NON-NLS-1$
		StringBuffer buffer = new StringBuffer();
		buffer.append(parent);
		buffer.append("."); //$NON-NLS-1$
		buffer.append("["); //$NON-NLS-1$
		buffer.append(totalPrefix);
		buffer.append("]"); //$NON-NLS-1$
		return buffer.toString();
	}

	public static String makeDefaultMember(final String parent) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(parent);
		buffer.append("."); //$NON-NLS-1$
		buffer.append("["); //$NON-NLS-1$
		buffer.append("*DEFAULT_MEMBER"); //$NON-NLS-1$
		buffer.append("]"); //$NON-NLS-1$
		return buffer.toString();
	}

	/**
	 * Builds nested joins from right to left, so [a, b, c] gives CrossJoin(a,CrossJoin(b,c)). One
	 * set is returned as is, and an empty list gives "{}".
	 */
	public static String crossJoinSets(final List<String> sets, final boolean useNonEmptyCJ) {
		StringBuffer buffer = new StringBuffer();
		boolean first = true;
		for (int i = sets.size() - 1; i >= 0; i--) {
			if (first) {
				buffer.append(sets.get(i));
			} else {
				StringBuffer temp = new StringBuffer();
				if (useNonEmptyCJ) {
					temp.append("NonEmptyCrossJoin("); //$NON-NLS-1$
				} else {
					temp.append("CrossJoin("); //$NON-NLS-1$
				}
				temp.append(sets.get(i));
				temp.append(","); //$NON-NLS-1$
				temp.append(buffer);
				temp.append(")"); //$NON-NLS-1$
				buffer = temp;
			}
			first = false;
		}
		if (sets.size() == 0) {
			buffer.append("{}"); //$NON-NLS-1$
		}
		return buffer.toString();
	}

	public static String generateParentMemberFilterUsingChild(final QueryHierarchyLevel parentLevel, final QueryHierarchyLevel startLevel, final String childMember) {
		String parentMember = getTokensUpToIndex(childMember, parentLevel.getTokenIndex());
		return generateParentMemberFilter(parentLevel, startLevel, parentMember);
	}

	public static String generateParentMemberFilter(final QueryHierarchyLevel parentLevel, final QueryHierarchyLevel startLevel, final String parentMember) {
		StringBuffer buffer = new StringBuffer(getParentMebmer(parentLevel, startLevel));
		if (parentMember != null) {
			buffer.append(" IS "); //$NON-NLS-1$
			buffer.append(parentMember);
		}

		return buffer.toString();
	}

	public static String getParentMebmer(final QueryHierarchyLevel parentLevel, final QueryHierarchyLevel startLevel) {
		StringBuffer buffer = new StringBuffer();
		QueryDimension dim = parentLevel.getDimension();
		// At the same level the dimension's current member is the parent itself; otherwise
		// Ancestor climbs to the parent level. The dimension text comes from
		// QueryDimension.toString().
		if (startLevel.getTokenIndex() == parentLevel.getTokenIndex()) {
			buffer.append(dim);
			buffer.append(".CurrentMember"); //$NON-NLS-1$
		} else {
			buffer.append("Ancestor("); //$NON-NLS-1$
			buffer.append(dim);
			buffer.append(".CurrentMember"); //$NON-NLS-1$
			buffer.append(", "); //$NON-NLS-1$
			buffer.append(parentLevel.getName());
			buffer.append(")"); //$NON-NLS-1$
		}
		return buffer.toString();
	}

	public static String generateParentCalculatedChild(final QueryHierarchyLevel parentLevel, final QueryHierarchyLevel startLevel,
			final String childName) {
		StringBuffer buffer = new StringBuffer(getParentMebmer(parentLevel, startLevel));
		if (childName != null) {
			buffer.append(".CalculatedChild(\""); //$NON-NLS-1$
			buffer.append(childName);
			buffer.append("\")"); //$NON-NLS-1$
		}
		return buffer.toString();
	}

	/**
	 * Walks up one parent per level between startLevel and parentLevel. When the parent level is
	 * not above the start level, the member is returned unchanged.
	 */
	public static Member getParentMember(final QueryHierarchyLevel parentLevel, final QueryHierarchyLevel startLevel, Member member) {

		for (int currentIndex = startLevel.getTokenIndex(); currentIndex > parentLevel.getTokenIndex(); currentIndex--) {
			member = member.getParentMember();
		}
		return member;
	}

	public static String getParentCurrentMember(final QueryHierarchyLevel parentLevel) {
		StringBuffer buffer = new StringBuffer();
		QueryDimension dim = parentLevel.getDimension();
		if (dim.getLeafLevelByOrdinal() == parentLevel) {
			buffer.append(dim);
			buffer.append(".CurrentMember"); //$NON-NLS-1$
		} else {
			buffer.append("Ancestor("); //$NON-NLS-1$
			buffer.append(dim);
			buffer.append(".CurrentMember"); //$NON-NLS-1$
			buffer.append(", "); //$NON-NLS-1$
			buffer.append(parentLevel.getName());
			buffer.append(")"); //$NON-NLS-1$
		}
		return buffer.toString();
	}

	public static String makeDisplayMember(final String parent) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(parent);
		buffer.append("."); //$NON-NLS-1$
		buffer.append("["); //$NON-NLS-1$
		buffer.append("*DISPLAY_MEMBER"); //$NON-NLS-1$
		buffer.append("]"); //$NON-NLS-1$
		return buffer.toString();
	}

	public static String makeSlicerMember(final String parent) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(parent);
		buffer.append("."); //$NON-NLS-1$
		buffer.append("["); //$NON-NLS-1$
		buffer.append("*SLICER_MEMBER"); //$NON-NLS-1$
		buffer.append("]"); //$NON-NLS-1$
		return buffer.toString();
	}

	public static String makeCurrentMember(final QueryDimension dimension) {
		StringBuffer currentMember = new StringBuffer();
		currentMember.append(dimension.getName());
		currentMember.append(".CurrentMember"); //$NON-NLS-1$
		return currentMember.toString();
	}

	/**
	 * <pre>
	 * Generate 
	 * ( @NATIVE_CJ_SET, 
	 * 	 { (DIM1.CURRENTMEMBER, DIM2.CURRENTMEMBER) }  --- DIM2 is the unused dim
	 * )
	 * <pre>
	 * @param generateDims
	 * @return
	 */
	static String buildGeneratedSet(final QueryContext ctx, final List<QueryDimension> generateDims, final boolean includeDisplayCalcMember) {
		if (ctx.isUseMetricFilteredCrossJoinSet())
		return buildGeneratedSet("[*METRIC_CJ_SET]", generateDims, includeDisplayCalcMember); //$NON-NLS-1$
		return buildGeneratedSet("[*NATIVE_CJ_SET]", generateDims, includeDisplayCalcMember); //$NON-NLS-1$
	}
	
	/**
	 * With no dimensions the input set is returned untouched. Otherwise each tuple contains one
	 * entry per dimension, in list order, inside Generate(set, {(...)}).
	 */
	static String buildGeneratedSet(final String inputSet, final List<QueryDimension> generateDims, final boolean includeDisplayCalcMember) {
		if (generateDims.size() < 1) {
			return inputSet;
		}

		StringBuffer projectBuffer = new StringBuffer();
		projectBuffer.append("Generate("); //$NON-NLS-1$
		projectBuffer.append(inputSet);
		projectBuffer.append(", {("); //$NON-NLS-1$
		boolean isFirst = true;
		for (QueryDimension dimension : generateDims) {
			if (!isFirst) {
				projectBuffer.append(","); //$NON-NLS-1$
			}

			// When the leaf level is deeper than the lowest displayed level, the tuple uses the
			// ancestor at the displayed level, optionally its *DISPLAY_MEMBER calculated child,
			// instead of the leaf current member.
			if (dimension.getLeafLevelByOrdinal() != dimension.getLowestDisplayedLevelByOrdinal()) {
				
				if (!includeDisplayCalcMember) {
					// do not include DisplayCalcMember
					projectBuffer.append(generateParentCalculatedChild(dimension.getLowestDisplayedLevelByOrdinal(), dimension.getLeafLevelByOrdinal(), null));
				} else {
					// include DisplayCalcMember
					projectBuffer.append(generateParentCalculatedChild(dimension.getLowestDisplayedLevelByOrdinal(), dimension.getLeafLevelByOrdinal(), "*DISPLAY_MEMBER")); //$NON-NLS-1$
				}
			} else {
				projectBuffer.append(dimension.getCurrentMemberName());
			}
			isFirst = false;
		}
		projectBuffer.append(")})"); //$NON-NLS-1$

		return projectBuffer.toString();
	}

	/**
	 * Filter out the existsTupleDims members from the cross joined source set
	 * using an EXISTS function to create the filtered subtotal set. Only dims
	 * that are used and the context member are in the list of existsTupleDims.
	 * 
	 * An example of Exists for a 2 that uses 1 dim of a 2 dim report <code>
	 * Exist 
		 * ( @NATIVE_CJ_SET, 
		 *   { (DIM1.CURRENTMEMBER, DIM1.*TOTAL_MEMBER_AVG_) }  --- DIM2 is the unused dim  
		 * )
	 * </code>
	 * 
	 * @param existsSourceSet
	 * @param existsTupleDims
	 * @param subtotalMember
	 * @return
	 */
	static String buildExists(final String existsSourceSet, final List<QueryDimension> existsTupleDims, final QueryMember subtotalMember) {
		// With no dimensions and no subtotal member, Exists would receive an empty tuple, so the
		// source set is returned as is.
		if (existsTupleDims.isEmpty() && subtotalMember == null) {
			return existsSourceSet;
		}

		List<String> currentMemberList = buildCurrentMemberList(existsTupleDims, subtotalMember);
		return "Exists(" + existsSourceSet + ", " + buildTupleSet(currentMemberList) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Wraps the source set in an Exists function over a single tuple built
	 * from the given member names.
	 */
	static String buildExists(final String existsSourceSet, final List<String> existsMembers) {
		if (existsMembers.isEmpty()) {
			return existsSourceSet;
		}

		return "Exists(" + existsSourceSet + ", " + buildTupleSet(existsMembers) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	static String buildExistsNoParentheses(final String existsSourceSet, final List<String> existsMembers) {
		if (existsMembers.isEmpty()) {
			return existsSourceSet;
		}

		return "Exists(" + existsSourceSet + ", " + buildTupleSetNoParenthesis(existsMembers) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * This function assumes the call already has an Exists function and just
	 * raps with the Exists function with a Generate to make the aggregated
	 * number of dimensions the same as the report/query.
	 * 
	 * An example of Generate for a 2 that uses 1 dim of a 2 dim report <code>
	 * Generate 
	 * ( Exists( @NATIVE_CJ_SET, 
	 *   		{ (DIM1.CURRENTMEMBER, DIM1.*TOTAL_MEMBER_AVG_) }  --- DIM2 is the unused dim	
	 * ),
	 * 	{ (DIM1.CURRENTMEMBER, DIM2.CURRENTMEMBER) }
	 * )
	 * <pre>
	 * @param generateSourceSet
	 * @param sourceSetDimCount
	 * @param generateTupleDims
	 * @return
	 */
	static String buildGenerate(final String generateSourceSet, final int sourceSetDimCount, final List<QueryDimension> generateTupleDims) {
		// A Generate is added only when the tuple width must change from the source set's
		// dimension count to the target list size.
		if (sourceSetDimCount == generateTupleDims.size()) {
			return generateSourceSet;
		}

		List<String> currentMemberList = buildCurrentMemberList(generateTupleDims, null);
		return "Generate(" + generateSourceSet + ", " + buildTupleSet(currentMemberList) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * This builds the proper set for set for the allMember of a dimension
	 * Depending on the aggType, the return value is either the all member,
	 * which is a single value of the set or it's all members in the leaf level
	 * of the dim.
	 * 
	 * 
	 * @param dim
	 * @param aggType
	 * @return
	 */
	static String buildAllMembersSet(final QueryDimension dim, final GrandEnum aggType) {
		String allMembersSet;
		// Sum and None use the single All member; other aggregations need every leaf member so
		// that the values can be combined one by one.
		if (aggType == GrandEnum.Sum || aggType == GrandEnum.None) {
			allMembersSet = makeSetFromMember(dim.getAllMemberName());
		} else {
			allMembersSet = dim.getLeafLevelByOrdinal().getName() + ".Members"; //$NON-NLS-1$
		}
		return allMembersSet;
	}

	/**
	 * Here is an example of what this might look like: <code>
	 * 
	 * Generate( Union(GENERATE (EXISTS(@CJ_SET, {([DATEDIM.YEAR_DESC].[] , ([LOCATIONDEMDIM.STATE_KEY].[], [PRODUCTDIM.PROD_LINE_DESC].[All Products])) 
	 * 						,							{([DATEDIM.YEAR_DESC].[] , ([LOCATIONDEMDIM.STATE_KEY].[], [PRODUCTDIM.PROD_LINE_DESC].currentMember)) 			
	 * 								
	 *  									
	 * 									, ([DATEDIM.YEAR_DESC].[] , ([LOCATIONDEMDIM.STATE_KEY].currentMember, [PRODUCTDIM.PROD_LINE_DESC].[All Products]) 
	 * 								
	 * 										, ([DATEDIM.YEAR_DESC].[] , ([LOCATIONDEMDIM.STATE_KEY].currentMember, [PRODUCTDIM.PROD_LINE_DESC].currentMember)	   						  											    
	 * 								   
	 * 								
	 * 						    , (LOCATIONDEMDIM.STATE_KEY].[], [PRODUCTDIM.PROD_LINE_DESC].currentMember)  
	 * 							, ([LOCATIONDEMDIM.STATE_KEY].currentMember, [PRODUCTDIM.PROD_LINE_DESC].currentMember)} )),
	 *                    {([CUSTOMERVISUALGORPDIM.REGION_GROUP_DESC].[], [LOCATIONDIM.REGION_DESC].[])
	 * 		  				)
	 * 						, [PRODUCTDIM.PROD_DESC].currentMember)} )) ,
	 * 				{([DATEDIM.YEAR_DESC].[] , ([LOCATIONDEMDIM.STATE_KEY].[], [PRODUCTDIM.PROD_LINE_DESC].[].[All Products],  [PRODUCTDIM.PROD_LINE_DESC].[] )
	 * 			   
	 * 			   (Filter( NonEmptyCrossJoin {.Members, .Members)}, .VALUE >= 400.000000) )
	 * 	 
	 *  	 </code>
	 * 
	 * @param ctx
	 * @param existsTupleDims
	 * @param subtotalMember
	 * @param generateTupleDims
	 * @param ignoreFilters
	 * @param aggType
	 * @return
	 */
	static String buildSubtotalSet(final QueryContext ctx, final List<QueryDimension> existsTupleDims, final QueryMember subtotalMember, final List<QueryDimension> generateTupleDims,
			final boolean ignoreFilters, final GrandEnum aggType) {

		// get the cross joined set for Exists
		String existsSourceSet = "[*NATIVE_CJ_SET]"; //$NON-NLS-1$
		if (ctx.isUseMetricFilteredCrossJoinSet()) {
			existsSourceSet = "[*METRIC_CJ_SET]"; //$NON-NLS-1$
		}
		String subtotalSet = null;

		if (ignoreFilters) {
			List<String> memberList = null;
			List<String> cjSets = new ArrayList<String>();

			// For Sum, or when there is no subtotal member, the subtotal member goes directly into
			// the tuple. Other aggregations instead expand the subtotal member to its descendants
			// at the lowest displayed level.
			if (subtotalMember == null || aggType == GrandEnum.Sum) {
				memberList = buildCurrentMemberList(existsTupleDims, subtotalMember);

				if (!memberList.isEmpty()) {
					cjSets.add(buildTupleSet(memberList));
				}
			} else {
				memberList = buildCurrentMemberList(existsTupleDims, null);
				if (!memberList.isEmpty()) {
					cjSets.add(buildTupleSet(memberList));
				}

				assert subtotalMember != null;
				cjSets.add(buildDescendantsSetForMember(ctx, subtotalMember));
			}

			// Dimensions already covered by the tuple and the subtotal slot come first in
			// generateTupleDims; each remaining position gets an all-members set. This depends on
			// matching order between the two lists.
			int subtotalDimPos = existsTupleDims.size();
			if (subtotalMember != null) {
				subtotalDimPos++;
			}

			// If generateTupleDims has fewer entries than the covered positions, nothing is added
			// here.
			for (; subtotalDimPos < generateTupleDims.size(); ++subtotalDimPos) {
				cjSets.add(buildAllMembersSet(generateTupleDims.get(subtotalDimPos), aggType));
			}

			subtotalSet = MDXParseUtil.crossJoinSets(cjSets, true);
		} else {
			subtotalSet = buildGenerate(buildExists(existsSourceSet, existsTupleDims, subtotalMember), ctx.getReportDimCount(), generateTupleDims);
		}

		return subtotalSet;
	}

	/**
	 * Gather all the current members for the DimensionLeaf members in mind. In
	 * addition, if parameter subtotalMember is not null, it's name should be
	 * added to the list of member name strings.
	 * 
	 * @param existsTupleDims
	 * @param subtotalMember
	 * @return
	 */
	static List<String> buildCurrentMemberList(final List<QueryDimension> existsTupleDims, final QueryMember subtotalMember) {
		List<String> memberList = new ArrayList<String>();
		for (QueryDimension dim : existsTupleDims) {
			memberList.add(dim.getCurrentMemberName());
		}

		if (subtotalMember != null) {
			memberList.add(subtotalMember.getName());
		}
		return memberList;
	}

	/**
	 * This builds a descendants set for the subtotal member. The dimension slot
	 * of the member creates a set from the member to the lowest displayed
	 * level.
	 */
	static String buildDescendantsSetForMember(final QueryContext ctx, final QueryMember subtotalMember) {
		QueryDimension dim = ctx.getDimension(subtotalMember.getDimension(), true);
		String lowestDisplayedLevel = dim.getLowestDisplayedLevelByOrdinal().getName();
		StringBuffer sb = new StringBuffer("Descendants("); //$NON-NLS-1$
		sb.append(subtotalMember.getName()).append(",").append(lowestDisplayedLevel).append(")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return sb.toString();
	}

	/**
	 * Build a tuple set using the member names from along with parentheses as
	 * required.
	 * 
	 * @param memberList
	 * @return
	 */
	static String buildTupleSet(final List<String> memberList) {
		StringBuffer tupleSet = new StringBuffer("{("); //$NON-NLS-1$
		boolean firstMember = true;
		for (String member : memberList) {
			if (firstMember) {
				firstMember = false;
			} else {
				tupleSet.append(", "); //$NON-NLS-1$
			}
			tupleSet.append(member);
		}

		tupleSet.append(")}"); //$NON-NLS-1$
		return tupleSet.toString();
	}

	public static String buildTupleSetNoParenthesis(final List<String> memberList) {
		StringBuffer tupleSet = new StringBuffer("{"); //$NON-NLS-1$
		boolean firstMember = true;
		for (String member : memberList) {
			if (firstMember) {
				firstMember = false;
			} else {
				tupleSet.append(", "); //$NON-NLS-1$
			}
			tupleSet.append(member);
		}

		tupleSet.append("}"); //$NON-NLS-1$
		return tupleSet.toString();
	}

	public static String buildEmptySet(final QueryHierarchyLevel level) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{"); //$NON-NLS-1$
		buffer.append(level.getName());
		buffer.append(".[*MISSING_MEMBER]}"); //$NON-NLS-1$
		return buffer.toString();
	}

	public static boolean isMeasureRef(final String formula) {
		if (formula.contains("[MEASURE:")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	public static boolean isCalculatedMeasure(final String formula) {
		if (formula.contains("*CALCULATED_MEASURE_")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	public static boolean isSubtotalMember(final String member) {
		return member.contains("*TOTAL_MEMBER"); //$NON-NLS-1$
	}

	public static boolean isSummaryMeasure(final String member) {
		return member.contains("*SUMMARY_MEASURE_"); //$NON-NLS-1$
	}

	public static String createMeasureId(final String id) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[MEASURE:"); //$NON-NLS-1$
		buffer.append(id);
		buffer.append("]"); //$NON-NLS-1$
		return buffer.toString();
	}

	/**
	 * 
	 * @param patterns
	 * @param target
	 * @return non-null if a pattern if found
	 */
	private static String checkPatternsExist(final String[] patterns, final String target) {
		String patternFound = null;
		for (String pattern : patterns) {
			if (target.indexOf(pattern) >= 0) {
				patternFound = pattern;
				break;
			}
		}
		return patternFound;
	}

	/**
	 * Counts the number of pattern found in the string target. The search may
	 * overlap. For example, counting the pattern "aa" in the target "aaaa"
	 * would return 3.
	 * 
	 * @param pattern
	 * @param target
	 * @return the number of pattern matches
	 */
	private static int countMatches(final String pattern, final String target) {
		int lastMatchIndex = target.indexOf(pattern);
		int count = 0;
		// Restarts one character after each hit, so matches may overlap.
		for (; lastMatchIndex >= 0; lastMatchIndex = target.indexOf(pattern, lastMatchIndex + 1)) {
			count++;
		}
		return count;
	}

	/**
	 * Performs the following checks of measureMdx:
	 * <ul>
	 * <li>Number of "[Measures]" matches * 2 == number of "[" matches
	 * <li>No MDX comment delimiters are present
	 * </ul>
	 * 
	 * @param measureMdx
	 * @return non-null if there is an invalid character found
	 */
	public static String prevalidateCalculatedMeasure(final String measureMdx) {
		String errorMsg = null;
		// Each "[Measures].[x]" reference contains two "[", so any other bracketed text makes the
		// counts differ and rejects the formula.
		if (2 * countMatches("[Measures]", measureMdx) != countMatches("[", measureMdx)) { //$NON-NLS-1$ //$NON-NLS-2$
			errorMsg = "Formula contains invalid measure references"; //$NON-NLS-1$
		} else {
			// Comment markers are rejected so that the rest of a generated statement cannot be
			// commented out.
			String[] mdxCommentDeliminators = { "--", "//", "/*", "*/" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			String patternFound = checkPatternsExist(mdxCommentDeliminators, measureMdx);
			if (patternFound != null) {
				errorMsg = "Formula contains invalid characters: " + patternFound; //$NON-NLS-1$
			}
		}

		return errorMsg;
	}

	/**
	 * Parse an expression for measures within []. This code will find measures
	 * such as: [Measures].[Quantity] + [Measures].[Revenue]
	 * 
	 * @param expression
	 * @return
	 */
	public static List<String> parseExpressionForMeasures(final String expression) {
		return parseExpressionForToken("[Measures].[", expression); //$NON-NLS-1$
	}

	/**
	 * Parse an expression for unique measures enclosed in []. Note that this
	 * will only find measures such as: [Measures].[Quantity], but not
	 * [QuantityMeasure]
	 * 
	 * @param expression
	 * @return
	 */
	public static Set<String> parseExpressionForUniqueMeasures(final String expression) {
		return new HashSet<String>(parseExpressionForToken("[Measures].[", expression)); //$NON-NLS-1$
	}

	public static List<String> parseExpressionForMeasureReferences(final String expression) {
		return parseExpressionForToken("[MEASURE:", expression); //$NON-NLS-1$
	}

	/**
	 * Collects each occurrence from the token through the next "]". A token with no closing "]"
	 * ends the search and is not collected. Duplicates are kept.
	 */
	private static List<String> parseExpressionForToken(final String token, final String expression) {
		int index = 0;
		List<String> result = new ArrayList<String>();
		while (true) {
			index = expression.indexOf(token, index);
			if (index == -1) {
				break;
			}
			int end = expression.indexOf("]", index + token.length()); //$NON-NLS-1$
			if (end == -1) {
				break;
			}
			String measure = expression.substring(index, end + 1);
			result.add(measure);
			// The search continues from the closing bracket, so it never re-reads the same
			// reference.
			index = end;
		}
		return result;
	}

	/**
	 * Get the current date; in MDX test mode a fixed date is used.
	 * 
	 * @return
	 */
	static Calendar getCurrentCalendar() {
		Calendar cal = Calendar.getInstance();
		// When the system property MDX_TEST has the value "MDX_TEST", the date is pinned so test
		// output does not change; the time of day is still the current one.
		if ("MDX_TEST".equals(System.getProperty(MDX_TEST))) { //$NON-NLS-1$
			cal.set(Calendar.YEAR, 1998);
			cal.set(Calendar.DAY_OF_YEAR, 168);
		}
		return cal;
	}

	public static String getAllMemberName(final Level level) {
		Member member = level.getHierarchy().getDefaultMember();
		// The hierarchy's default member is expected to be its All member; this is only checked
		// when assertions are enabled.
		assert (member.isAll());
		return member.getUniqueName();
	}

	public static String getLevelExprForUnqiueName(final String uniqueName) {
		if (uniqueName.indexOf(".") == -1) { //$NON-NLS-1$
			return uniqueName;
		}
		// Keeps only the text after the last "."; a dot inside a bracketed name also splits here.
		return uniqueName.substring(uniqueName.lastIndexOf(".") + 1); //$NON-NLS-1$
	}

	public static void main(final String[] args) {
		String test = "[MEASURE:1]+[MEASURE:2]+[Measures].[Sales]"; //$NON-NLS-1$
		List<String> sts = parseExpressionForMeasureReferences(test);

		System.out.println("sts" + sts.size() + " sts" + sts.get(0) + "  " + sts.get(1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String formula = "[CountryName].[Commercialbank]"; //$NON-NLS-1$

		if (!formula.contains(".")) { //$NON-NLS-1$
			formula = formula + "." + formula; //$NON-NLS-1$
		}
		System.out.println(formula);
		System.out.println("  " + getTokensByIndex("[所属事业部].[工程部].[PMO]", 2, true)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
