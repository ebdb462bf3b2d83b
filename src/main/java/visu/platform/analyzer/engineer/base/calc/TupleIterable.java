package visu.platform.analyzer.engineer.base.calc;

import java.util.List;

import visu.platform.analyzer.engineer.base.Member;

/**
 * An iterable over tuples of a fixed arity.
 */
public interface TupleIterable extends Iterable<List<Member>> {
	/**
	 * Every tuple yielded holds exactly this many members.
	 */
	int getArity();
}
