/*
 * Base type for strategies that build a NativeEvaluator for a function call. Each holds an enabled
 * flag, false until setEnabled is called, which package code can read and toggle.
 */
package visu.platform.analyzer.engineer.rolap.rnative;

import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.rolap.evaluator.NativeEvaluator;
import visu.platform.analyzer.engineer.rolap.evaluator.RolapEvaluator;

public abstract class RolapNative{
    abstract NativeEvaluator  createEvaluator(RolapEvaluator evaluator, FunDef fun, Exp[] args);
    
    private boolean enabled;

    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
