/*
 * Turns a tuple constraint into a list of member tuples by running one SQL query, and caches the
 * result per thread. readTuples and readMembers both look in the thread's constraint-keyed map
 * first. On a miss they call internalRead, which asks the constraint to build the query while it
 * fills a list of TupleData, loads the rows, and lets each TupleData consume its own block of
 * columns in order. The map only empties when remove is called, so a caller must call it once the
 * thread's work is done or the entries stay on that thread.
 */
package visu.platform.analyzer.engineer.rolap.sql;

import com.techstar.framework.components.cdmp.core.RowMetaAndData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.calc.TupleList;
import visu.platform.analyzer.engineer.base.calc.impl.ListTupleList;
import visu.platform.analyzer.engineer.base.calc.impl.UnaryTupleList;
import visu.platform.analyzer.engineer.function.FunUtil;
import visu.platform.analyzer.engineer.rolap.TupleReader;
import visu.platform.analyzer.engineer.rolap.constraint.TupleConstraint;

public class SqlTupleReader implements TupleReader {
    /**
     * One shared instance; the reader keeps no instance state, and all caching lives in the
     * thread-local map.
     */
    private static SqlTupleReader reader = new SqlTupleReader();
    /**
     * The cache map is created lazily per thread and lives until {@link #remove()} at the end of
     * the thread's query.
     */
    private static ThreadLocal<Map<TupleConstraint, TupleList>> threadLocal = new ThreadLocal<Map<TupleConstraint, TupleList>>() {
        @Override
        protected Map<TupleConstraint, TupleList> initialValue() {
            // Each thread gets its own empty map on its first get(), so concurrent queries never
            // see each other's cached tuples.
            return new HashMap<TupleConstraint, TupleList>();
        }
    };

    private SqlTupleReader() {
    }

    public static SqlTupleReader instance() {
        return reader;
    }

    /** Drops this thread's cached tuples. */
    public static void remove() {
        threadLocal.remove();
    }

    @Override
    public TupleList readTuples(TupleConstraint constraint) {
        // A hit returns the very same list object; the constraint's equals and hashCode decide
        // what counts as the same query.
        TupleList lists = threadLocal.get().get(constraint);
        if (lists != null) {
            return lists;
        }
        List<TupleData> tupleDatas = internalRead(constraint);
        List<Member> members = new ArrayList<Member>();
        List<Member> currentMembers = tupleDatas.get(0).currentMembers;
        // Position i takes member i of every TupleData, so each TupleData needs at least as many
        // members as the first; with A and B of three rows each, members become A0,B0,A1,B1,A2,B2
        // and tuple i is (Ai, Bi).
        int size = currentMembers.size();
        for (int i = 0; i < size; i++) {
            for (TupleData data : tupleDatas) {
                Member member = data.currentMembers.get(i);
                members.add(member);
            }
        }
        // Arity equals the number of TupleData: one gives a single-column list, more give tuples
        // of that width.
        TupleList tupleList = tupleDatas.size() == 1 ? new UnaryTupleList(members)
                : new ListTupleList(tupleDatas.size(), members);
        // 排序
        int enumTargetCount = getEnumTargetCount(tupleDatas);
        // Hierarchy ordering is applied only when at least one TupleData has an empty
        // sameDimensionLevels list, as counted by getEnumTargetCount.
        if (enumTargetCount > 0) {
            tupleList = FunUtil.hierarchizeTupleList(tupleList, false);
        }

        // Stored after sorting, so later hits get the already ordered list.
        threadLocal.get().put(constraint, tupleList);
        return tupleList;
    }

    private List<TupleData> internalRead(TupleConstraint constraint) {
        long startTime = System.currentTimeMillis();
        List<TupleData> dataList = new ArrayList<TupleData>();
        // genQuery fills dataList as it builds the query; its order must match the order of column
        // groups in the select, since the rows are split by consecutive offsets below.
        SqlQuery sqlQuery = constraint.genQuery(dataList);
        List<RowMetaAndData> list = DataBaseOperation.loadRowMetaAndDatas(sqlQuery);
        int start = 0;
        // The offset moves on by each TupleData's level count: with two and three levels, the
        // first reads columns 0 and 1 and the second columns 2 to 4.
        for (TupleData data : dataList) {
            start = data.fillData(list, start);
        }
        System.out.println("internalRead consume time:" + (System.currentTimeMillis() - startTime) + " ms ");
        return dataList;
    }

    @Override
    public TupleList readMembers(TupleConstraint constraint) {
        TupleList lists = threadLocal.get().get(constraint);
        if (lists != null) {
            System.out.println("load threadlocal cache..........");
            return lists;
        }
        // Shares the cache map with readTuples, so a constraint already read through either method
        // returns that earlier list here.
        List<TupleData> tupleDatas = internalRead(constraint);
        // Only the first TupleData's members are used, as a single-column list with no hierarchy
        // ordering.
        List<Member> currentMembers = tupleDatas.get(0).currentMembers;
        UnaryTupleList tupleList = new UnaryTupleList(currentMembers);
        threadLocal.get().put(constraint, tupleList);
        return tupleList;
    }

    public int getEnumTargetCount(List<TupleData> tupleDatas) {
        int enumTargetCount = 0;
        for (TupleData target : tupleDatas) {
            if (target.sameDimensionLevels.size() == 0) {
                enumTargetCount++;
            }
        }
        return enumTargetCount;
    }
}
