package visu.platform.analyzer.engineer.base.calc;

import java.util.List;

import visu.platform.analyzer.engineer.base.Member;

/**
 * A list of tuples, each a list of {@link #getArity()} members.
 */
public interface TupleList extends List<List<Member>>, TupleIterable {
	/** The member at column {@code slice} of tuple {@code index}. */
	Member get(int slice, int index);

	/** The members of one column, one per tuple. */
	List<Member> slice(int column);

	/** An empty mutable list of the same arity. */
	TupleList cloneList(int capacity);

	/**
	 * The shown implementations read only the first getArity() members.
	 */
	void addTuple(Member... members);

	/**
	 * Indices count tuples, from inclusive to exclusive. The result is backed by this list.
	 */
	TupleList subList(int fromIndex, int toIndex);
}
