/*
 * Decides whether a set function may be evaluated natively in SQL and, if so, hands creation of
 * the evaluator to one shared registry. It returns null when native evaluation is off in
 * configuration, unsupported by the current database, or disabled on the evaluator, checking them
 * in that order.
 */
package visu.platform.analyzer.engineer.rolap.rnative;

import visu.platform.analyzer.common.config.AnaylzerConfig;
import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.base.calc.impl.AbstractCalc;
import visu.platform.analyzer.engineer.rolap.evaluator.NativeEvaluator;
import visu.platform.analyzer.engineer.rolap.evaluator.RolapEvaluator;
import visu.platform.analyzer.engineer.rolap.sql.DataBaseOperation;

public class NativeEvaluatorFactory {

	   /**
	    * Created once when the class loads and shared by every call to createNativeSetEvaluator.
	    */
	   static final RolapNativeRegistry nativeRegistry = new RolapNativeRegistry();

	    static RolapNativeRegistry getNativeRegistry() {
	        return nativeRegistry;
	    }


	    public static NativeEvaluator createNativeSetEvaluator(FunDef fun,
	            Exp[] args,
	            Evaluator evaluator,
	            Calc calc) {
	        if (!AnaylzerConfig.nativeEvaluator) {
	            return null;
	        }
	        if(AnaylzerConfig.nativeEvaluator&&!DataBaseOperation.supportNativeFuncitonInCurrDB()){
	        	return null;
	        }
	        // The registry receives the simplified evaluator, cast to RolapEvaluator, while the
	        // nativeEnabled check below reads the original evaluator.
	        RolapEvaluator revaluator = (RolapEvaluator) AbstractCalc.simplifyEvaluator(calc, evaluator);
	        if (!evaluator.nativeEnabled()) {
	            return null;
	        }
	        return getNativeRegistry().createEvaluator(revaluator, fun, args);
	    }
}
