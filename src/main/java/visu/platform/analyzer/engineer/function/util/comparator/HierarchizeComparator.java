/*
 * Orders members hierarchically by passing every comparison to FunUtil.compareHierarchically,
 * together with the post flag fixed at construction.
 */
package visu.platform.analyzer.engineer.function.util.comparator;

import java.util.Comparator;

import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.function.FunUtil;

/**
 * 按层级排序成员的比较机制
 * 
 */
public class HierarchizeComparator implements Comparator<Member> {
    private final boolean post;

    public HierarchizeComparator(final boolean post) {
        this.post = post;
    }

    public int compare(final Member m1, final Member m2) {
        return FunUtil.compareHierarchically(m1, m2, post);
    }
}
