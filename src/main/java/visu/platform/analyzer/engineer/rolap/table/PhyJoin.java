/*
 * Describes one join: a join type plus the column relations that form its ON condition. Both
 * toSqlString forms write the type's SQL words, the joined table and then the relations separated
 * by "and"; the four-argument form also writes the join alias and lets each relation qualify its
 * columns with the aliases. toString renders with a placeholder table name. accept visits every
 * relation before the join itself.
 */
package visu.platform.analyzer.engineer.rolap.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.model.JoinTypeEnum;

public class PhyJoin implements Serializable {

    private JoinTypeEnum joinType;
    /**
     * Relations are rendered in list order.
     */
    List<PhyRelation> relations = new ArrayList<PhyRelation>();

    public PhyJoin() {
    }

    public PhyJoin(JoinTypeEnum joinType) {
        this.joinType = joinType;
    }

    public JoinTypeEnum getJoinType() {
        return joinType;
    }

    public void setJoinType(JoinTypeEnum joinType) {
        this.joinType = joinType;
    }

    public List<PhyRelation> getRelations() {
        return relations;
    }

    public void setRelations(List<PhyRelation> relations) {
        this.relations = relations;
    }

    public void addRelation(PhyRelation relation) {
        relations.add(relation);
    }

    public String toString() {
        return toSqlString(" $jointable");
    }

    public String toSqlString(String joinTable) {
        // Example: two relations a=b and c=d on table t give "<join words> t  on  a=b  and  c=d ";
        // with no relations the text ends at "on".
        StringBuffer join = new StringBuffer(joinType.toSqlWords() + " " + joinTable + "  on ");
        int i = 0;
        for (PhyRelation relation : relations) {
            join.append(" " + relation.toString() + " ");
            i++;
            // i counts relations written so far, so "and" goes only between them.
            if (i != relations.size()) {
                join.append(" and ");
            }
        }
        return join.toString();
    }

    public String toSqlString(String currentTable, String currrentAlias, String joinTable, String joinAlias) {
        StringBuffer join = new StringBuffer(joinType.toSqlWords() + " " + joinTable + " " + joinAlias + "  on ");
        int i = 0;
        for (PhyRelation relation : relations) {
            // Each relation gets both table names and aliases so it can decide which alias belongs
            // to which side.
            join.append(" " + relation.toString(currentTable, currrentAlias, joinTable, joinAlias) + " ");
            i++;
            if (i != relations.size()) {
                join.append(" and ");
            }
        }
        return join.toString();
    }

    public Object accept(TableVisitor visitor) {
        for (PhyRelation relation : relations) {
            relation.accept(visitor);
        }
        // Relations are visited first, then the join.
        return visitor.visit(this);
    }
}
