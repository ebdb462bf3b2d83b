/*
 * Represents a parsed expression with a type and a category. A Validator validates it, an
 * MdxVisitor walks it, and an ExpCompiler compiles it into a Calc.
 */
package visu.platform.analyzer.engineer.base;

import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.exp.MdxVisitor;

public interface Exp {
    public Type getType();
    public int getCategory();
    public Exp accept(Validator validator);
    Exp clone();
    Object accept(MdxVisitor visitor);
    Calc accept(ExpCompiler compiler);
}
