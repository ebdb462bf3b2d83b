package visu.platform.analyzer.engineer.function.set;

import visu.platform.analyzer.engineer.base.Member;

/**
 * VisualTotals: only its member type is used so far.
 */
public class VisualTotalsFunDef {
	/**
	 * A member standing for the visual total of another member.
	 */
	public interface VisualTotalMember {
		Member getMember();
	}
}
