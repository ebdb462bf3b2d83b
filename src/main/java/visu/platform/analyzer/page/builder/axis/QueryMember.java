/*
 * Holds an MDX member name and derives its dimension by parsing that name with MDXParseUtil on
 * each call.
 */
package visu.platform.analyzer.page.builder.axis;

import visu.platform.analyzer.page.builder.MDXParseUtil;

public class QueryMember
{

    public QueryMember(String name)
    {
        this.name = name;
    }

    public String getDimension()
    {
        return MDXParseUtil.extractDimension(name);
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }

    String name;
}
