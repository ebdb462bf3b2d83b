/*
 * Wraps a resolved OLAP element as an expression whose category and type follow the element's kind
 * and whose calc returns the element itself, so that functions receive members, levels or
 * hierarchies as values.
 */
package visu.platform.analyzer.engineer.base.exp;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Dimension;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.OlapElement;
import visu.platform.analyzer.engineer.base.Type;
import visu.platform.analyzer.engineer.base.Validator;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.calc.impl.AbstractCalc;
import visu.platform.analyzer.engineer.base.type.MemberType;
import visu.platform.analyzer.engineer.base.type.ScalarType;

/**
 * A resolved identifier: a member, level, hierarchy, dimension or cube. Its calc returns the
 * element itself.
 */
public class ElementExpr implements Exp {
	/** Categories: 2 dimension, 3 hierarchy, 4 level, 6 member, 12 cube. */
	public static final int DIMENSION = 2, HIERARCHY = 3, LEVEL = 4, MEMBER = 6, CUBE = 12;

	private final OlapElement element;

	public ElementExpr(OlapElement element) {
		this.element = element;
	}

	public OlapElement getElement() {
		return element;
	}

	public static int categoryOf(OlapElement e) {
		// Member is checked first; an element of none of these kinds gets category 0.
		return e instanceof Member ? MEMBER : e instanceof Level ? LEVEL : e instanceof Hierarchy ? HIERARCHY
			: e instanceof Dimension ? DIMENSION : e instanceof DataCube ? CUBE : 0;
	}

	public int getCategory() {
		return categoryOf(element);
	}

	public Type getType() {
		// Only members carry a typed result, tied to their hierarchy; levels, hierarchies,
		// dimensions and cubes all report ScalarType.
		if (element instanceof Member) {
			return new MemberType(element.getHierarchy());
		}
		return new ScalarType();
	}

	public Exp accept(Validator validator) {
		// The element is already resolved, so validation and clone both return this instance.
		return this;
	}

	public ElementExpr clone() {
		return this;
	}

	public Object accept(MdxVisitor visitor) {
		return visitor.visit(this);
	}

	public Calc accept(ExpCompiler compiler) {
		// The anonymous calc has no children, so it depends on no hierarchy; a member compiled as
		// a scalar goes instead through MemberValueCalc in the compiler.
		return new AbstractCalc(this) {
			public Object evaluate(Evaluator evaluator) {
				return element;
			}
		};
	}

	public String toString() {
		return element.getUniqueName();
	}
}
