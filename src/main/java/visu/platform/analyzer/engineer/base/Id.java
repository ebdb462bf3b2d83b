package visu.platform.analyzer.engineer.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.exp.MdxVisitor;
import visu.platform.analyzer.engineer.util.Util;

/**
 * A compound identifier such as {@code [Time].[1997].&[Q1]}, as parsed and not yet resolved.
 */
public class Id implements Exp {

	private final List<Segment> segments;

	public Id(Segment segment) {
		this(Collections.singletonList(segment));
	}

	public Id(List<Segment> segments) {
		// Never empty, so callers may always read the last segment.
		if (segments.isEmpty()) {
			throw new IllegalArgumentException("empty id");
		}
		// Copied, so later changes to the caller's list do not reach this Id.
		this.segments = new ArrayList<Segment>(segments);
	}

	public List<Segment> getSegments() {
		return Collections.unmodifiableList(segments);
	}

	public Segment getElement(int i) {
		return segments.get(i);
	}

	/** Returns a new Id with one more segment. */
	public Id append(Segment segment) {
		// Returns a new Id and leaves this one unchanged.
		List<Segment> list = new ArrayList<Segment>(segments);
		list.add(segment);
		return new Id(list);
	}

	public String toString() {
		return Util.implode(segments);
	}

	public boolean equals(Object o) {
		return o instanceof Id && segments.equals(((Id) o).segments);
	}

	public int hashCode() {
		return segments.hashCode();
	}

	public Type getType() {
		// Only known once resolved.
		return null;
	}

	public int getCategory() {
		return 0;
	}

	public Exp accept(Validator validator) {
		return validator.validate(this, false);
	}

	/**
	 * Copies the list but shares the Segment objects. Renaming a NameSegment in place shows in
	 * both copies.
	 */
	public Id clone() {
		return new Id(segments);
	}

	public Object accept(MdxVisitor visitor) {
		return visitor.visit(this);
	}

	public Calc accept(ExpCompiler compiler) {
		// Identifiers must be replaced by validation before compiling. An Id reaching the compiler
		// always throws.
		throw Util.newInternal("unresolved identifier " + this);
	}

	/** How a segment was written. */
	public enum Quoting {
		/** {@code abc} */
		UNQUOTED,
		/** {@code [abc]} */
		QUOTED,
		/** {@code &[abc]} */
		KEY
	}

	/** One component of a compound identifier. */
	public static abstract class Segment {
		public final Quoting quoting;

		protected Segment(Quoting quoting) {
			this.quoting = quoting;
		}

		public Quoting getQuoting() {
			return quoting;
		}

		/** Whether this segment matches the given name (case-insensitively). */
		public abstract boolean matches(String name);

		/** Appends the quoted form. */
		public abstract void toString(StringBuilder buf);

		/** The quoted form, e.g. {@code [abc]} or {@code &[k1]&[k2]}. */
		public String toString() {
			StringBuilder buf = new StringBuilder();
			toString(buf);
			return buf.toString();
		}
	}

	/** A segment naming an element, {@code [abc]} or {@code abc}. */
	public static class NameSegment extends Segment {
		/** Mutable: callers rename a segment in place. */
		public String name;

		public NameSegment(String name) {
			this(name, Quoting.QUOTED);
		}

		public NameSegment(String name, Quoting quoting) {
			super(quoting);
			// A null name is rejected because equals and hashCode dereference it.
			if (name == null) {
				throw new IllegalArgumentException("null name");
			}
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean matches(String name) {
			return Util.equalName(this.name, name);
		}

		public void toString(StringBuilder buf) {
			buf.append(Util.quoteMdxIdentifier(name));
		}

		public boolean equals(Object o) {
			// Case-sensitive, and quoting is ignored, so [abc] and abc are equal. Matching names
			// go through Util.equalName instead.
			return o instanceof NameSegment && name.equals(((NameSegment) o).name);
		}

		public int hashCode() {
			return name.hashCode();
		}
	}

	/** A segment giving a member's key, {@code &[k]} or {@code &[k1]&[k2]}. */
	public static class KeySegment extends Segment {
		private final List<NameSegment> keyParts;

		public KeySegment(List<NameSegment> keyParts) {
			super(Quoting.KEY);
			// Copied on the way in. getKeyParts returns this list itself.
			this.keyParts = new ArrayList<NameSegment>(keyParts);
		}

		public KeySegment(NameSegment... keyParts) {
			this(java.util.Arrays.asList(keyParts));
		}

		public List<NameSegment> getKeyParts() {
			return keyParts;
		}

		public boolean matches(String name) {
			// Keys are matched by value, not by name.
			return false;
		}

		public void toString(StringBuilder buf) {
			for (NameSegment part : keyParts) {
				// Each part gets its own '&', e.g. parts k1 and k2 print as &[k1]&[k2].
				buf.append('&');
				part.toString(buf);
			}
		}

		public boolean equals(Object o) {
			// Equal only when all parts match in the same order.
			return o instanceof KeySegment && keyParts.equals(((KeySegment) o).keyParts);
		}

		public int hashCode() {
			return keyParts.hashCode();
		}
	}
}
