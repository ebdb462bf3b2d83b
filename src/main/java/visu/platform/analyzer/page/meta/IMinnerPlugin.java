/*
 * Contract for plugins that report their kind as Trend, NormalDist or Other.
 */
package visu.platform.analyzer.page.meta;

public interface IMinnerPlugin {
    MinnerType getMinnerType();

    static enum MinnerType {
        /**
         * 趋势插件
         */
        Trend,

        /**
         * 置信区间
         */
        NormalDist,

        /**
         * 其他
         */
        Other;
    }
}
