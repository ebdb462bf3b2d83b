/*
 * Extends the parameter evaluator with a settable and readable list of parameter maps, kept
 * alongside the single map it inherits.
 */
package visu.platform.analyzer.engineer.rolap.evaluator;

import java.util.List;
import java.util.Map;

public class PararmterListEvaluator extends PararmterEvaluator{
    private List<Map<Integer, Object>> parameterList;

    public void setParameterList(List<Map<Integer,Object>> parameterList){
        this.parameterList = parameterList;
    }

    public List<Map<Integer,Object>> getParameterList(){
        return this.parameterList;
    }
}
