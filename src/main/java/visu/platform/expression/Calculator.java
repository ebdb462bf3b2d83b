package visu.platform.expression;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.SimpleEvaluationContext;

/**
 * Evaluates calculated-column expressions with Spring's expression language: arithmetic, comparisons,
 * and/or/not, "?:" and string concatenation. Variables are read from the map, as
 * {@code #root['name']} (the standard form ParameterParse writes). No types, constructors or methods
 * can be reached.
 */
public class Calculator {

	private static final SpelExpressionParser PARSER = new SpelExpressionParser();

	private static final Map<String, Expression> PARSED = new ConcurrentHashMap<String, Expression>();

	/**
	 * Read-only data binding: map entries can be read but not assigned, and no types, constructors
	 * or beans are reachable.
	 */
	private static final EvaluationContext CONTEXT = SimpleEvaluationContext.forReadOnlyDataBinding().build();

	public static Object evalExpression(String expression, Map<String, Object> variables) {
		// Each distinct expression text is parsed once and reused. The map gains one entry per new
		// text.
		Expression parsed = PARSED.computeIfAbsent(expression, PARSER::parseExpression);
		// The variables map is the root object, so a name missing from it reads as null.
		return parsed.getValue(CONTEXT, variables);
	}
}
