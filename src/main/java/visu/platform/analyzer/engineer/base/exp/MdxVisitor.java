package visu.platform.analyzer.engineer.base.exp;

import visu.platform.analyzer.engineer.base.Exp;

/**
 * Visits the nodes of an expression tree.
 */
public interface MdxVisitor {
	/**
	 * Called by each node's accept with the node itself; accept returns whatever this returns,
	 * unchanged.
	 */
	Object visit(Exp exp);
}
