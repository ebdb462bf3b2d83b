/*
 * Wraps a SQL expression and an array of dates as a cross-join argument that restricts the query
 * with a WHERE ... IN list of date values. It always reports that it prefers the interpreter.
 */
package visu.platform.analyzer.engineer.rolap.rnative;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.Date;
import java.util.List;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.rolap.RolapLevel;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;
import visu.platform.analyzer.model.DataTypeEnum;

public class DateBetweenCrossJoinArg implements CrossJoinArg{

	RolapLevel level;
	List<Member> members;
	String sql;
	Date[] dates;

	public DateBetweenCrossJoinArg(String sql, Date[] dates) {
		this.sql = sql;
		this.dates = dates;
	}

	public void setLevel(RolapLevel level){
		this.level=level;
	}
	
	public void setMembers(List<Member> members){
		this.members=members;
	}

	/**
	 * Returning null here makes addLevel and overrideContext in RolapNativeSet skip this argument.
	 */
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
		// Arrays.asList views the array as a list, so each date becomes one Date-typed value in
		// the IN list for the sql expression.
		sqlQuery.addWhereIn(sql, DataTypeEnum.Date, Arrays.asList(dates));
	}

	@Override
	public boolean isPreferInterpreter(boolean joinArg) {
		return true;
	}

}
