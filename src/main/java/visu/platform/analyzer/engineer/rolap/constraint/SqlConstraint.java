package visu.platform.analyzer.engineer.rolap.constraint;

/**
 * A constraint that can be applied to an sql query.
 */
public interface SqlConstraint {

    /**
     * Key under which results produced with this constraint are cached; two constraints returning
     * equal keys are treated as interchangeable.
     */
    public  abstract Object getCacheKey();
}
