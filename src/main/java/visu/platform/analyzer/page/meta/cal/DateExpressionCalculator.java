package visu.platform.analyzer.page.meta.cal;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.ValueEvaluator;
import visu.platform.support.ParseDateExpression;

/**
 * A date expression (such as a relative period) that evaluates to its inclusive date range,
 * {start, end}.
 */
@SerializableClass
public class DateExpressionCalculator extends GeneraicCalculator {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private; the no-argument constructor leaves it null.
	 */
	String expr;

	public DateExpressionCalculator() {
	}

	public DateExpressionCalculator(String expr) {
		this.expr = expr;
	}

	@Override
	public ValueEvaluatorType getValueEvaluatorType() {
		return ValueEvaluatorType.Expression;
	}

	@Override
	public Object evaluator(ValueEvaluator evaluator) {
		// The passed evaluator is ignored. The expression is parsed anew on every call and nothing
		// is cached.
		return ParseDateExpression.parseExpression(expr);
	}

	@Override
	public Object evaluator() {
		// The cast picks the one-argument overload.
		return evaluator((ValueEvaluator) null);
	}
}
