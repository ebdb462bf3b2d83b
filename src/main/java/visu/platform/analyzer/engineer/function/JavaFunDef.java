/*
 * Turns annotated public static Java methods into callable functions. scan finds the methods, and
 * the constructor derives the name, signature, description, category and parameter categories from
 * the annotations and Java types. compileCall builds a calc that evaluates each argument through a
 * typed calc, converts numbers to the parameter's Java type and invokes the method by reflection.
 * The numeric null marker 1.2345e-08 stands for null in both directions: a null-like argument
 * skips the call, and a numeric function's null result becomes the marker.
 */
package visu.platform.analyzer.engineer.function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.base.Syntax;
import visu.platform.analyzer.engineer.base.calc.BooleanCalc;
import visu.platform.analyzer.engineer.base.calc.DateTimeCalc;
import visu.platform.analyzer.engineer.base.calc.DoubleCalc;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.calc.StringCalc;
import visu.platform.analyzer.engineer.base.calc.impl.AbstractExpressCalc;
import visu.platform.analyzer.engineer.base.exp.ResolvedFunCall;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionEnum;

/**
 * A function implemented by a public static Java method annotated with FunctionName. A null
 * argument gives a null result; the SQL form is the SQLFunctionEnum of the upper-cased name.
 */
public class JavaFunDef extends FunDefBase {
	private final Method method;
	private final SQLFunctionEnum sqlFunEnum;

	private JavaFunDef(Method method) {
		// A missing Signature or Description annotation gives null, and a missing FunctionCategory
		// gives OTHER; the caller must ensure FunctionName is present.
		super(method.getAnnotation(FunctionName.class).value(),
				method.isAnnotationPresent(Signature.class) ? method.getAnnotation(Signature.class).value() : null,
				method.isAnnotationPresent(Description.class) ? method.getAnnotation(Description.class).value() : null,
				Syntax.Function, category(method.getReturnType()), categories(method.getParameterTypes()),
				method.isAnnotationPresent(FunctionCategory.class)
						? method.getAnnotation(FunctionCategory.class).value() : FunCategory.OTHER);
		this.method = method;
		SQLFunctionEnum e = null;
		// The loop does not stop at a match, but enum constant names are distinct, so at most one
		// matches; no match leaves the field null.
		for (SQLFunctionEnum v : SQLFunctionEnum.values()) {
			if (v.name().equals(getName().toUpperCase())) {
				e = v;
			}
		}
		this.sqlFunEnum = e;
	}

	/**
	 * The functions of a class's annotated public static methods, by name.
	 */
	public static List<FunDef> scan(Class<?> clazz) {
		Method[] methods = clazz.getDeclaredMethods();
		// getDeclaredMethods has no guaranteed order, so sorting by toString makes the resulting
		// function list the same from run to run.
		Arrays.sort(methods, new Comparator<Method>() {
			public int compare(Method m1, Method m2) {
				return m1.toString().compareTo(m2.toString());
			}
		});
		List<FunDef> list = new ArrayList<FunDef>();
		for (Method method : methods) {
			int modifiers = method.getModifiers();
			// Methods that are not public or not static are ignored even when annotated.
			if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)
					&& method.isAnnotationPresent(FunctionName.class)) {
				list.add(new JavaFunDef(method));
			}
		}
		return list;
	}

	private static int category(Class<?> c) {
		// Checked in order, so every Number subclass such as BigDecimal is NUMERIC, while the
		// char, float, short and byte primitives fall through to VALUE.
		if (c == double.class || c == int.class || c == long.class || Number.class.isAssignableFrom(c)) {
			return NUMERIC;
		}
		if (c == String.class) {
			return STRING;
		}
		if (c == boolean.class || c == Boolean.class) {
			return LOGICAL;
		}
		if (Date.class.isAssignableFrom(c)) {
			return DATETIME;
		}
		return VALUE;
	}

	private static int[] categories(Class<?>[] classes) {
		int[] categories = new int[classes.length];
		for (int i = 0; i < classes.length; i++) {
			categories[i] = category(classes[i]);
		}
		return categories;
	}

	/**
	 * The narrowing casts truncate toward zero, e.g. 2.9 passed to an int parameter becomes 2;
	 * BigInteger goes through BigDecimal and truncates the same way.
	 */
	private static Object toNumber(Class<?> c, double d) {
		if (c == int.class || c == Integer.class) {
			return Integer.valueOf((int) d);
		}
		if (c == long.class || c == Long.class) {
			return Long.valueOf((long) d);
		}
		if (c == Float.class) {
			return Float.valueOf((float) d);
		}
		if (c == Short.class) {
			return Short.valueOf((short) d);
		}
		if (c == Byte.class) {
			return Byte.valueOf((byte) d);
		}
		if (c == BigDecimal.class) {
			return BigDecimal.valueOf(d);
		}
		if (c == BigInteger.class) {
			return BigDecimal.valueOf(d).toBigInteger();
		}
		return Double.valueOf(d);
	}

	@Override
	public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
		// Each argument is compiled by its parameter's category, and evaluate recomputes the same
		// category to cast each calc back to the matching typed calc.
		final Class<?>[] types = method.getParameterTypes();
		final Calc[] calcs = new Calc[types.length];
		for (int i = 0; i < calcs.length; i++) {
			Exp arg = call.getArg(i);
			switch (category(types[i])) {
			case NUMERIC:
				calcs[i] = compiler.compileDouble(arg);
				break;
			case STRING:
				calcs[i] = compiler.compileString(arg);
				break;
			case LOGICAL:
				calcs[i] = compiler.compileBoolean(arg);
				break;
			case DATETIME:
				calcs[i] = compiler.compileDateTime(arg);
				break;
			default:
				// Any other parameter type gets a scalar calc, which is read through
				// evaluateExpress.
				calcs[i] = compiler.compileScalar(arg, true);
			}
		}
		// Decides whether a null result is reported as the numeric marker or as Java null.
		final boolean numeric = getReturnCategory() == NUMERIC;
		return new AbstractExpressCalc(call, calcs) {
			@Override
			public SQLFunctionEnum getSQLFunEnum() {
				return sqlFunEnum;
			}

			@Override
			public Object evaluate(Evaluator evaluator) {
				Object[] values = new Object[calcs.length];
				for (int i = 0; i < calcs.length; i++) {
					Object value;
					switch (category(types[i])) {
					case NUMERIC:
						double d = ((DoubleCalc) calcs[i]).evaluateDouble(evaluator);
						// The marker becomes null here, so the check below returns early instead
						// of passing 1.2345e-08 to the method.
						value = d == 1.2345e-08 ? null : toNumber(types[i], d);
						break;
					case STRING:
						value = ((StringCalc) calcs[i]).evaluateString(evaluator);
						break;
					case LOGICAL:
						value = ((BooleanCalc) calcs[i]).evaluateBoolean(evaluator);
						break;
					case DATETIME:
						value = ((DateTimeCalc) calcs[i]).evaluateDateTime(evaluator);
						break;
					default:
						value = evaluateExpress(calcs[i], evaluator);
					}
					// One null argument ends evaluation before invocation, e.g. a numeric function
					// with a null argument returns 1.2345e-08.
					if (FunUtil.isNull(value)) {
						return numeric ? 1.2345e-08 : null;
					}
					values[i] = value;
				}
				try {
					// A static method is invoked with a null target.
					Object result = method.invoke(null, values);
					return result == null && numeric ? 1.2345e-08 : result;
				} catch (InvocationTargetException e) {
					// Rethrows the method's own runtime exception unwrapped; checked causes are
					// wrapped in RuntimeException.
					Throwable cause = e.getCause();
					throw cause instanceof RuntimeException ? (RuntimeException) cause
							: new RuntimeException(cause);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		};
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface FunctionName {
		String value();
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface Signature {
		String value();
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface Description {
		String value();
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface FunctionCategory {
		FunCategory value();
	}
}
