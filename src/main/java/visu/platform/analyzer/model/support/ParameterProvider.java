package visu.platform.analyzer.model.support;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.ParameterMetaInfo;
import visu.platform.support.ParameterParse;

/**
 * Current values of the page parameters. A parameter is referenced as ${name}, as in calculated
 * columns (ParameterParse); column references (this.col) are no page parameters.
 */
public class ParameterProvider {

	private static final ParameterProvider INSTANCE = new ParameterProvider();

	/**
	 * "${ a }" captures "a", with the spaces trimmed. The reluctant match lets "${a}${b}" give two
	 * references.
	 */
	private static final Pattern REFERENCE = Pattern.compile("\\$\\{\\s*([^}]+?)\\s*\\}");

	/**
	 * Names are shared by every user of the instance, so a value set under a name replaces any
	 * earlier one.
	 */
	private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

	public static ParameterProvider getInstance() {
		return INSTANCE;
	}

	/** Whether a bracketed token such as "[${name}]" is a parameter reference. */
	public static boolean isParameter(String token) {
		// find, not matches, so any text that contains a reference counts.
		return token != null && REFERENCE.matcher(token).find();
	}

	public static boolean isIndexOfParameter(String expression) {
		return isParameter(expression);
	}

	/** Names of the page parameters the expression references. */
	public static Set<String> parseParameters(String expression) {
		Set<String> names = ParameterParse.parseParameters(expression);
		for (Iterator<String> it = names.iterator(); it.hasNext();) {
			String name = it.next();
			// Both the "this." and the "this_" forms are column references and are dropped.
			if (name.startsWith("this.") || name.startsWith("this_")) {
				it.remove();
			}
		}
		return names;
	}

	/** The date expression with each parameter replaced by its current value (a date as yyyy-MM-dd). */
	public static String processDateExpressParameter(String dateExpression) {
		if (dateExpression == null) {
			return null;
		}
		Matcher m = REFERENCE.matcher(dateExpression);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value = INSTANCE.values.get(m.group(1));
			// A parameter without a value stays as written, e.g. "${x}". SimpleDateFormat is not
			// thread-safe, hence a new one on each call.
			String text = value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) value)
					: value == null ? m.group() : String.valueOf(value);
			// quoteReplacement makes "$" and "\" in values literal.
			m.appendReplacement(sb, Matcher.quoteReplacement(text));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** The values keep their own types, so the given types are not needed. */
	public void addAll(Map<String, Object> paramValues, Map<String, DataTypeEnum> paramTypes) {
		if (paramValues != null) {
			for (Map.Entry<String, Object> entry : paramValues.entrySet()) {
				addParameterValue(entry.getKey(), entry.getValue(), null);
			}
		}
	}

	public void addParameterValue(String name, Object value, DataTypeEnum type) {
		// A ConcurrentHashMap holds no null values, so null removes the parameter.
		if (value == null) {
			values.remove(name);
		} else {
			values.put(name, value);
		}
	}

	public void removeParameter(String name) {
		values.remove(name);
	}

	/** Whether a data source declares the parameter. */
	public boolean isDataSourceParameter(String name) {
		return getDataSourceId(name) != null;
	}

	/** Id of the first data source declaring the parameter; null if none does. */
	public String getDataSourceId(String name) {
		// Sources come in the map's order, so when two declare the same name, which one is first
		// is not fixed.
		for (DataSource dataSource : ModelCacheManager.getInstance().getAllDataSource()) {
			if (dataSource.getParameterMetas() != null) {
				for (ParameterMetaInfo meta : dataSource.getParameterMetas()) {
					if (meta.getName() != null && meta.getName().equals(name)) {
						return dataSource.getId();
					}
				}
			}
		}
		return null;
	}
}
