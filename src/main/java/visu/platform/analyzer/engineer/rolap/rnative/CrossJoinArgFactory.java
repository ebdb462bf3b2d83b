package visu.platform.analyzer.engineer.rolap.rnative;

/**
 * Builds the crossjoin arguments of a native set.
 */
public class CrossJoinArgFactory {
	/** Whether only plain (non-calculated, non-all) members may be arguments. */
	private final boolean restrictMemberTypes;

	/**
	 * The restriction is fixed for the factory's lifetime.
	 */
	public CrossJoinArgFactory(boolean restrictMemberTypes) {
		this.restrictMemberTypes = restrictMemberTypes;
	}
}
