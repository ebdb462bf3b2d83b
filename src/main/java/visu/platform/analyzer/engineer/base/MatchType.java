/*
 * Lists the ways a name can be matched during lookup. isExact treats both EXACT and EXACT_SCHEMA
 * as exact.
 */
package visu.platform.analyzer.engineer.base;

public enum MatchType {
    EXACT_SCHEMA,
    EXACT,
    BEFORE,
    AFTER,
    FIRST,
    LAST;

    public boolean isExact() {
        return this == EXACT || this == EXACT_SCHEMA;
    }
}
