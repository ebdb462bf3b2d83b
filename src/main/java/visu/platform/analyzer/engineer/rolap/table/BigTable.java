/*
 * A physical table joined to the root as a grouped subquery. addGroupColumn keeps the master and
 * slaver group columns in two parallel lists, addTable registers this table in a SqlQuery at most
 * once, and getJoinSql builds the join clause from the grouped SQL that TableHelper produces over
 * the slaver columns and the given measures.
 */
package visu.platform.analyzer.engineer.rolap.table;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;

public class BigTable extends PhyTable {
    public List<PhyColumn> masterGroupColumns = new ArrayList<PhyColumn>();
    public List<PhyColumn> slaverGroupColumns = new ArrayList<PhyColumn>();

    /**
     * The same index in both lists pairs a master column with its slaver column.
     */
    public void addGroupColumn(PhyColumn masterGroupColumn, PhyColumn slaverGroupColumn) {
        masterGroupColumns.add(masterGroupColumn);
        slaverGroupColumns.add(slaverGroupColumn);
    }

    @Override
    public void addTable(SqlQuery sqlQuery) {
        List<PhyTable> joinPhyTables = sqlQuery.getJoinPhyTables();
        for (PhyTable table : joinPhyTables) {
            // Already joined, by PhyTable equality, so neither list in the query is touched a
            // second time.
            if (table.equals(this)) {
                return;
            }
        }
        joinPhyTables.add(this);
        sqlQuery.addBigTable(this);
    }

    public List<PhyColumn> getMasterGroupColumns() {
        return masterGroupColumns;
    }

    public List<PhyColumn> getSlaverGroupColumns() {
        return slaverGroupColumns;
    }

    public String getJoinSql(RootPhyTable table, List<PhyMeasure> measures) {
        String groupSql = TableHelper.toGroupSql(this, getSlaverGroupColumns(), measures);
        String joinSql = null;
        // With an alias, the parenthesised group SQL is the joined table; without one, only the
        // root table's name is passed and the group SQL goes unused.
        if (StringUtils.isNotEmpty(getAlias())) {
            joinSql = join.toSqlString(table.getName(), table.getAlias(), "(" + groupSql + ")", getAlias());
        } else {
            joinSql = join.toSqlString(table.getName());
        }
        return joinSql;
    }
}
