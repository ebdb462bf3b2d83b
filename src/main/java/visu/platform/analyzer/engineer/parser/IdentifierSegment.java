package visu.platform.analyzer.engineer.parser;

import visu.platform.analyzer.engineer.base.Id;

/** 
 * <pre>
 * ClassName 	IdentifierSegment
 * ClassDesc 	引用单元
 * </pre>
 */
public interface IdentifierSegment {
    /**
     * Returns the name of this segment.
     */
    String getName();

    /**
     * Retrieves the kind of quotes this segment uses.
     *
     * @return Kind of quotes
     */
    Id.Quoting getQuoting();
}
