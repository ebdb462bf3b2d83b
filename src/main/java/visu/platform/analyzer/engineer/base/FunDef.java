/*
 * Describes a function the engine knows: its name, syntax, signature, return and parameter
 * categories, and category group. Given a validator and argument expressions, createCall builds a
 * call expression. compileCall turns a resolved call into a Calc. providerFunReslover returns the
 * MultiResolvers that this definition supplies.
 */
package visu.platform.analyzer.engineer.base;

import java.util.List;

import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.exp.ResolvedFunCall;
import visu.platform.analyzer.engineer.function.FunCategory;
import visu.platform.analyzer.engineer.function.resolver.MultiResolver;

public interface FunDef {
    Syntax getSyntax();
    String getName();
    String getDescription();
    int getReturnCategory();
    FunCategory getFunCategory();
    int[] getParameterCategories();
    String getSignature();
    Calc compileCall(ResolvedFunCall call, ExpCompiler compiler);
    Exp createCall(Validator validator, Exp[] args);
    /**
     * Tells whether the function is meant to be displayed.
     */
    boolean isDisplay();

    List<MultiResolver> providerFunReslover();
}
