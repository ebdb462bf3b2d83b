package visu.platform.analyzer.engineer.rolap.rnative;

import java.util.List;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.rolap.RolapLevel;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;

/**
 * Argument to a call to the CrossJoin function.
 * An instance of this interface represents one of the arguments which point
 * to <code>CrossJoin</code>. It can either be a single {@link Level} (as
 * in <code>Gender.Members</code>) denoting all members of that level, or a list of
 * {@link Member}s (as in <code>{Gender.M, Gender.F}</code>).
 *
 */
public interface CrossJoinArg {
	/**
	 * Shared zero-length array, so callers can return it without allocating.
	 */
	CrossJoinArg[] EMPTY_ARRAY=new CrossJoinArg[0];
	RolapLevel getLevel();
	
	List<Member> getMembers();
	
	/**
	 * Adds this argument's restriction to the query being built; baseCube is the cube the query
	 * reads from.
	 */
	void addConstraint(SqlQuery sqlQuery, DataCube baseCube);
	
	/**
	 * Returns whether this argument leans towards the interpreter; joinArg is passed through
	 * unchanged from RolapNativeSet.
	 */
	boolean isPreferInterpreter(boolean joinArg);
}
