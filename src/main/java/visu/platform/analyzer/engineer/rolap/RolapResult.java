/*
 * Holds an executed query's axes, its slicer, and flat arrays of cell values and error flags, with
 * axis 0 varying fastest. getCell maps a coordinate array to a flat index and wraps the result in
 * a RolapCell, which derives formatting and context members from the slicer members and the axis
 * positions at those coordinates. pos needs one in-range index per axis.
 */
package visu.platform.analyzer.engineer.rolap;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.engineer.base.Axis;
import visu.platform.analyzer.engineer.base.Cell;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.Position;

/**
 * The axes and cells of an executed query. Cell (c0, c1, ...) sits at c0 + c1 * |axis 0| + ...
 */
public class RolapResult {
	private final Axis[] axes;
	private final Axis slicerAxis;
	private final List<Member> slicerMembers;
	private final Object[] values;
	private final boolean[] errors;

	public RolapResult(Axis[] axes, Axis slicerAxis, List<Member> slicerMembers, Object[] values, boolean[] errors) {
		this.axes = axes;
		this.slicerAxis = slicerAxis;
		this.slicerMembers = slicerMembers;
		this.values = values;
		this.errors = errors;
	}

	public Axis[] getAxes() {
		return axes;
	}

	/** Null when the query has no WHERE clause. */
	public Axis getSlicerAxis() {
		return slicerAxis;
	}

	public Cell getCell(int[] pos) {
		return new RolapCell(pos, values[cellIndex(axes, pos)], errors[cellIndex(axes, pos)]);
	}

	private static int cellIndex(Axis[] axes, int[] pos) {
		int index = 0;
		// Works from the last axis down. For axes of sizes 3 and 4 and pos (2, 1), i = 1 gives 0 *
		// 4 + 1 = 1, then i = 0 gives 1 * 3 + 2 = 5, the same as 2 + 1 * 3.
		for (int i = axes.length - 1; i >= 0; i--) {
			index = index * axes[i].getPositions().size() + pos[i];
		}
		return index;
	}

	/**
	 * The members that set the context of a cell: the slicer's, then each axis position's.
	 */
	List<Member> getContextMembers(int[] pos) {
		// Slicer members come first, so callers that keep the last match let an axis member
		// override the slicer.
		List<Member> members = new ArrayList<Member>(slicerMembers);
		for (int i = 0; i < axes.length; i++) {
			members.addAll(axes[i].getPositions().get(pos[i]).getMembers());
		}
		return members;
	}

	public static class RolapAxis implements Axis {
		private final List<RolapPosition> positions;

		public RolapAxis(List<RolapPosition> positions) {
			this.positions = positions;
		}

		public List<RolapPosition> getPositions() {
			return positions;
		}
	}

	public static class RolapPosition implements Position {
		private final List<Member> members;

		public RolapPosition(List<Member> members) {
			this.members = members;
		}

		public List<Member> getMembers() {
			return members;
		}

		@Override
		public String toString() {
			return members.toString();
		}
	}

	class RolapCell implements Cell {
		private final int[] pos;
		private final Object value;
		private final boolean error;

		RolapCell(int[] pos, Object value, boolean error) {
			// Cloned so that a caller reusing its array does not move the cell.
			this.pos = pos.clone();
			this.value = value;
			this.error = error;
		}

		public List<Integer> getCoordinateList() {
			List<Integer> list = new ArrayList<Integer>();
			for (int p : pos) {
				list.add(p);
			}
			return list;
		}

		public Object getValue() {
			return value;
		}

		/** Formatted by the measure's number format when it has one. */
		public String getFormattedValue() {
			// Null formats as an empty string; an error shows its own text without a number
			// format.
			if (value == null || error) {
				return value == null ? "" : value.toString();
			}
			Member measure = null;
			// The last measure in the context wins, so an axis measure takes over from a slicer
			// one.
			for (Member member : getContextMembers(pos)) {
				measure = member.isMeasure() ? member : measure;
			}
			if (measure instanceof RolapMeasure && ((RolapMeasure) measure).getNumberFormat() != null) {
				return ((RolapMeasure) measure).getNumberFormat().format(value);
			}
			// Whole doubles smaller than 1e15 in size print without a fraction, so 3.0 prints as
			// 3; others go to String.valueOf.
			if (value instanceof Double && (Double) value == Math.rint((Double) value) && Math.abs((Double) value) < 1e15) {
				return Long.toString(((Double) value).longValue());
			}
			return String.valueOf(value);
		}

		public boolean isNull() {
			return value == null;
		}

		public boolean isError() {
			return error;
		}

		/** Drill-through is not offered. */
		public String getDrillThroughSQL(boolean extendedContext) {
			return null;
		}

		public boolean canDrillThrough() {
			return false;
		}

		public int getDrillThroughCount() {
			return -1;
		}

		public Member getContextMember(Hierarchy hierarchy) {
			// Without a context member in this hierarchy (compared by reference), the default
			// member is returned; otherwise the last match is returned.
			Member found = hierarchy.getDefaultMember();
			for (Member member : getContextMembers(pos)) {
				if (member.getHierarchy() == hierarchy) {
					found = member;
				}
			}
			return found;
		}
	}
}
