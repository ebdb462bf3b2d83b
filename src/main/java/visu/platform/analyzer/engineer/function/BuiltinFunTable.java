/*
 * Fills a function-table builder with the built-in functions: ExpressFunTable's resolvers, two
 * user-defined functions wrapped in UdfResolver, the MDX set, member and aggregate functions, and
 * the ordering and empty-handling keywords as reserved words. UdfResolver maps each UDF parameter
 * Type to a FunDefBase category once, when it is constructed. Its resolve method matches a call by
 * exact arity and by whether each argument can convert. It then returns a fresh FunDefBase whose
 * compileCall compiles the arguments and hands them to the UDF when the call is evaluated.
 */
package visu.platform.analyzer.engineer.function;

import java.util.List;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.base.Type;
import visu.platform.analyzer.engineer.base.Validator;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.calc.impl.AbstractExpressCalc;
import visu.platform.analyzer.engineer.base.exp.ResolvedFunCall;
import visu.platform.analyzer.engineer.base.type.BooleanType;
import visu.platform.analyzer.engineer.base.type.DateTimeType;
import visu.platform.analyzer.engineer.base.type.MemberType;
import visu.platform.analyzer.engineer.base.type.NumericType;
import visu.platform.analyzer.engineer.base.type.StringType;
import visu.platform.analyzer.engineer.function.aggregate.MdxAggregateFunctions;
import visu.platform.analyzer.engineer.function.resolver.Resolver;
import visu.platform.analyzer.engineer.function.resolver.ResolverBase;
import visu.platform.analyzer.engineer.function.set.MdxSetFunctions;
import visu.platform.analyzer.engineer.function.tuple.MdxMemberFunctions;
import visu.platform.analyzer.engineer.function.udf.DateBetweenUdf;
import visu.platform.analyzer.engineer.function.udf.OriginalValueFilterUdf;
import visu.platform.analyzer.engineer.function.udf.UserDefinedFunction;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionEnum;

/**
 * The built-in functions: those of ExpressFunTable, the user-defined functions and the MDX set,
 * member and aggregate functions.
 */
public class BuiltinFunTable extends FunTableImpl {
	protected BuiltinFunTable() {
	}

	@Override
	public void defineFunctions(FunTable.Builder builder) {
		// ExpressFunTable's resolvers are reused as they are, so every function known to
		// expressions is also defined here.
		for (Resolver resolver : ExpressFunTable.instance().getResolvers()) {
			builder.define(resolver);
		}
		for (UserDefinedFunction udf : new UserDefinedFunction[] { new DateBetweenUdf(),
				new OriginalValueFilterUdf() }) {
			builder.define(new UdfResolver(udf));
			// A UDF may report no reserved words as null; that case is skipped rather than
			// iterated.
			if (udf.getReservedWords() != null) {
				for (String word : udf.getReservedWords()) {
					builder.defineReserved(word);
				}
			}
		}
		// the MDX functions the report builders emit
		MdxSetFunctions.define(builder);
		MdxMemberFunctions.define(builder);
		MdxAggregateFunctions.define(builder);
		// Reserved so the parser does not read these ordering and Count flags as identifiers.
		for (String word : new String[] { "ASC", "DESC", "BASC", "BDESC", "INCLUDEEMPTY", "EXCLUDEEMPTY" }) {
			builder.defineReserved(word);
		}
	}

	/**
	 * Resolves a call of a user-defined function whose arguments convert to its parameter types.
	 */
	private static class UdfResolver extends ResolverBase {
		private final UserDefinedFunction udf;
		/**
		 * Category of each UDF parameter, index-aligned with getParameterTypes(); its length is
		 * also the arity resolve requires.
		 */
		private final int[] parameterCategories;

		UdfResolver(UserDefinedFunction udf) {
			super(udf.getName(), null, udf.getDescription(), udf.getSyntax());
			this.udf = udf;
			Type[] types = udf.getParameterTypes();
			parameterCategories = new int[types.length];
			for (int i = 0; i < types.length; i++) {
				parameterCategories[i] = category(types[i]);
			}
		}

		/**
		 * Tests run in order, so a type matching none of them falls back to VALUE, e.g. a plain
		 * ScalarType that is not a NumericType.
		 */
		private static int category(Type type) {
			return type instanceof MemberType ? FunDefBase.MEMBER
					: type instanceof BooleanType ? FunDefBase.LOGICAL
					: type instanceof NumericType ? FunDefBase.NUMERIC
					: type instanceof StringType ? FunDefBase.STRING
					: type instanceof DateTimeType ? FunDefBase.DATETIME : FunDefBase.VALUE;
		}

		@Override
		public String getSignature() {
			return FunDefBase.signature(getName(), getSyntax(), parameterCategories);
		}

		public FunDef resolve(Exp[] args, Validator validator, List<Resolver.Conversion> conversions) {
			// Arity must match exactly; null signals that this resolver does not fit the call
			// rather than raising an error.
			if (args.length != parameterCategories.length) {
				return null;
			}
			Type[] argTypes = new Type[args.length];
			for (int i = 0; i < args.length; i++) {
				// canConvert may add to conversions; the first argument that cannot convert
				// rejects the whole call.
				if (!validator.canConvert(i, args[i], parameterCategories[i], conversions)) {
					return null;
				}
				argTypes[i] = args[i].getType();
			}
			// The return type depends on the actual argument types, so each resolution builds a
			// new FunDef, and its return category comes from the same category mapping.
			final Type returnType = udf.getReturnType(argTypes);
			return new FunDefBase(getName(), getSignature(), getDescription(), getSyntax(), category(returnType),
					parameterCategories, getFunCategory()) {
				@Override
				public Exp createCall(Validator validator, Exp[] args) {
					// The call carries the type computed by the UDF rather than one derived from
					// the return category.
					return new ResolvedFunCall(this, args, returnType);
				}

				@Override
				public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
					final Calc[] calcs = new Calc[call.getArgCount()];
					final UserDefinedFunction.Argument[] arguments = new UserDefinedFunction.Argument[calcs.length];
					for (int i = 0; i < calcs.length; i++) {
						// Each argument wraps its compiled calc; all four evaluate methods
						// delegate to calc.evaluate, and the list and iterable forms only cast the
						// result.
						final Calc calc = calcs[i] = compiler.compile(call.getArg(i));
						arguments[i] = new UserDefinedFunction.Argument() {
							public Type getType() {
								return calc.getType();
							}

							public Object evaluateScalar(Evaluator evaluator) {
								return calc.evaluate(evaluator);
							}

							public Object evaluate(Evaluator evaluator) {
								return calc.evaluate(evaluator);
							}

							public List evaluateList(Evaluator evaluator) {
								return (List) calc.evaluate(evaluator);
							}

							public Iterable evaluateIterable(Evaluator evaluator) {
								return (Iterable) calc.evaluate(evaluator);
							}
						};
					}
					return new AbstractExpressCalc(call, calcs) {
						@Override
						public SQLFunctionEnum getSQLFunEnum() {
							// A UDF maps to no SQLFunctionEnum.
							return null;
						}

						@Override
						public Object evaluate(Evaluator evaluator) {
							// The UDF receives the argument wrappers, not values, so it decides
							// which arguments to evaluate and how often.
							return udf.execute(evaluator, arguments);
						}
					};
				}
			};
		}
	}
}
