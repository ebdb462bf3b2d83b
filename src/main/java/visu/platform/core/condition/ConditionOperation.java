package visu.platform.core.condition;

import java.util.HashMap;
import java.util.Map;

/**
 * Codes of filter operators: 0 =, 1 !=, 2 >, 3 >=, 4 <, 5 <=, 6 starts with, 7 not starts with,
 * 8 ends with, 9 not ends with, 10 contains, 11 not contains, 12 in, 13 not in, 14 is null,
 * 15 not blank. An operator is given by its label (OperatorEnum, PredicateOpEnum), its symbol or
 * its English words, in any case.
 */
public class ConditionOperation {

	private static final Map<String, Integer> CODES = new HashMap<String, Integer>();

	static {
		// A row's index is its code, so inserting or reordering rows shifts every later code.
		String[][] names = { { "等于", "=", "==", "equal", "eq" }, { "不等于", "!=", "<>", "not equal", "ne" },
				{ "大于", ">", "greater than", "gt" }, { "大于等于", ">=", "greater than equal", "ge" },
				{ "小于", "<", "less than", "lt" }, { "小于等于", "<=", "less than equal", "le" },
				{ "起始于", "begin with", "starts with" }, { "不起始于", "not begin with", "not begins with", "not starts with" },
				{ "结束于", "end with", "ends with" }, { "不结束于", "not end with", "not ends with" },
				{ "包含", "contain", "contains", "like" }, { "不包含", "not contain", "not contains", "not like" },
				{ "在...里面", "in" }, { "不在...里面", "not in" }, { "不空", "为空", "is null", "is empty" },
				{ "不为空", "is not null", "is not empty" } };
		// Keys must already be in normalized form (lower case, single spaces) or lookups never
		// reach them. A name repeated in a later row would overwrite the earlier code.
		for (int code = 0; code < names.length; code++) {
			for (String name : names[code]) {
				CODES.put(name, code);
			}
		}
	}

	/** The operator's code, or -1 when it is not known. */
	public static int getOperInteger(String oper) {
		if (oper == null) {
			return -1;
		}
		// "  Not_Equal " becomes "not equal", which gives code 1.
		Integer code = CODES.get(oper.trim().toLowerCase().replace('_', ' ').replaceAll("\\s+", " "));
		return code == null ? -1 : code;
	}
}
