/*
 * Lets one function name accept several flag signatures, each decoded like FunDefBase flags, with
 * the syntax of all of them taken from the first. resolve tries the signatures in array order,
 * undoing the conversion costs of any that fail, and hands the winning signature's categories, in
 * a dummy FunDef, to the subclass's createFunDef.
 */
package visu.platform.analyzer.engineer.function.resolver;

import java.util.List;

import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.base.Validator;
import visu.platform.analyzer.engineer.function.FunDefBase;

/**
 * Resolves against several flag signatures ("innn", "fnS", ...: syntax, return, arguments); the
 * first signature the arguments convert to wins.
 */
public abstract class MultiResolver extends ResolverBase {
	private final String[] signatures;

	protected MultiResolver(String name, String signature, String description, String[] signatures) {
		super(name, signature, description, FunDefBase.decodeSyntax(signatures[0]));
		this.signatures = signatures;
	}

	/**
	 * The flag signatures.
	 */
	public String[] getSignatures() {
		return signatures;
	}

	public FunDef resolve(Exp[] args, Validator validator, List<Resolver.Conversion> conversions) {
		// When an argument fails, the conversions this signature added are removed by truncating
		// the list back to mark, so only the winning signature's costs reach getDef. For example,
		// if signature "fnn" records cost 2 for the first argument and then rejects the second,
		// that cost-2 entry is dropped.
		outer:
		for (String flags : signatures) {
			int[] parameterTypes = FunDefBase.decodeParameterCategories(flags);
			if (parameterTypes.length != args.length) {
				continue;
			}
			int mark = conversions.size();
			for (int i = 0; i < args.length; i++) {
				if (!validator.canConvert(i, args[i], parameterTypes[i], conversions)) {
					conversions.subList(mark, conversions.size()).clear();
					continue outer;
				}
			}
			// The dummy carries the matched signature's return and parameter categories, together
			// with this resolver's name, text, syntax and category.
			FunDef dummy = new FunDefBase(getName(), getSignature(), getDescription(), getSyntax(),
					FunDefBase.decodeReturnCategory(flags), parameterTypes, getFunCategory());
			return createFunDef(args, dummy);
		}
		return null;
	}

	/** Argument k must be an expression when a signature takes a value there. */
	public boolean requiresExpression(int k) {
		for (String flags : signatures) {
			int[] parameterTypes = FunDefBase.decodeParameterCategories(flags);
			if (k < parameterTypes.length && FunDefBase.isScalar(parameterTypes[k])) {
				return true;
			}
		}
		return false;
	}

	protected abstract FunDef createFunDef(Exp[] args, FunDef dummyFunDef);
}
