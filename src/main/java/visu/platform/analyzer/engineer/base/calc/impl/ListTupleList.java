/*
 * Presents a flat member list as a list of fixed-arity tuples, where tuple i occupies positions
 * i*arity up to i*arity+arity-1. Reads, writes and sub-lists all work directly on the backing
 * list, so a change made through either view shows in the other.
 */
package visu.platform.analyzer.engineer.base.calc.impl;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.calc.TupleList;

/**
 * A tuple list backed by a flat member list, tuple after tuple ({@code a0,b0,a1,b1,...}).
 */
public class ListTupleList extends AbstractList<List<Member>> implements TupleList {
	private final int arity;
	private final List<Member> list;

	/**
	 * An arity below 1 is rejected, since the size and index arithmetic divide and multiply by it.
	 */
	public ListTupleList(int arity, List<Member> list) {
		if (arity < 1) {
			throw new IllegalArgumentException("arity " + arity);
		}
		this.arity = arity;
		this.list = list;
	}

	public int getArity() {
		return arity;
	}

	/**
	 * The returned tuple is a view of the backing list. With arity 2 and members a0,b0,a1,b1,
	 * get(1) covers positions 2 to 3; an incomplete trailing tuple cannot be reached and raises an
	 * exception.
	 */
	public List<Member> get(int index) {
		int from = index * arity;
		if (index < 0 || from + arity > list.size()) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + size());
		}
		return list.subList(from, from + arity);
	}

	/**
	 * Column slice of tuple index sits at index*arity+slice: with arity 2, get(1, 2) reads
	 * position 5.
	 */
	public Member get(int slice, int index) {
		return list.get(index * arity + slice);
	}

	/**
	 * Integer division drops an incomplete trailing tuple: five members at arity 2 give a size of
	 * 2.
	 */
	public int size() {
		return list.size() / arity;
	}

	public List<Member> set(int index, List<Member> element) {
		// The old tuple is copied before overwriting, because get returns a view that would
		// otherwise show the new members.
		List<Member> old = new ArrayList<Member>(get(index));
		for (int i = 0; i < arity; i++) {
			list.set(index * arity + i, element.get(i));
		}
		return old;
	}

	public void add(int index, List<Member> element) {
		// Only the first arity members of the element are inserted; any extra members are ignored.
		list.addAll(index * arity, element.subList(0, arity));
	}

	public List<Member> remove(int index) {
		List<Member> old = new ArrayList<Member>(get(index));
		list.subList(index * arity, index * arity + arity).clear();
		return old;
	}

	public List<Member> slice(int column) {
		if (column < 0 || column >= arity) {
			throw new IndexOutOfBoundsException("column " + column);
		}
		List<Member> result = new ArrayList<Member>(size());
		for (int i = column; i < list.size(); i += arity) {
			result.add(list.get(i));
		}
		return result;
	}

	public TupleList cloneList(int capacity) {
		// A negative capacity sizes the new list like this one; otherwise capacity counts tuples,
		// so 3 tuples at arity 2 reserve room for 6 members.
		return new ListTupleList(arity, new ArrayList<Member>(capacity < 0 ? list.size() : capacity * arity));
	}

	public void addTuple(Member... members) {
		for (int i = 0; i < arity; i++) {
			list.add(members[i]);
		}
	}

	public TupleList subList(int fromIndex, int toIndex) {
		// The result shares the backing list: with arity 2, subList(1, 3) covers member positions
		// 2 to 5.
		return new ListTupleList(arity, list.subList(fromIndex * arity, toIndex * arity));
	}
}
