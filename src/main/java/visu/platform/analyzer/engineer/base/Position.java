package visu.platform.analyzer.engineer.base;

import java.util.List;

/**
 * One tuple on a result axis.
 */
public interface Position {
	/**
	 * The members that make up the tuple.
	 */
	List<Member> getMembers();
}
