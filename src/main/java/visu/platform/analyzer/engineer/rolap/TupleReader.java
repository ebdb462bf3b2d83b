/*
 * Contract for reading the tuples or the members that satisfy a TupleConstraint into a TupleList.
 */
package visu.platform.analyzer.engineer.rolap;

import visu.platform.analyzer.engineer.base.calc.TupleList;
import visu.platform.analyzer.engineer.rolap.constraint.TupleConstraint;

public interface TupleReader {

	public TupleList readTuples(
			TupleConstraint constraint);

	public TupleList readMembers(
			TupleConstraint constraint);
}
