/*
 * Eight date-time operators as bare constants, with no labels or lookup methods.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

@SerializableClass
public enum DateTimeOpEnum {
    BEFORE,

    AFTER,

    BETWEEN,

    TIME_AGO,

    TIME_AHEAD,

    TIME_YAGO,

    TIME_RANGE_PREV,

    TIME_RANGE_NEXT;
}
