/*
 * A filter on a dimension that can hold member predicates, a range condition filter, a top/bottom
 * limit and a grouping expression, all reached through plain accessors. The two-argument
 * constructor builds the common case of one EQUAL predicate on one member, and addPredicate widens
 * that predicate with more members. Visitors handle the filter through accept.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.page.meta.Filter;
import visu.platform.analyzer.page.meta.ValueCalculator;
import visu.platform.analyzer.page.revelation.MetaVisitor;

/**
 * 
 * 纬度过滤条件
 * 
 */
@SerializableClass
public class DimensionFilter extends Filter {

    private static final long serialVersionUID = 1L;

    private List<Predicate> predicates;// 可以存在多个过滤条件

    private ConditionFilter conditions;// 范围过滤条件

    private String dimGroupExp;

    private TopBottom topBottom;// X最大，X最小条件

    private String formula;

    public DimensionFilter() {
    }

    /**
     * Example: DimensionFilter(f, f + ".[2015]") sets the id to f and stores a single EQUAL
     * predicate whose member list holds that one member.
     */
    public DimensionFilter(String formula, String member) {
        super();
        
        super.setId(formula);
        this.formula = formula;
        List<Predicate> pres = new ArrayList<Predicate>();
        Predicate pre = new Predicate();
        pre.setOperatorEnum(PredicateOpEnum.EQUAL);
        pre.setMember(new ArrayList<Member>());
        pre.getMember().add(new Member(member));
        this.predicates = pres;
        pres.add(pre);
    }

    public void addPredicate(String member) {
        // Needs predicates set and non-empty, which the no-argument constructor does not do;
        // members go to the first predicate only, leaving any later predicates unchanged.
        this.predicates.get(0).getMember().add(new Member(member));
    }

    public List<Predicate> getPredicates() {
        return predicates;
    }

    public void setPredicates(List<Predicate> predicates) {
        this.predicates = predicates;
    }

    public TopBottom getTopBottom() {
        return topBottom;
    }

    public void setTopBottom(TopBottom topBottom) {
        this.topBottom = topBottom;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public ConditionFilter getConditions() {
        return conditions;
    }

    public void setConditions(ConditionFilter conditions) {
        this.conditions = conditions;
    }

    public String getDimGroupExp() {
        return this.dimGroupExp;
    }

    public void setDimGroupExp(String dimGroupExp) {
        this.dimGroupExp = dimGroupExp;
    }

    public void accept(MetaVisitor visitor,String cellId,String dsId) {
        // Double dispatch to the visitor's overload for this type, passing the cell and data
        // source ids.
        visitor.visit(this,cellId,dsId);
        
    }

    @Override
    public void applyParam(String paramName, ValueCalculator value) {
        
    }

}
