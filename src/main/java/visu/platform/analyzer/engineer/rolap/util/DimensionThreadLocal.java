/*
 * Stores, per thread, which physical dimension is current for each level. Each thread lazily gets
 * its own empty HashMap, so calls on different threads never see each other's entries. remove()
 * drops the whole map for the calling thread, and the next access starts again from an empty map.
 */
package visu.platform.analyzer.engineer.rolap.util;

import java.util.HashMap;
import java.util.Map;

import visu.platform.analyzer.engineer.rolap.RolapLevel;
import visu.platform.analyzer.engineer.rolap.table.PhyDimension;

/**
 * 按线程保存层级对应的物理维度
 */
public class DimensionThreadLocal {

    private static ThreadLocal<Map<RolapLevel, PhyDimension>> dimensionThreadLocal = new ThreadLocal<Map<RolapLevel, PhyDimension>>() {
        @Override
        protected Map<RolapLevel, PhyDimension> initialValue() {
            return new HashMap<>();
        }
    };


    /**
     * Returns null when nothing has been put for this level on the current thread.
     */
    public static PhyDimension getCurrentDimension(RolapLevel level) {
        Map<RolapLevel, PhyDimension> rolapLevelPhyDimensionMap = dimensionThreadLocal.get();
        return rolapLevelPhyDimensionMap.get(level);
    }

    public static void putDimension(RolapLevel level, PhyDimension dimension) {
        dimensionThreadLocal.get().put(level, dimension);
    }

    public static void remove() {
        dimensionThreadLocal.remove();
    }


}
