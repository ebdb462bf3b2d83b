/*
 * Parses MDX statements, formulas, ids and expressions and compares the printed trees with
 * expected text. The query helper hands VisuMdxParser a lambda factory instead of one that loads a
 * cube. That factory stores the WITH formulas in the formulas field and writes formulas, axes,
 * cube and slicer into one string, so a test can read formula details right after calling query.
 * The error test expects each syntax error to end as a plain RuntimeException thrown from the
 * error listeners.
 */
package visu.platform.analyzer.engineer.parser;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import visu.platform.analyzer.engineer.base.Formula;
import visu.platform.analyzer.engineer.function.FunTable;
import visu.platform.analyzer.engineer.function.GlobalFunTable;

/** The MDX the page builders emit parses into the expected tree; syntax errors come back through the listeners. */
public class MdxGrammarTest {
	static final FunTable FUNS = GlobalFunTable.instance();
	/**
	 * Joins the clauses of the test statements with the platform line separator plus a space.
	 */
	static final String NL = System.getProperty("line.separator") + " ";
	final MdxParserValidatorImpl validator = new MdxParserValidatorImpl();
	/**
	 * Set by the query factory on each parse; holds the WITH formulas of the last statement
	 * parsed.
	 */
	Formula[] formulas;

	/** Parses a statement as parseInternal does, with a factory that records the parts instead of loading the cube. */
	String query(String mdx) {
		StringBuilder sb = new StringBuilder();
		// The factory returns null, so no query object is built; it only records what the parser
		// passes in.
		VisuMdxParser parser = new VisuMdxParser((f, a, cube, slicer, p) -> {
			formulas = f;
			sb.append(Arrays.toString(f)).append(" | ").append(Arrays.toString(a)).append(" | ").append(cube).append(" | ").append(slicer);
			return null;
		}, mdx, false, FUNS);
		// Default listeners are removed so syntax errors reach only VisuMdxErrorListener.
		parser.removeErrorListeners();
		parser.addErrorListener(new VisuMdxErrorListener(mdx));
		parser.parse();
		return sb.toString();
	}

	/** The shape of MondQueryGenerator.generateQueryMDX: sets and members with quoted bodies, two axes, CUBE<id>, a slicer tuple. */
	@Test
	public void generatedQueryParses() {
		// Quoted bodies are parsed into trees. Method calls such as .CurrentMember.OrderKey print
		// as nested functions, IS EMPTY as a prefix call, a doubled quote inside a body as one
		// quote, and BASC as [BASC]. The cube name keeps its dashes and the slicer prints as the
		// tuple ().
		assertEquals("[SET [*NATIVE_CJ_SET] AS 'NonEmptyCrossJoin([*BASE_MEMBERS_region], [*BASE_MEMBERS_city])', "
				+ "SET [*SORTED_ROW_AXIS] AS 'Order([*CJ_ROW_AXIS], OrderKey(CurrentMember([region])), [BASC])', "
				+ "MEMBER [Measures].[*TOTAL_MEMBER_SEL~Sum] AS 'IIF(IS EMPTY([Measures].[a]), '-', Sum([*NATIVE_CJ_SET], [Measures].[a]))']"
				+ " | [CrossJoin({}(Members([region].[region])), {}([Measures].[a])) ON COLUMNS, Union([*SORTED_ROW_AXIS], {}()) ON ROWS]"
				+ " | CUBE8a8a-01_x | ()([region].[*SLICER_MEMBER], [city].[*SLICER_MEMBER])",
				query("With" + NL + "Set [*NATIVE_CJ_SET] as 'NonEmptyCrossJoin([*BASE_MEMBERS_region],[*BASE_MEMBERS_city])'" + NL
						+ "Set [*SORTED_ROW_AXIS] as 'Order([*CJ_ROW_AXIS],[region].CurrentMember.OrderKey,BASC)'" + NL
						+ "Member [Measures].[*TOTAL_MEMBER_SEL~Sum] as 'IIF([Measures].[a] IS EMPTY, ''-'', Sum([*NATIVE_CJ_SET], [Measures].[a]))'"
						+ ", FORMAT_STRING = '#,##0', SOLVE_ORDER=100" + NL + "Select" + NL
						+ "CrossJoin({[region].[region].Members},{[Measures].[a]}) on columns,Union([*SORTED_ROW_AXIS],{}) on rows" + NL
						+ "From CUBE8a8a-01_x" + NL + "Where ([region].[*SLICER_MEMBER], [city].[*SLICER_MEMBER])"));
		// SOLVE_ORDER and FORMAT_STRING of the third formula are kept on the Formula, though its
		// printed text leaves them out.
		assertEquals(100, formulas[2].getSolveOrder());
		assertEquals("#,##0", formulas[2].getFormatString());
	}

	/** Empty WITH, axis-less calc-member statements, unquoted bodies, bracketed cube, NON EMPTY, AXIS(n), bare slicer, formulas and ids. */
	@Test
	public void statementForms() {
		// An empty WITH gives no formulas, no axes and a null slicer.
		assertEquals("[] | [] | CUBE1 | null", query("WITH SELECT FROM CUBE1"));
		// An unquoted body parses like a quoted one, and the brackets around the cube name are
		// dropped.
		assertEquals("[MEMBER [Measures].[c] AS '+(1, 2)'] | [] | CUBE 1 | null", query("with member [Measures].[c] as 1 + 2, SOLVE_ORDER = 3 select from [CUBE 1]"));
		assertEquals(3, formulas[0].getSolveOrder());
		// ON 0 and ON AXIS(1) map to COLUMNS and ROWS, NON EMPTY is kept in any case, and a bare
		// member works as the slicer.
		assertEquals("[] | [NON EMPTY {}([Measures].[a]) ON COLUMNS, NON EMPTY Members([r]) ON ROWS] | CUBE1 | [r].[x]",
				query("select NON EMPTY {[Measures].[a]} ON 0, non empty [r].Members on AXIS(1) from CUBE1 where [r].[x]"));
		// parseFormula with true builds a MEMBER and with false a SET; the quoted set body
		// '{[a],}' loses its trailing comma.
		assertEquals("MEMBER [Measures].[x] AS '*([Measures].[a], 2)'", validator.parseFormula("[Measures].[x]", "[Measures].[a] * 2", false, FUNS, true).toString());
		assertEquals("SET [s] AS '{}([a])'", validator.parseFormula("[s]", "'{[a],}'", false, FUNS, false).toString());
		// Key segments keep the & before each part.
		assertEquals("[Time].&[2020]&[Q1]", validator.parseId("[Time].&[2020]&[Q1]", false, FUNS).toString());
	}

	/** Filter, quick-calc and formula expressions: operators, suffixes, methods, IS/IN/MATCHES, IIF/CASE/IF, keys and '{a,}'. */
	@Test
	public void expressionForms() {
		// Each pair holds an input and its expected tree text. Operators print as prefix calls
		// with precedence kept, so -1 + 2 * 3 becomes +(-(1), *(2, 3)). CASE with a value becomes
		// Case, while CASE WHEN and IF/ELSEIF become IF. A trailing comma in a set is dropped, and
		// bare words such as a and true print bracketed as ids.
		String[][] cases = {
				{"[d].CurrentMember.Name Not Matches (\"(?i).*x\")", "NOT(MATCHES(Name(CurrentMember([d])), ()('(?i).*x')))"},
				{"[r].CurrentMember Not In {[r].[a],}", "NOT(IN(CurrentMember([r]), {}([r].[a])))"},
				{"[r].currentmember In(Head([r].[r].Members, 1).Item(0) : [r].&[k])", "IN(currentmember([r]), ()(:(Item(Head(Members([r].[r]), 1), 0), [r].&[k])))"},
				{"[r].CurrentMember IS [r].[a] OR [r].[a] IS NULL", "OR(IS(CurrentMember([r]), [r].[a]), IS NULL([r].[a]))"},
				{"iif([m]IS EMPTY,NULL,([n]-[m])/[m])", "iif(IS EMPTY([m]), NULL, /(()(-([n], [m])), [m]))"},
				{"CASE [r].CurrentMember.Name WHEN \"a\" THEN 1 ELSE 2 END", "Case(Name(CurrentMember([r])), 'a', 1, 2)"},
				{"case when 1>0 then 'y' end", "IF(>(1, 0), 'y')"},
				{"IF 1 THEN 2 ELSEIF 3 THEN 4 ELSE 5 END", "IF(1, 2, 3, 4, 5)"},
				{"Ancestor([d].CurrentMember, [d].[y]).Parent.CalculatedChild(\"*DISPLAY_MEMBER\")", "CalculatedChild(Parent(Ancestor(CurrentMember([d]), [d].[y])), '*DISPLAY_MEMBER')"},
				{"-1 + 2 * 3 || 'a' = Pi()", "=(||(+(-(1), *(2, 3)), 'a'), Pi())"},
				{"NOT a AND b <> 1 OR c XOR d >= 2", "XOR(OR(AND(NOT([a]), <>([b], 1)), [c]), >=([d], 2))"},
				{" dateBetween ([r].CurrentMember ,\"2020\"  ,true ) ", "dateBetween(CurrentMember([r]), '2020', [true])"},
				{"{(a, b), {}}", "{}(()([a], [b]), {}())"}};
		for (String[] c : cases) {
			// The input is the assertion message, so a failing case names itself.
			assertEquals(c[0], c[1], validator.parseExpression(c[0], false, FUNS).toString());
		}
	}

	/** Errors end as RuntimeExceptions from the listeners: parse errors after the SLL pass bails and LL retries, lexer errors with their text. */
	@Test
	public void syntaxErrorsComeThroughListeners() {
		// Each case holds an input and a message prefix; parseInternal must end in a
		// RuntimeException carrying that prefix.
		String[][] cases = {
				// an inline mismatch only bails in SLL (ParseCancellationException); the LL pass reports it
				{"select {[a].[b] on 0 from CUBE1", "extraneous input 'on' expecting"},
				{"select {} on 0, from CUBE1", "no viable alternative at input 'from'"},
				{"select {} on foo from CUBE1", "invalid axis 'FOO'"},
				{"select {[a} on 0 from CUBE1", "token recognition error at: '[a} on 0 from CUBE1'"},
				{"with member [m] as '1 +' select from CUBE1", "no viable alternative at input '<EOF>'"}};
		for (String[] c : cases) {
			try {
				validator.parseInternal(c[0], false, FUNS);
				fail(c[0]);
			} catch (RuntimeException e) {
				// The exact class is checked, so a subclass such as ParseCancellationException
				// from the SLL pass must not escape.
				assertSame(c[0], RuntimeException.class, e.getClass());
				assertTrue(e.getMessage(), e.getMessage().startsWith(c[1]));
			}
		}
		// parseExpression reports the same way: an unknown character gives the lexer message with
		// that character in it, and a missing closing bracket is reported at <EOF>.
		for (String[] c : new String[][] {{"[a] + #", "不能识别字符串【#】"}, {"1 2", "extraneous input '2' expecting"}, {"f(1", "missing ')' at '<EOF>'"}}) {
			try {
				validator.parseExpression(c[0], false, FUNS);
				fail(c[0]);
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(c[1]));
			}
		}
	}
}
