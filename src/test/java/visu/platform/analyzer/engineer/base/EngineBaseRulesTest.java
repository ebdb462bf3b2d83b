/*
 * Checks engine rules through one shared validator over the global function table: identifier
 * quoting and parsing, category conversions with their costs, and how calcs read null values. The
 * eval helper runs the whole path from text to value. The MDX parser builds an expression, the
 * validator resolves its functions, BasicExpCompiler compiles it, and the calc evaluates against
 * an evaluator with empty parameters. The tests share only the static validator and need no setup
 * or call order.
 */
package visu.platform.analyzer.engineer.base;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import visu.platform.analyzer.engineer.base.calc.impl.AbstractCalc;
import visu.platform.analyzer.engineer.base.calc.impl.BasicExpCompiler;
import visu.platform.analyzer.engineer.base.exp.Literal;
import visu.platform.analyzer.engineer.function.FunUtil;
import visu.platform.analyzer.engineer.function.GlobalFunTable;
import visu.platform.analyzer.engineer.function.resolver.Resolver;
import visu.platform.analyzer.engineer.parser.MdxParserValidatorImpl;
import visu.platform.analyzer.engineer.rolap.evaluator.PararmterListEvaluator;
import visu.platform.analyzer.engineer.util.Util;

/** MDX name quoting and compound ids, category conversions and the null markers of calcs. */
public class EngineBaseRulesTest {
	/**
	 * Shared by eval and by the direct validate and canConvert calls, so the conversions checked
	 * directly use the same function table as the evaluated expressions.
	 */
	private static final ValidatorImpl VALIDATOR = new ValidatorImpl(null, GlobalFunTable.instance(), true);

	/** Validates, compiles and evaluates an expression of constants. */
	private static Object eval(String expr) {
		// The expressions here are constants, so an empty parameter map and list are enough; both
		// are set before evaluation.
		PararmterListEvaluator evaluator = new PararmterListEvaluator();
		evaluator.setParameters(new HashMap<Integer, Object>());
		evaluator.setParameterList(new ArrayList<Map<Integer, Object>>());
		return new BasicExpCompiler(VALIDATOR).compile(VALIDATOR.validate(
				new MdxParserValidatorImpl().parseExpression(expr, true, GlobalFunTable.instance()), false)).evaluate(evaluator);
	}

	@Test
	public void quotesAndSplitsCompoundIds() {
		// A closing bracket inside a name is doubled when quoted and undoubled when stripped, so
		// a]b round-trips through [a]]b].
		assertEquals("[a]]b]", Util.quoteMdxIdentifier("a]b"));
		assertEquals("a]b", Util.stripBrackets("[a]]b]"));
		// makeFqName puts the quoted name after the parent and a dot; with a null parent it gives
		// just the quoted name.
		assertEquals("[Time].[Q 1]", Util.makeFqName("[Time]", "Q 1"));
		assertEquals("[Q 1]", Util.makeFqName((String) null, "Q 1"));
		// Four segments result: [Time] and [19]]97] quoted, &[Q1]&[x.y] one key segment of two
		// parts, and Month unquoted. The dot inside [x.y] belongs to the key part and does not
		// split segments.
		List<Id.Segment> segments = Util.parseIdentifier("[Time].[19]]97].&[Q1]&[x.y].Month");
		assertEquals(Arrays.asList(Id.Quoting.QUOTED, Id.Quoting.QUOTED, Id.Quoting.KEY, Id.Quoting.UNQUOTED),
				Arrays.asList(segments.get(0).getQuoting(), segments.get(1).getQuoting(), segments.get(2).getQuoting(),
						segments.get(3).getQuoting()));
		assertEquals("19]97", ((Id.NameSegment) segments.get(1)).getName());
		assertEquals("x.y", ((Id.KeySegment) segments.get(2)).getKeyParts().get(1).getName());
		// Printing the Id brackets every name, so the unquoted Month comes back as [Month] while
		// the doubled bracket is kept.
		assertEquals("[Time].[19]]97].&[Q1]&[x.y].[Month]", new Id(segments).toString());
		// Both an unclosed bracket and text after a closing bracket must throw
		// IllegalArgumentException.
		for (String bad : new String[] { "[Time", "[Time]x" }) {
			try {
				Util.parseIdentifier(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
		// names match in any case; keys never match by name; keys of mixed number classes compare by value
		assertTrue(segments.get(3).matches("MONTH"));
		assertFalse(segments.get(2).matches("Q1"));
		// 10 against 9L compares as numbers, so 10 is greater; the strings compare as text, where
		// "10" sorts before "9".
		assertTrue(Util.compareKey(10, 9L) > 0 && Util.compareKey("10", "9") < 0);
		// an unquoted reserved word is a symbol, not a name to look up
		assertEquals(Literal.SYMBOL, VALIDATOR.validate(new Id(new Id.NameSegment("bdesc", Id.Quoting.UNQUOTED)), false).getCategory());
	}

	@Test
	public void categoryConversions() {
		// Category codes as the validator takes them, passed as plain ints.
		int logical = 5, numeric = 7, string = 9, datetime = 15;
		Exp num = Literal.create(1), str = Literal.createString("x");
		// canConvert appends a Conversion here for each conversion that has a cost; the list is
		// shared by all calls below, so its order follows the calls.
		List<Resolver.Conversion> costs = new ArrayList<Resolver.Conversion>();
		assertTrue(VALIDATOR.canConvert(0, Literal.nullValue, numeric, costs) && VALIDATOR.canConvert(0, num, numeric, costs));
		// The null literal and a number going to numeric need no conversion, so nothing was
		// recorded.
		assertTrue(costs.isEmpty());
		assertTrue(VALIDATOR.canConvert(0, num, logical, costs) && VALIDATOR.canConvert(0, str, datetime, costs));
		// Number to logical and string to datetime each recorded one conversion, costing 4
		// together.
		assertEquals(4, costs.get(0).getCost() + costs.get(1).getCost());
		// Number to string, string to numeric or logical, and a symbol to string must all be
		// refused.
		assertFalse(VALIDATOR.canConvert(0, num, string, costs) || VALIDATOR.canConvert(0, str, numeric, costs)
				|| VALIDATOR.canConvert(0, str, logical, costs) || VALIDATOR.canConvert(0, Literal.createSymbol("ASC"), string, costs));
		// the conversions run when resolved functions evaluate
		assertEquals(2020.0, ((Number) eval("Year('2020-03-04')")).doubleValue(), 0);
		// NOT 2 first turns the number into the boolean true, so the result is false.
		assertEquals(false, eval("NOT 2"));
		assertEquals("a", eval("IIf(1, 'a', 'b')"));
	}

	@Test
	public void nullMarkers() {
		// The object null and FunUtil.nullValue read alike in each conversion: the marker double,
		// a null string, false and a null date.
		for (Object nul : new Object[] { null, FunUtil.nullValue }) {
			assertEquals(1.2345e-08, AbstractCalc.toDouble(nul), 0);
			assertNull(AbstractCalc.toString(nul));
			assertFalse(AbstractCalc.toBoolean(nul));
			assertNull(AbstractCalc.toDate(nul));
		}
		// a computed double equal to the marker reads as null too
		assertNull(AbstractCalc.toString(Double.valueOf(1.2345e-08)));
		assertFalse(AbstractCalc.toBoolean(Double.valueOf(1.2345e-08)));
		// A string that is not a number reads as DOUBLE_NULL.
		assertEquals(AbstractCalc.DOUBLE_NULL, AbstractCalc.toDouble("n/a"), 0);
		// Whole doubles print without a fraction, floats keep theirs, and a negative number
		// converts to true.
		assertEquals(Arrays.asList("3", "2.5", "true"), Arrays.asList(AbstractCalc.toString(3.0), AbstractCalc.toString(2.5f),
				String.valueOf(AbstractCalc.toBoolean(-1))));
		// A long reads as epoch milliseconds, so 0L gives the epoch.
		assertEquals(new Date(0), AbstractCalc.toDate(0L));
		// functions see a null argument as the object null
		assertEquals(true, eval("IsEmpty(NULL)"));
		assertNull(eval("Upper(NULL)"));
		assertEquals(false, eval("5 > NULL"));
		// constants become SQL literals
		BasicExpCompiler compiler = new BasicExpCompiler(VALIDATOR);
		// Compiled literals also translate to SQL: null as null, 2.0 as 2, and a single quote
		// doubled inside the quoted string.
		assertEquals(Arrays.asList("null", "2", "'it''s'"), Arrays.asList(
				((SqlTranslator) compiler.compile(Literal.nullValue)).translateSql(),
				((SqlTranslator) compiler.compile(Literal.create(2.0))).translateSql(),
				((SqlTranslator) compiler.compile(Literal.createString("it's"))).translateSql()));
	}
}
