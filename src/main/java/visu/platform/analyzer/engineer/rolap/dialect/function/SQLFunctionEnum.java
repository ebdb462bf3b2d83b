/*
 * Lists the function identifiers known to the dialect layer. The comments group them into infix
 * operators, prefix operators, aggregations and case-style logic, followed by an uncommented run
 * of scalar, string and date functions. It declares no fields or methods.
 */
package visu.platform.analyzer.engineer.rolap.dialect.function;

public enum SQLFunctionEnum {
	/* infix function */
	PLUS_Infix, SUB_Infix, MUL_Infix, DIV_Infix, EQUAL_INFIX, GREATER_INFIX, GREATER_EQUAL_INFIX, LESS_INFIX, LESS_EQUAL_INFIX, NOT_EQUAL_INFIX, AND_INFIX, OR_INFIX, XOR_INFIX, CONCAT_INFIX,

	/* prefix function */
	PLUS_Prefix, SUB_Prefix, MUL_Prefix, DIV_Prefix, PARENTHESIS, NOT_PERIFX,

	/* aggregation function */
	SUM, AVG, MAX, MIN, MEDIAN, COUNT, DISCOUNT,

	/* case when 类 */
	CASE_LOGIC, IF_LOGIC, IIF_LOGIC, ISEMPTY, UID,

	
	/**
	 * Declaration order fixes each constant's ordinal, so inserting a constant shifts ordinal()
	 * for every constant that follows.
	 */
	ATAN,LOWER,LCASE,COS,NVL2,ROUND,TANH,ABS,SUBSTRING,POWER,SUBSTR,COALESCE,COSH,RPAD,MOD,SOUNDEX,LPAD,SINH,TRUNC,TO_CHAR,LOG,
	INSTR,SGN,EXP,MONTHS_BETWEEN,STR,FLOOR,SYSDATE,CURRENT_DATE,STDDEV,INT,FLOAT,TAN,CHR,LN,ASIN,INSTRB,LAST_DAY,INITCAP,CEIL,ADD_MONTHS,
	ASCII,UPPER,ROWNUM,NVL,ATAN2,NEXT_DAY,LTRIM,LENGTH,LOCATE,ACOS,RTRIM,SQRT,CURRENT_TIME,BIT_LENGTH,VARIANCE,SUBSTRB,CURRENT_TIMESTAMP,REPLACE,
	SIN,SYSTIMESTAMP,TRANSLATE,TO_DATE,USER,ROWID ,DATEDIFF,DATEADD,
	
	NOW,TODAY,DATE,DATETIME,YEAR,QUARTER,MONTH,DAY,HOUR,MINUTE,SECOND,DATESERIAL
	
	;

}
