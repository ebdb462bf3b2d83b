/*
 * Sorts members by their position in a given list. Each member's expression value is looked up in
 * a rank map built from assignMembers, and the result is the difference of the two ranks.
 */
package visu.platform.analyzer.engineer.function.util.comparator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Member;

public class HierarchicalMemberAssignComparator extends MemberComparator {
    private List<Member> assignMembers;
    private Map<Member, Integer> valueMap;

    public HierarchicalMemberAssignComparator(Evaluator evaluator, Calc exp, boolean desc, List<Member> assignMembers) {
        super(evaluator, exp, desc);
        this.assignMembers = assignMembers;
    }
    
    /**
     * The rank map is built once, on the first call, from each member's index in assignMembers. If
     * that list is empty, the map is empty.
     */
    @Override
    protected Object eval(Member m) {
        if (valueMap == null) {
            valueMap = new HashMap<Member, Integer>();
            for (int i = 0; i < assignMembers.size(); i++) {
                Member member = assignMembers.get(i);
                valueMap.put(member, i);
            }
        }
        return null;
    }

    public int compare(Member m1, Member m2) {
        // Called only so the rank map exists before the lookups below; without it, valueMap would
        // still be null on the first comparison.
        eval(m1);
        evaluator.setContext(m1);
        final Object o1 = exp.evaluate(evaluator);
        evaluator.setContext(m2);
        final Object o2 = exp.evaluate(evaluator);
        // A value missing from the map gets 0, the same rank as the first listed member. For
        // example, with the list [A, B], an unlisted value ties with A.
        int m1Order = valueMap.get(o1) == null ? 0 : valueMap.get(o1).intValue();
        int m2Order = valueMap.get(o2) == null ? 0 : valueMap.get(o2).intValue();
        
        return m1Order - m2Order;
    }

}
