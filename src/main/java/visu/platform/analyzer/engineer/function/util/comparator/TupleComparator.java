/*
 * Abstract base for comparators over member tuples; it stores the tuple length given at
 * construction for subclasses to use.
 */
package visu.platform.analyzer.engineer.function.util.comparator;

import java.util.Comparator;
import java.util.List;

import visu.platform.analyzer.engineer.base.Member;

/**
 * 代表集合的比较，这个集合由多维数据集中元组的成员决定。
 */
public abstract class TupleComparator implements Comparator<List<Member>> {
    final int arity;

    TupleComparator(final int arity) {
        this.arity = arity;
    }
}
