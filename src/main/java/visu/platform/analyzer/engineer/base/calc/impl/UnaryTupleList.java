/*
 * Presents a plain member list as tuples of one member each, wrapping members in single-element
 * lists on read and unwrapping them on write; the backing list is shared with the caller.
 */
package visu.platform.analyzer.engineer.base.calc.impl;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.calc.TupleList;

/**
 * A tuple list of arity 1 backed by a list of members.
 */
public class UnaryTupleList extends AbstractList<List<Member>> implements TupleList {
	private final List<Member> list;

	public UnaryTupleList() {
		this(new ArrayList<Member>());
	}

	public UnaryTupleList(List<Member> list) {
		this.list = list;
	}

	public int getArity() {
		return 1;
	}

	public List<Member> get(int index) {
		// Each call builds a new immutable singleton list around the member.
		return Collections.singletonList(list.get(index));
	}

	public Member get(int slice, int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}

	public List<Member> set(int index, List<Member> element) {
		// Only the first member of the element is stored; the previous member is returned wrapped
		// as a tuple.
		return Collections.singletonList(list.set(index, element.get(0)));
	}

	public void add(int index, List<Member> element) {
		list.add(index, element.get(0));
	}

	public List<Member> remove(int index) {
		return Collections.singletonList(list.remove(index));
	}

	public List<Member> slice(int column) {
		if (column != 0) {
			throw new IndexOutOfBoundsException("column " + column);
		}
		// Returns the backing list itself, so changes made to the slice change this tuple list.
		return list;
	}

	public TupleList cloneList(int capacity) {
		// A negative capacity uses this list's size as the initial capacity.
		return new UnaryTupleList(new ArrayList<Member>(capacity < 0 ? list.size() : capacity));
	}

	public void addTuple(Member... members) {
		list.add(members[0]);
	}

	public TupleList subList(int fromIndex, int toIndex) {
		// The result is a view over the same backing members.
		return new UnaryTupleList(list.subList(fromIndex, toIndex));
	}
}
