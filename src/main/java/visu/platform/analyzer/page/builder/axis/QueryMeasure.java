/*
 * A query member in the measures dimension; getDimension parses its own name, or just the bare
 * "[Measures]." prefix when the name lies outside that dimension.
 */
package visu.platform.analyzer.page.builder.axis;

import visu.platform.analyzer.page.builder.MDXParseUtil;

public class QueryMeasure extends QueryMember
{

    public QueryMeasure(String name)
    {
        super(name);
    }

    public String getDimension()
    {
        // Always resolves to the measures dimension
        String temp = name;
        if (!name.startsWith("[Measures]."))
        {
            temp = "[Measures].";
        }
        
        return MDXParseUtil.extractDimension(temp);
    }
}
