/*
 * Describes one join of a relation, holding the join type, the two table names, the two entity
 * indexes and a condition tree, and renders it as SQL text with getClauseString. The condition is
 * either a single "=" node or a parent whose children are "=" nodes, and each "=" node holds the
 * left column leaf then the right column leaf. getClauseString needs joinType and clauseExpression
 * to be set, and each "=" node needs at least two children.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Join of a right table to a left one in a relation.
 */
@SerializableClass
public class Clause implements Serializable {
	private static final long serialVersionUID = 1L;
	private JoinTypeEnum joinType;
	private String leftTableName;
	private String rightTableName;
	/**
	 * Entity indexes of the two sides; getClauseString uses only the table names, never these.
	 */
	private DataQueryEntityIndex lefIndex;
	private DataQueryEntityIndex rightIndex;
	private ClauseExpression clauseExpression;

	public JoinTypeEnum getJoinType() {
		return joinType;
	}

	public void setJoinType(JoinTypeEnum joinType) {
		this.joinType = joinType;
	}

	public String getLeftTableName() {
		return leftTableName;
	}

	public void setLeftTableName(String leftTableName) {
		this.leftTableName = leftTableName;
	}

	public String getRightTableName() {
		return rightTableName;
	}

	public void setRightTableName(String rightTableName) {
		this.rightTableName = rightTableName;
	}

	public DataQueryEntityIndex getLefIndex() {
		return lefIndex;
	}

	public void setLefIndex(DataQueryEntityIndex lefIndex) {
		this.lefIndex = lefIndex;
	}

	public DataQueryEntityIndex getRightIndex() {
		return rightIndex;
	}

	public void setRightIndex(DataQueryEntityIndex rightIndex) {
		this.rightIndex = rightIndex;
	}

	public ClauseExpression getClauseExpression() {
		return clauseExpression;
	}

	public void setClauseExpression(ClauseExpression clauseExpression) {
		this.clauseExpression = clauseExpression;
	}

	/** The join as SQL: "left join R on L.a = R.b and L.c = R.d". */
	public String getClauseString() {
		StringBuilder sb = new StringBuilder(joinType.toSqlWords()).append(" ").append(rightTableName).append(" on ");
		// Any root oper other than "=" is treated as the conjunction: its children are read as "="
		// nodes without checking their oper.
		List<ClauseExpression> equals = "=".equals(clauseExpression.getOper())
				? Collections.singletonList(clauseExpression) : clauseExpression.getInner();
		// The first pair gets no separator and each later one is prefixed by " and "; for children
		// (a,b),(c,d) the tail reads "L.a = R.b and L.c = R.d".
		for (int i = 0; i < equals.size(); i++) {
			List<ClauseExpression> sides = equals.get(i).getInner();
			// The first leaf is always qualified by the left table and the second by the right
			// table, so swapping the leaves swaps which column is read from which table.
			sb.append(i == 0 ? "" : " and ").append(leftTableName).append(".").append(sides.get(0).getOper())
					.append(" = ").append(rightTableName).append(".").append(sides.get(1).getOper());
		}
		return sb.toString();
	}
}
