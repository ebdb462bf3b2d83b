package visu.platform.analyzer.engineer.rolap.table;

import java.util.List;

import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.rolap.RolapLevel;
import visu.platform.analyzer.engineer.rolap.constraint.TupleConstraint;
import visu.platform.analyzer.engineer.rolap.util.MemberCache;
import visu.platform.analyzer.engineer.rolap.util.VirtualColumnCache;

/**
 * The member and virtual column caches of one cube.
 */
public class RolapModel {
	/**
	 * Both caches are created with the model and never replaced, and transient keeps them out of
	 * any serialized form of it.
	 */
	private final transient MemberCache<Object, Object> memberCache = new MemberCache<Object, Object>();
	private final transient VirtualColumnCache virtualColumnCache = new VirtualColumnCache();

	/**
	 * Null when the level's members are not cached for this constraint.
	 */
	public List<Member> getMembersFromCache(RolapLevel level, TupleConstraint constraint) {
		return memberCache.getMembers(level, constraint);
	}

	/**
	 * Returns the live cache, not a copy, so changes made through it affect this model.
	 */
	public MemberCache getMemberCache() {
		return memberCache;
	}

	public VirtualColumnCache getVirtualColumnCache() {
		return virtualColumnCache;
	}
}
