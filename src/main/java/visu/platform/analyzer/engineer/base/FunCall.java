/*
 * Represents an expression that calls a function by name with indexed arguments and a syntax
 * style.
 */
package visu.platform.analyzer.engineer.base;

public interface FunCall extends Exp {
    Exp getArg(int index);
    Exp[] getArgs();
    int getArgCount();
    String getFunName();
    Syntax getSyntax();
}
