/*
 * A serializable predicate on dimension values: an operator, a list of members, a contains
 * expression and an ordinal, kept as plain bean state.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 纬度值的谓词(过滤字段)
 * 
 */
@SerializableClass
public class Predicate implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Starts as an empty list, so members can be appended through getMember right away; setMember
     * replaces the list, and getMember hands back the held list itself.
     */
    private List<Member> member = new ArrayList<Member>();

    private String containsExpression;
    /**
     * Defaults to 0 when never set.
     */
    private int ordinal;
    private PredicateOpEnum operatorEnum;

    public List<Member> getMember() {
        return member;
    }

    public void setMember(List<Member> member) {
        this.member = member;
    }

    public String getContainsExpression() {
        return containsExpression;
    }

    public void setContainsExpression(String containsExpression) {
        this.containsExpression = containsExpression;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public PredicateOpEnum getOperatorEnum() {
        return operatorEnum;
    }

    public void setOperatorEnum(PredicateOpEnum operatorEnum) {
        this.operatorEnum = operatorEnum;
    }

}
