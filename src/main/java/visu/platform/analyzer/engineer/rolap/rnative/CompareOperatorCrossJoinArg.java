/*
 * Wraps a raw SQL condition as a cross-join argument that adds only a HAVING clause to the query.
 * It reports no level or members and never asks for the interpreter.
 */
package visu.platform.analyzer.engineer.rolap.rnative;

import java.util.List;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.rolap.RolapLevel;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;

public class CompareOperatorCrossJoinArg implements CrossJoinArg{
	
	String sql;

	public CompareOperatorCrossJoinArg(String sql) {
		this.sql = sql;
	}
	@Override
	public RolapLevel getLevel() {
		return null;
	}

	@Override
	public List<Member> getMembers() {
		return null;
	}

	@Override
	public void addConstraint(SqlQuery sqlQuery, DataCube baseCube) {
		// The stored text goes into HAVING as it is, with no binding or checking.
		sqlQuery.addHaving(sql);
	}

	@Override
	public boolean isPreferInterpreter(boolean joinArg) {
		return false;
	}

}
