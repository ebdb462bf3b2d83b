/*
 * One condition of a join, kept as left column, operator and right column, with the owning table
 * names optional. toString writes the three parts without qualifiers; the five-string constructor
 * records the tables so the four-argument toString can prefix each side with the matching alias,
 * swapping aliases when the relation was declared from the other table. equals and hashCode use
 * only the two column names, not the operator or the tables.
 */
package visu.platform.analyzer.engineer.rolap.table;

import java.io.Serializable;

public class PhyRelation implements Serializable {
    private String leftTable;
    private final String left;
    private final String oper;
    private final String right;
    private String rightTable;


    public PhyRelation(String left, String oper, String right) {
        // These asserts only run when assertions are enabled.
        assert (left != null);
        assert (right != null);
        assert (oper != null);
        this.left = left;
        this.oper = oper;
        this.right = right;
    }

    public PhyRelation(String leftTable, String left, String oper, String rightTable, String right) {
        assert (left != null);
        assert (right != null);
        assert (oper != null);
        assert (leftTable != null);
        assert (rightTable != null);
        this.leftTable = leftTable;
        this.left = left;
        this.oper = oper;
        this.right = right;
        this.rightTable = rightTable;
    }

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }

    public String getJoinType() {
        return oper;
    }

    public String toString() {
        // No spaces are added: left a, operator = and right b give "a=b".
        return getLeft().toString() + getJoinType().toString() + getRight().toString();
    }

    public String toString(String left, String leftAlias, String right, String rightAlias) {
        if (leftTable != null && rightTable != null) {
            // Example: declared with leftTable T1 and rightTable T2, toString("T2","x","T1","y")
            // takes the else branch and gives "y.a=x.b", so a stays with T1's alias.
            if (leftTable.equals(left)) {
                assert (rightTable.equals(right));
                return leftAlias + "." + getLeft() + getJoinType().toString() + rightAlias + "." + getRight();
            } else {
                assert (leftTable.equals(right));
                return rightAlias + "." + getLeft() + getJoinType().toString() + leftAlias + "." + getRight();
            }
        }
        // Without both table names the condition stays unqualified.
        return this.toString();
    }

    public int hashCode() {
        // XOR of the two names matches equals; a relation with its sides swapped hashes the same
        // though it is not equal.
        return left.hashCode() ^ right.hashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PhyRelation)) {
            return false;
        }
        PhyRelation that = (PhyRelation) obj;
        return this.left.equals(that.left) &&
                this.right.equals(that.right);
    }

    public Object accept(TableVisitor visitor) {
        return visitor.visit(this);
    }

}
