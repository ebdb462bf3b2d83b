/*
 * Sorts tuples by where the member at memberIndex appears in a list evaluated once from
 * assigncalc. compute stores that position in valueMap under each tuple key, and compare reads it
 * back. Tuples with no stored position go after all ranked ones and are ordered among themselves
 * by member name.
 */
package visu.platform.analyzer.engineer.function.util.comparator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.calc.TupleList;
import visu.platform.analyzer.engineer.util.Util;

public class HierarchicalTupleAssignComparator extends TupleExpMemoComparator {
    private List<Member> assignMemberList;
    private Map<List<Member>, Integer> valueMap;
    private int memberIndex;

    public HierarchicalTupleAssignComparator(Evaluator e, Calc assigncalc, Calc memberCalc, int arity, int memberIndex) {
        super(e, memberCalc, arity);
        valueMap = new HashMap<List<Member>, Integer>();
        // Only the first column of the evaluated tuple list is kept as the ranking order.
        assignMemberList = ((TupleList) assigncalc.evaluate(e)).slice(0);
        this.memberIndex = memberIndex;
    }
    
    @Override
    protected Object compute(List<Member> key) {
        evaluator.setContext(key);
        Object member = key.get(memberIndex);
        if (assignMemberList.contains(member)) {
            // indexOf returns the first occurrence, so a member listed twice takes its earlier
            // rank.
            valueMap.put(key, assignMemberList.indexOf(member));
        }
        return null;
    }

    public int compare(List<Member> o1, List<Member> o2) {
        int assignListSize = assignMemberList.size();
        // Example: with a list of 3, ranks run from 0 to 2 and an unranked tuple gets 3. Rank 0
        // minus 3 is negative, so the ranked tuple sorts first.
        int key1 = valueMap.get(o1) == null ? assignListSize : valueMap.get(o1).intValue();
        int key2 = valueMap.get(o2) == null ? assignListSize : valueMap.get(o2).intValue();

        if (key1 == assignListSize && key2 == assignListSize) {
            Member member1 = o1.get(memberIndex);
            Member member2 = o2.get(memberIndex);
            return Util.compareName(member1.getName(), member2.getName());
        }
        
        return key1 - key2;
    }
    
}
