/*
 * Column predicate that stores a column, an equals flag and a value predicate, while its
 * overridden methods return fixed results: evaluate rejects every value, values adds nothing,
 * describe writes nothing, and intersect, minus and cloneWithColumn return null.
 */
package visu.platform.analyzer.engineer.rolap.predicate;

import java.util.Collection;

import visu.platform.analyzer.engineer.base.Column;

public class EqualColumnPredicate extends AbstractColumnPredicate{
    private final boolean isEquals;
    private final ValueColumnPredicate equalsOrNotEqualsValue;
    /**
     * Being protected, it can only be called from this package or a subclass; the column goes to
     * AbstractColumnPredicate and the other two arguments are only stored.
     */
    protected EqualColumnPredicate(Column constrainedColumn, boolean isEquals, ValueColumnPredicate equalsOrNotEqualsValue) {
        super(constrainedColumn);
        this.isEquals = isEquals;
        this.equalsOrNotEqualsValue = equalsOrNotEqualsValue;
    }

    @Override
    public void values(Collection<Object> values) {

    }

    @Override
    public boolean evaluate(Object o) {
        return false;
    }

    @Override
    public StarColumnPredicate.Overlap intersect(StarColumnPredicate starColumnPredicate) {
        return null;
    }

    @Override
    public boolean mightIntersect(StarPredicate starPredicate) {
        return false;
    }

    @Override
    public void describe(StringBuilder sb) {

    }

    @Override
    public StarColumnPredicate minus(StarPredicate starPredicate) {
        return null;
    }

    @Override
    public StarColumnPredicate cloneWithColumn(Column column) {
        return null;
    }
}
