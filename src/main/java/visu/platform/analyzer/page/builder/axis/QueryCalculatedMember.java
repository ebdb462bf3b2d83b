/*
 * Holds one calculated member's MDX definition, optional format string and solve order, and
 * renders them as the body of a calculated member clause.
 */
package visu.platform.analyzer.page.builder.axis;

import java.util.Comparator;
import java.util.Objects;

/**
 * Ordered by definition, then format, then solve order; a null definition or format comes first.
 */
public class QueryCalculatedMember implements Comparable<QueryCalculatedMember> {
	
	private String definitionMDX;

    private String format;

    private int solveOrder;
    
    public QueryCalculatedMember(String definitionMDX, String format,int solveOrder) {
        this.definitionMDX = definitionMDX;
        this.format = format;
        this.solveOrder = solveOrder;
        
    }


    public int compareTo(QueryCalculatedMember that) {
        int result = 0;
        // Objects.equals is checked first, so two null definitions count as equal and comparison
        // moves on to the format, then the solve order.
        if (!Objects.equals(definitionMDX, that.definitionMDX)){
        	result = Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(definitionMDX, that.definitionMDX);
        }else if (!Objects.equals(format, that.format)){
        	result = Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(format, that.format);
        }else{
        	result = solveOrder - that.solveOrder;
        }
        return result;
    }
    
    /**
     * E.g. definition a+b, format #,##0 and solve order 5 give 'a+b', FORMAT_STRING = '#,##0',
     * SOLVE_ORDER=5; with a null format the FORMAT_STRING part is left out.
     */
    public String toString(){
    	String mdx = "'"+definitionMDX+"'";
    	if(format!=null){
    		mdx +=", FORMAT_STRING = '"+format+"'";
    	}
    	mdx +=", SOLVE_ORDER="+solveOrder;
    	return mdx;
    }
}
