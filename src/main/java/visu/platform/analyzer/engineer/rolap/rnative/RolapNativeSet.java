/*
 * Base for native strategies that evaluate set expressions by reading members or tuples through
 * SQL. A subclass pairs its CrossJoinArgs with a SetConstraint inside a SetEvaluator; on execute,
 * each argument's level is recorded in the constraint's levelsMap, then SqlTupleReader reads
 * members for one argument or tuples for several. The constraint adds the evaluator's context and
 * each argument's own SQL restriction, and genQuery turns levelsMap into a grouped, ordered
 * select. Member-list arguments with calculated members are kept out of that SQL and the cache key
 * and are supplied as explicit member lists.
 */
package visu.platform.analyzer.engineer.rolap.rnative;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.calc.ResultStyle;
import visu.platform.analyzer.engineer.base.calc.TupleList;
import visu.platform.analyzer.engineer.rolap.RolapHierarchy;
import visu.platform.analyzer.engineer.rolap.RolapLevel;
import visu.platform.analyzer.engineer.rolap.RolapMeasure;
import visu.platform.analyzer.engineer.rolap.constraint.SqlConstraintUtils;
import visu.platform.analyzer.engineer.rolap.constraint.SqlContextConstraint;
import visu.platform.analyzer.engineer.rolap.evaluator.NativeEvaluator;
import visu.platform.analyzer.engineer.rolap.evaluator.RolapEvaluator;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;
import visu.platform.analyzer.engineer.rolap.sql.SqlTupleReader;
import visu.platform.analyzer.engineer.rolap.sql.TupleData;
import visu.platform.analyzer.engineer.rolap.table.PhyAttribute;
import visu.platform.analyzer.engineer.rolap.table.PhyDimension;
import visu.platform.analyzer.engineer.util.Util;

public abstract class RolapNativeSet extends RolapNative {

    /**
     * Logger.
     */
    protected static final Logger LOGGER =
        Logger.getLogger(RolapNativeSet.class);

    /**
     * Returns true only if every argument prefers the interpreter, and true for an empty array.
     * For example, a DateBetweenCrossJoinArg alone gives true, while adding a
     * CompareOperatorCrossJoinArg gives false.
     */
    protected boolean isPreferInterpreter(CrossJoinArg[] args, boolean joinArg) {
        for (CrossJoinArg arg : args) {
            if (!arg.isPreferInterpreter(joinArg)) {
                return false;
            }
        }
        return true;
    }
   
    /**
     * Arguments without a level add nothing. A member list with calculated members stores its
     * explicit members for genQuery to use directly; any other argument stores null, which tells
     * genQuery to select the level and its ancestors from the tables.
     */
    private void addLevel(SetConstraint c, CrossJoinArg arg) {
        RolapLevel level = arg.getLevel();
        if (level == null) {
            return;
        }
          
        if (arg instanceof MemberListCrossJoinArg
                 && ((MemberListCrossJoinArg) arg).hasCalcMembers())
        	c.addLevelMembers(level, arg.getMembers());
        else
        	c.addLevelMembers(level, null);
    }


    /**
     * Passed to every CrossJoinArgFactory built by crossJoinArgFactory.
     */
    protected abstract boolean restrictMemberTypes();

    /**
     * Evaluates the set by reading members (single argument) or tuples
     * through SQL.
     */
    protected class SetEvaluator
        implements NativeEvaluator
    {
        private final CrossJoinArg[] args;
        private final SetConstraint constraint;

        public SetEvaluator(
            CrossJoinArg[] args,
            SetConstraint constraint)
        {
            this.args = args;
            this.constraint = constraint;
        }

        /**
         * The three list-like styles are all served by the same TupleList; any other style raises
         * the exception naming the supported ones.
         */
        public Object execute(ResultStyle desiredResultStyle) {
            switch (desiredResultStyle) {
                case ITERABLE:
                case MUTABLE_LIST:
                case LIST:
                    return executeList(constraint);
                default:
                    throw ResultStyleException.generate(
                        ResultStyle.ITERABLE_MUTABLELIST_LIST,
                        Collections.singletonList(
                            desiredResultStyle));
            }
        }

        /**
         * Fills the given constraint's levelsMap before reading; repeated runs put the same keys
         * again. One argument reads members, and any other count, zero included, reads tuples.
         */
        protected TupleList executeList(SetConstraint constraint) {
            for (CrossJoinArg a : args) {
                addLevel(constraint, a);
            }
            TupleList result=null;
      	  if(args.length==1)
      		  result=SqlTupleReader.instance().readMembers(constraint);
      	  else
      		  result=SqlTupleReader.instance().readTuples(constraint);
            return result;
        }
    }

    /**
     * A new factory on each call, configured with the subclass's restrictMemberTypes value.
     */
    protected CrossJoinArgFactory crossJoinArgFactory() {
        return new CrossJoinArgFactory(restrictMemberTypes());
    }
    
    /**
     * SQL constraint for a native set, made of the evaluator's context plus the cross-join
     * arguments. levelsMap links each argument level to null (read the level from SQL) or to an
     * explicit member list, as filled by addLevel.
     */
    protected abstract static class SetConstraint extends SqlContextConstraint{
        CrossJoinArg[] args;
        Map<Level, List<Member>> levelsMap = new HashMap<Level, List<Member>>();
        SetConstraint(
            CrossJoinArg[] args, RolapEvaluator evaluator,
            boolean strict)
        {
            super(evaluator, strict);
            this.args = args;
        }

        @Override
        public void addConstraint(
            SqlQuery sqlQuery, DataCube baseCube)
        {
            // Context goes first, then each argument's own clause; calculated-member lists are
            // skipped, matching addLevel, which supplies their members directly.
            SqlConstraintUtils
                .addContextConstraint(sqlQuery, getEvaluator());
            for (CrossJoinArg arg : args) {
                if (arg instanceof MemberListCrossJoinArg && ((MemberListCrossJoinArg) arg)
                        .hasCalcMembers()) {
                    continue;
                }
           
                arg.addConstraint(sqlQuery, baseCube);                
            }
        }

        @Override
        public Object getCacheKey() {
            // The key is a list of the parent key followed by the arguments not skipped, so two
            // keys match only when these compare equal in the same order.
            List<Object> key = new ArrayList<Object>();
            key.add(super.getCacheKey());
            for (CrossJoinArg arg : args) {            	
                if (arg instanceof MemberListCrossJoinArg && ((MemberListCrossJoinArg) arg)
                        .hasCalcMembers()) {
                    continue;
                }
                key.add(arg);
            }
            return key;
        }

        @Override
        public Evaluator getEvaluator() {
            return super.getEvaluator();
        }
        
        public void addLevelMembers(RolapLevel level,List<Member> members){
        	levelsMap.put(level, members);
        }
        /**
         * Builds a query named native and adds one TupleData per entry of levelsMap to dataList,
         * in HashMap iteration order, so the level order is not fixed.
         */
        public SqlQuery genQuery(List<TupleData> dataList){
        	SqlQuery query = SqlQuery.newQuery("native");
    		Set<Level> levelsKey = levelsMap.keySet();
    		for (Level level : levelsKey) {
    			TupleData tupleData = new TupleData(level);
    			List<Member> rolapMembers = levelsMap.get(level);
    			if (rolapMembers == null) {
    				// Walks up parents until null or the all level, then reverses so columns run
    				// from the top level down. For Month under Quarter under Year under All, this
    				// gives [Year, Quarter, Month].
    				List<RolapLevel> queryLevels=new ArrayList<RolapLevel>();
    				RolapLevel temp = (RolapLevel) level;
    				while (temp != null && !temp.isAll()) {
    					queryLevels.add(temp);
    					temp = (RolapLevel) temp.getParentLevel();
    				}    			
    				Collections.reverse(queryLevels);
    				int size = queryLevels.size();
    				for (int i = 0; i < size; i++) {
    					RolapLevel rolapLevel = queryLevels.get(i);
    					if (!rolapLevel.isAll()) {
    						// Each level selects its column expression and registers its table. A
    						// PhyAttribute column orders and groups using getGroupBy and the sort
    						// field; any other column uses its expression for both.
    						Column column = ((RolapLevel) rolapLevel).getColumn();
    						query.addSelect(column.getExpression());
    						column.getTable().addTable(query);
    						if (column instanceof PhyAttribute) {
    							PhyAttribute pAttr = (PhyAttribute) column;
    							String colName = pAttr.getGroupBy();
    							query.addOrderAndGroup(colName, ((PhyDimension) column).getSortField(), true);
    						} else
    							query.addOrderAndGroup(column.getExpression(), column.getExpression(), true);
    					}					
    				}
    				tupleData.setSameDimensionLevels(queryLevels);
    			} else {
    				// Explicit members are handed over as they are and add no select columns.
    				List<Member> cast = Util.cast(rolapMembers);
    				tupleData.setCurrentMembers(cast);
    			}
    			dataList.add(tupleData);
    		}
    		// The constraint's own clauses are added last, using the cube of the evaluator's
    		// current query.
    		addConstraint(query,getEvaluator().getQuery().getCube());
    		return query;
        }
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SetConstraint))
            	return false;
            SetConstraint com = (SetConstraint) o;
            // Arguments are compared only when both arrays are non-null; arrays of different
            // length are unequal.
            if(args!=null&&com.args!=null){
	            if(args.length!=com.args.length)
	            	return false;
	            for (int i = 0; i < args.length; i++) {
					if(!args[i].equals(com.args[i]))
						return false;
				}
            }
            // Fails when exactly one of the two evaluators is null; when both are present they
            // must be equal.
            if(getEvaluator()==null?com.getEvaluator()!=null:com.getEvaluator()==null)
            	return false;
            if(getEvaluator()!=null&&com.getEvaluator()!=null&&!getEvaluator().equals(com.getEvaluator())){
            	return false;
            }
            return true;
        }
        public int hashCode()
        {
        	// Sum of the non-null argument hashes plus the evaluator's, so the order of arguments
        	// does not change it; the evaluator must be non-null here.
        	int hashcode=0;
        	for (CrossJoinArg arg : args) {
        		if(arg!=null)
        			hashcode+=arg.hashCode();
			}
        	hashcode+=getEvaluator().hashCode();
            return hashcode;
        }
    }

    protected void overrideContext(
        RolapEvaluator evaluator,
        CrossJoinArg[] cargs,
        RolapMeasure storedMeasure)
    {
        // Reset each CrossJoin hierarchy that has an "all" member to its
        // default member, then set the stored measure as context.
        for (CrossJoinArg carg : cargs) {
            RolapLevel level = carg.getLevel();
            // Arguments without a level are skipped, and a hierarchy without an all member keeps
            // its current context.
            if (level != null) {
                RolapHierarchy hierarchy = (RolapHierarchy)level.getHierarchy();
                if (hierarchy.hasAll()) {
                    Member contextMember = hierarchy.getDefaultMember();
                    evaluator.setContext(contextMember);
                }
            }
        }

        // Applied after the loop; a null measure leaves the measure context unchanged.
        if (storedMeasure != null) {
            evaluator.setContext(storedMeasure);
        }
    }
    
    public static void main(String[] args) {
    	int a=0;
    	a+=10;
    	System.out.println(a);
	}
}
