package visu.platform.support;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import visu.platform.base.support.CacheOperUtils;

/**
 * Parameters of calculated-column expressions. A parameter is written {@code ${name}}; a column of the
 * same row is {@code this.col} or {@code this_col}, with or without {@code ${}}. The standard form that
 * Calculator evaluates reads each one from its context map: {@code #root['this_col']} for a column,
 * {@code #root['name']} for any other parameter.
 */
public class ParameterParse {

	/**
	 * Group 1 is the name inside ${}, without surrounding spaces. The second alternative, a bare
	 * this.col or this_col, has no group 1.
	 */
	private static final Pattern PARAMETER = Pattern.compile("\\$\\{\\s*([^}]+?)\\s*\\}|\\bthis[._][\\p{L}\\p{N}_]+");

	/** The names of the parameters in the expression, in order of appearance, e.g. "this.price", "today". */
	public static Set<String> parseParameters(String expression) {
		Set<String> names = new LinkedHashSet<String>();
		if (expression != null) {
			Matcher m = PARAMETER.matcher(expression);
			while (m.find()) {
				// The set drops repeats and keeps the order of first appearance.
				names.add(m.group(1) != null ? m.group(1) : m.group());
			}
		}
		return names;
	}

	/** Rewrites the given parameters of the expression into the standard form. */
	public static String replaceParameterToStandard(String expression, Set<String> parameters) {
		if (expression == null || parameters == null || parameters.isEmpty()) {
			return expression;
		}
		Matcher m = PARAMETER.matcher(expression);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1) != null ? m.group(1) : m.group();
			// quoteReplacement keeps $ and \ in the text literal. Parameters that are not listed
			// are written back as found.
			m.appendReplacement(sb, Matcher.quoteReplacement(parameters.contains(name) ? toStandard(name) : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** True when the name is no column reference, the expression reads it and it is a known system parameter. */
	public static boolean isSystemParameter(String name, String expression) {
		if (name == null || name.startsWith("this.") || name.startsWith("this_")) {
			return false;
		}
		// The expression must already be in the standard form for this to find the name.
		return expression != null && expression.contains(toStandard(name))
				&& CacheOperUtils.getVSParameterByName(name) != null;
	}

	private static String toStandard(String name) {
		String key = name.startsWith("this.") ? "this_" + name.substring(5) : name;
		// this.price becomes #root['this_price']. A quote is doubled, so o'k gives #root['o''k'].
		return "#root['" + key.replace("'", "''") + "']";
	}
}
