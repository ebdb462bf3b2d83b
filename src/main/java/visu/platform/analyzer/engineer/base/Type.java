package visu.platform.analyzer.engineer.base;

/**
 * The type of an expression or calc.
 */
public interface Type {
}
