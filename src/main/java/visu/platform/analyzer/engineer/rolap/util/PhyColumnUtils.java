/*
 * Adds a column predicate to a SQL query using a copy of the column. A VirtualColumn is copied as
 * one, and any other column is cast to PhyColumn and copied. The predicate is cloned around that
 * copy, and the clone, not the caller's predicate, adds itself to the query.
 */
package visu.platform.analyzer.engineer.rolap.util;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.rolap.predicate.StarColumnPredicate;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;
import visu.platform.analyzer.engineer.rolap.table.PhyColumn;
import visu.platform.analyzer.engineer.rolap.table.VirtualColumn;

public class PhyColumnUtils {

    public static void addWherePredicate(Column column, StarColumnPredicate predicate, SqlQuery sqlQuery) {
        Column copyColumn=null;
        if(column instanceof VirtualColumn){
            copyColumn=new VirtualColumn((VirtualColumn) column);
        }else{
            copyColumn = new PhyColumn((PhyColumn) column);
        }
        predicate = predicate.cloneWithColumn(copyColumn);
        predicate.addSqlQuery(sqlQuery);
    }

}
