package visu.platform.analyzer.engineer.rolap.constraint;

import java.util.List;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;
import visu.platform.analyzer.engineer.rolap.sql.TupleData;

/**
 * This interface may be implemented by all constraints which uses tuple lists for the SQL clause 
 * <code>WHERE IN ( ((x, y, z), ...(...) ))</code>. At least the {@link #addConstraint(SqlQuery, DataCube)} 
 * method is specialized in the implementation
 */
public interface TupleConstraint extends SqlConstraint {
    /**
     * Returns the evaluator that forms the context of this tuple constraint.
     *
     * @return The context for the tuple constraint
     */
    
    public Evaluator getEvaluator();

    /**
     * Extends the given query by this constraint.
     *
     * @param query Query to extend.
     * @param cube Cube the query is built for
     */
    public  void addConstraint(SqlQuery query,final DataCube cube);

    /**
     * Builds a query from the given tuple list.
     */
    public  SqlQuery genQuery(final List<TupleData> parse);


}
// End TupleConstraint.java
