/*
 * MDX grammar of the analyzer. Built with -no-listener -no-visitor: the committed VisuMdxListener and
 * VisuMdxVisitor name exactly these rules. Actions build unresolved expressions (Id, Literal,
 * UnresolvedFunCall), formulas and the query; the Query validates them.
 */
grammar VisuMdx;

@parser::header {
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.misc.Interval;

import visu.platform.analyzer.engineer.base.AxisOrdinal;
import visu.platform.analyzer.engineer.base.CellProperty;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.Formula;
import visu.platform.analyzer.engineer.base.Id;
import visu.platform.analyzer.engineer.base.Formula.MemberProperty;
import visu.platform.analyzer.engineer.base.Query;
import visu.platform.analyzer.engineer.base.QueryAxis;
import visu.platform.analyzer.engineer.base.QueryPart;
import visu.platform.analyzer.engineer.base.Syntax;
import visu.platform.analyzer.engineer.base.exp.Literal;
import visu.platform.analyzer.engineer.base.exp.UnresolvedFunCall;
import visu.platform.analyzer.engineer.function.FunTable;
}

@parser::members {
	private MdxParserValidator.QueryPartFactory factory;
	private boolean fail;
	private FunTable funTable;

	public VisuMdxParser(MdxParserValidator.QueryPartFactory factory, String text, boolean fail, FunTable funTable) {
		this(factory, text, fail, funTable, null);
	}

	/** lexerErrorListener, if given, records the lexer's errors; otherwise a lexer error throws at once. */
	public VisuMdxParser(MdxParserValidator.QueryPartFactory factory, String text, boolean fail, FunTable funTable,
			LexerErrorListener lexerErrorListener) {
		this(new CommonTokenStream(createLexer(text, lexerErrorListener)));
		this.factory = factory;
		this.fail = fail;
		this.funTable = funTable;
	}

	private static VisuMdxLexer createLexer(String text, LexerErrorListener lexerErrorListener) {
		VisuMdxLexer lexer = new VisuMdxLexer(new ANTLRInputStream(text));
		lexer.removeErrorListeners();
		lexer.addErrorListener(lexerErrorListener != null ? lexerErrorListener : new BaseErrorListener() {
			@Override
			public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
					int charPositionInLine, String msg, RecognitionException e) {
				// no cause: the token stream is the same in both prediction modes, so no retry
				throw new RuntimeException(msg);
			}
		});
		return lexer;
	}

	/** A start rule must consume the whole input. */
	private void checkEnd(ParserRuleContext ctx) {
		if (ctx.getParent() == null && _input.LA(1) != EOF) {
			Token t = _input.LT(1);
			notifyErrorListeners(t, "extraneous input '" + t.getText() + "' expecting <EOF>", null);
		}
	}

	/** Parses the body of a quoted formula, reporting errors to this parser's listeners. */
	private Exp recursivelyParseExp(String text) {
		VisuMdxParser parser = new VisuMdxParser(factory, text, fail, funTable);
		parser.removeErrorListeners();
		for (ANTLRErrorListener listener : getErrorListeners()) {
			parser.addErrorListener(listener);
		}
		return parser.expression().exp;
	}

	private static String unquote(Token t, String quote) {
		String s = t.getText();
		return s.substring(1, s.length() - 1).replace(quote + quote, quote);
	}

	private static Exp[] toArray(List<Exp> list) {
		return list.toArray(new Exp[list.size()]);
	}

	private static Exp call(String name, Syntax syntax, Exp... args) {
		return new UnresolvedFunCall(name, syntax, args);
	}

	/**
	 * "f(args)" (left null), "x.f(args)", "x.Prop" or "x.[name]": a call, a property call, or the
	 * identifier x extended by the segment.
	 */
	private Exp createCall(Exp left, Id.Segment segment, List<Exp> args) {
		String name = segment instanceof Id.NameSegment ? ((Id.NameSegment) segment).getName() : null;
		if (args != null) {
			if (args.size() == 1 && args.get(0) == null) {
				args.clear();
			}
			for (int i = 0; i < args.size(); i++) {
				if (args.get(i) == null) {
					args.set(i, call("", Syntax.Empty));
				}
			}
			if (left == null) {
				return call(name, Syntax.Function, toArray(args));
			}
			args.add(0, left);
			return call(name, Syntax.Method, toArray(args));
		}
		if (left == null) {
			return new Id(segment);
		}
		boolean property = segment.getQuoting() == Id.Quoting.UNQUOTED && funTable != null
				&& !funTable.getResolvers(name, Syntax.Property).isEmpty();
		if (left instanceof Id && !property) {
			return ((Id) left).append(segment);
		}
		return call(name, Syntax.Property, left);
	}

	private AxisOrdinal axisOrdinal(Token name, Token number) {
		String s = name == null ? number.getText() : name.getText().toUpperCase();
		try {
			if (number != null) {
				if (name == null || s.equals("AXIS")) {
					return AxisOrdinal.StandardAxisOrdinal.forLogicalOrdinal(Integer.parseInt(number.getText()));
				}
			} else if (!s.equals("SLICER")) {
				return AxisOrdinal.StandardAxisOrdinal.valueOf(s);
			}
		} catch (RuntimeException e) {
			// reported below
		}
		notifyErrorListeners(name != null ? name : number, "invalid axis '" + s + "'", null);
		return null;
	}
}

// ---------------------------------------------------------------- statements

parse returns [Query query]
	: selectStatement EOF { $query = $selectStatement.query; }
	;

selectStatement returns [Query query]
@init {
	List<Formula> formulas = new ArrayList<Formula>();
	List<QueryAxis> axes = new ArrayList<QueryAxis>();
	List<QueryPart> cellProps = new ArrayList<QueryPart>();
	Exp slicer = null;
}
	: ( WITH ( m=memberSpecification { formulas.add($m.formula); }
	         | s=setSpecification { formulas.add($s.formula); } )* )?
	  SELECT ( a=axisSpecification { axes.add($a.axis); }
	           ( COMMA b=axisSpecification { axes.add($b.axis); } )* )?
	  FROM cube
	  ( WHERE w=expression { slicer = $w.exp; } )?
	  ( CELL? PROPERTIES p=compoundId { cellProps.add(new CellProperty($p.id.getSegments())); }
	    ( COMMA q=compoundId { cellProps.add(new CellProperty($q.id.getSegments())); } )* )?
	  {
		$query = factory.makeQuery(formulas.toArray(new Formula[formulas.size()]),
				axes.toArray(new QueryAxis[axes.size()]), $cube.name, slicer,
				cellProps.toArray(new QueryPart[cellProps.size()]));
	  }
	;

// The cube name is the raw text up to WHERE, so an unbracketed CUBE<dataSourceId> may hold any character.
cube returns [String name]
	: ~( WHERE | CELL | PROPERTIES | EOF )+
	  {
		String s = _input.getTokenSource().getInputStream().getText(
				Interval.of($ctx.start.getStartIndex(), _input.LT(-1).getStopIndex())).trim();
		$name = s.startsWith("[") && s.endsWith("]") ? s.substring(1, s.length() - 1).replace("]]", "]") : s;
	  }
	;

// Quoted bodies ('...') are parsed again as an expression.
formulaExpression returns [Exp exp]
	: SINGLE_QUOTED_STRING { $exp = recursivelyParseExp(unquote($SINGLE_QUOTED_STRING, "'")); }
	| unaliasedExpression { $exp = $unaliasedExpression.exp; }
	;

memberSpecification returns [Formula formula]
@init { List<MemberProperty> props = new ArrayList<MemberProperty>(); }
	: MEMBER compoundId AS formulaExpression
	  ( COMMA memberPropertyDefinition { props.add($memberPropertyDefinition.property); } )*
	  {
		$formula = new Formula($compoundId.id, $formulaExpression.exp, props.toArray(new MemberProperty[props.size()]));
		checkEnd($ctx);
	  }
	;

setSpecification returns [Formula formula]
	: SET compoundId AS formulaExpression
	  { $formula = new Formula($compoundId.id, $formulaExpression.exp); checkEnd($ctx); }
	;

// FORMAT_STRING = '...', SOLVE_ORDER = n
memberPropertyDefinition returns [MemberProperty property]
	: nameSegment EQ expression { $property = new MemberProperty($nameSegment.segment.getName(), $expression.exp); }
	;

// [NON EMPTY] set [DIMENSION PROPERTIES ids] ON COLUMNS | ROWS | ... | AXIS(n) | n
axisSpecification returns [QueryAxis axis]
@init {
	boolean nonEmpty = false;
	List<Id> dimProps = new ArrayList<Id>();
}
	: ( NON EMPTY { nonEmpty = true; } )?
	  expression
	  ( DIMENSION? PROPERTIES p=compoundId { dimProps.add($p.id); } ( COMMA q=compoundId { dimProps.add($q.id); } )* )?
	  ON ( n=NUMBER | i=ID ( LPAREN k=NUMBER RPAREN )? )
	  {
		$axis = new QueryAxis(nonEmpty, $expression.exp, axisOrdinal($i, $n != null ? $n : $k),
				QueryAxis.SubtotalVisibility.Undefined, dimProps.toArray(new Id[dimProps.size()]));
	  }
	;

// ---------------------------------------------------------------- expressions, loosest first

expression returns [Exp exp]
	: u=unaliasedExpression { $exp = $u.exp; }
	  ( AS i=identifier { $exp = call("AS", Syntax.Infix, $exp, new Id($i.segment)); } )*
	  { checkEnd($ctx); }
	;

unaliasedExpression returns [Exp exp]
	: a=term5 { $exp = $a.exp; }
	  ( OR b=term5 { $exp = call("OR", Syntax.Infix, $exp, $b.exp); }
	  | XOR b=term5 { $exp = call("XOR", Syntax.Infix, $exp, $b.exp); }
	  | COLON b=term5 { $exp = call(":", Syntax.Infix, $exp, $b.exp); }
	  )*
	;

term5 returns [Exp exp]
	: a=term4 { $exp = $a.exp; } ( AND b=term4 { $exp = call("AND", Syntax.Infix, $exp, $b.exp); } )*
	;

term4 returns [Exp exp]
	: term3 { $exp = $term3.exp; }
	| NOT b=term4 { $exp = call("NOT", Syntax.Prefix, $b.exp); }
	;

term3 returns [Exp exp]
	: a=term2 { $exp = $a.exp; }
	  ( op=( EQ | NE | LT | LE | GT | GE ) b=term2 { $exp = call($op.text, Syntax.Infix, $exp, $b.exp); }
	  | IS NULL { $exp = call("IS NULL", Syntax.Postfix, $exp); }
	  | IS EMPTY { $exp = call("IS EMPTY", Syntax.Postfix, $exp); }
	  | IS b=term2 { $exp = call("IS", Syntax.Infix, $exp, $b.exp); }
	  | MATCHES b=term2 { $exp = call("MATCHES", Syntax.Infix, $exp, $b.exp); }
	  | NOT MATCHES b=term2 { $exp = call("NOT", Syntax.Prefix, call("MATCHES", Syntax.Infix, $exp, $b.exp)); }
	  | IN b=term2 { $exp = call("IN", Syntax.Infix, $exp, $b.exp); }
	  | NOT IN b=term2 { $exp = call("NOT", Syntax.Prefix, call("IN", Syntax.Infix, $exp, $b.exp)); }
	  )*
	;

term2 returns [Exp exp]
	: a=term { $exp = $a.exp; } ( op=( PLUS | MINUS | CONCAT ) b=term { $exp = call($op.text, Syntax.Infix, $exp, $b.exp); } )*
	;

term returns [Exp exp]
	: a=factor { $exp = $a.exp; } ( op=( ASTERISK | SOLIDUS ) b=factor { $exp = call($op.text, Syntax.Infix, $exp, $b.exp); } )*
	;

factor returns [Exp exp]
	: p=primary { $exp = $p.exp; }
	| PLUS p=primary { $exp = $p.exp; }
	| MINUS p=primary { $exp = call("-", Syntax.Prefix, $p.exp); }
	;

primary returns [Exp exp]
	: atom { $exp = $atom.exp; } ( DOT s=segmentOrFuncall[$exp] { $exp = $s.exp; } )*
	;

// the part after a dot: x.Name, x.[Name], x.Item(0)
segmentOrFuncall [Exp left] returns [Exp exp]
@init { List<Exp> args = null; }
	: identifier ( LPAREN expOrEmptyList RPAREN { args = $expOrEmptyList.list; } )?
	  { $exp = createCall($left, $identifier.segment, args); }
	;

numericLiteral returns [Exp exp]
	: NUMBER { $exp = Literal.createNumeric(new BigDecimal($NUMBER.text)); }
	;

atom returns [Exp exp]
@init { List<Exp> args = null; }
	: SINGLE_QUOTED_STRING { $exp = Literal.createString(unquote($SINGLE_QUOTED_STRING, "'")); }
	| DOUBLE_QUOTED_STRING { $exp = Literal.createString(unquote($DOUBLE_QUOTED_STRING, "\"")); }
	| numericLiteral { $exp = $numericLiteral.exp; }
	| NULL { $exp = Literal.nullValue; }
	// (x) is x in parentheses, (x, y) a tuple
	| LPAREN expList RPAREN { $exp = call("()", Syntax.Parentheses, toArray($expList.list)); }
	// empty items are dropped, so {} and {a,} are accepted
	| LBRACE expOrEmptyList RBRACE
	  {
		List<Exp> items = $expOrEmptyList.list;
		while (items.remove(null)) {
		}
		$exp = call("{}", Syntax.Braces, toArray(items));
	  }
	| caseExpression { $exp = $caseExpression.exp; }
	| ifExpression { $exp = $ifExpression.exp; }
	| identifier ( LPAREN expOrEmptyList RPAREN { args = $expOrEmptyList.list; } )?
	  { $exp = createCall(null, $identifier.segment, args); }
	;

// An empty item is null.
expressionOrEmpty returns [Exp exp]
	: expression { $exp = $expression.exp; }
	| /* empty */ { $exp = null; }
	;

expOrEmptyList returns [List<Exp> list]
@init { $list = new ArrayList<Exp>(); }
	: a=expressionOrEmpty { $list.add($a.exp); } ( COMMA b=expressionOrEmpty { $list.add($b.exp); } )*
	;

expList returns [List<Exp> list]
@init { $list = new ArrayList<Exp>(); }
	: a=expression { $list.add($a.exp); } ( COMMA b=expression { $list.add($b.exp); } )*
	;

// CASE x WHEN v THEN r ... [ELSE d] END is the "Case" function; without x it is an IF.
caseExpression returns [Exp exp]
@init {
	List<Exp> args = new ArrayList<Exp>();
	boolean match = false;
}
	: CASE ( v=expression { args.add($v.exp); match = true; } )?
	  ( WHEN w=expression THEN t=expression { args.add($w.exp); args.add($t.exp); } )*
	  ( ELSE d=expression { args.add($d.exp); } )?
	  END
	  { $exp = match ? call("Case", Syntax.Case, toArray(args)) : call("IF", Syntax.IF, toArray(args)); }
	;

// IF c THEN r [ELSEIF c THEN r]... [ELSE d] END: arguments c, r, c, r, ..., [d]
ifExpression returns [Exp exp]
@init { List<Exp> args = new ArrayList<Exp>(); }
	: IF c=expression THEN t=expression { args.add($c.exp); args.add($t.exp); }
	  ( ELSEIF c=expression THEN t=expression { args.add($c.exp); args.add($t.exp); } )*
	  ( ELSE d=expression { args.add($d.exp); } )?
	  END
	  { $exp = call("IF", Syntax.IF, toArray(args)); }
	;

// ---------------------------------------------------------------- identifiers

compoundId returns [Id id]
@init { List<Id.Segment> segments = new ArrayList<Id.Segment>(); }
	: a=identifier { segments.add($a.segment); } ( DOT b=identifier { segments.add($b.segment); } )*
	  { $id = new Id(segments); checkEnd($ctx); }
	;

identifier returns [Id.Segment segment]
	: nameSegment { $segment = $nameSegment.segment; }
	| keyIdentifier { $segment = $keyIdentifier.segment; }
	;

nameSegment returns [Id.NameSegment segment]
	: keyword { $segment = new Id.NameSegment($keyword.text, Id.Quoting.UNQUOTED); }
	| ID { $segment = new Id.NameSegment($ID.text, Id.Quoting.UNQUOTED); }
	| QUOTED_ID { $segment = new Id.NameSegment(unquote($QUOTED_ID, "]"), Id.Quoting.QUOTED); }
	;

// &[k1]&[k2]
keyIdentifier returns [Id.KeySegment segment]
@init { List<Id.NameSegment> parts = new ArrayList<Id.NameSegment>(); }
	: ( ampId { parts.add($ampId.segment); } )+ { $segment = new Id.KeySegment(parts); }
	;

ampId returns [Id.NameSegment segment]
	: AMP_QUOTED_ID
	  {
		String s = $AMP_QUOTED_ID.text;
		$segment = new Id.NameSegment(s.substring(2, s.length() - 1).replace("]]", "]"), Id.Quoting.QUOTED);
	  }
	| AMP_UNQUOTED_ID { $segment = new Id.NameSegment($AMP_UNQUOTED_ID.text.substring(1), Id.Quoting.UNQUOTED); }
	;

// keywords that may also be names
keyword
	: DIMENSION
	| PROPERTIES
	;

// ---------------------------------------------------------------- lexer (keywords in any case)

AND : A N D ;
AS : A S ;
CASE : C A S E ;
CELL : C E L L ;
DIMENSION : D I M E N S I O N ;
ELSE : E L S E ;
ELSEIF : E L S E I F ;
EMPTY : E M P T Y ;
END : E N D ;
FROM : F R O M ;
IF : I F ;
IN : I N ;
IS : I S ;
MATCHES : M A T C H E S ;
MEMBER : M E M B E R ;
NON : N O N ;
NOT : N O T ;
NULL : N U L L ;
ON : O N ;
OR : O R ;
PROPERTIES : P R O P E R T I E S ;
SELECT : S E L E C T ;
SET : S E T ;
THEN : T H E N ;
WHEN : W H E N ;
WHERE : W H E R E ;
WITH : W I T H ;
XOR : X O R ;

EQ : '=' ;
NE : '<>' ;
LE : '<=' ;
LT : '<' ;
GE : '>=' ;
GT : '>' ;
PLUS : '+' ;
MINUS : '-' ;
ASTERISK : '*' ;
SOLIDUS : '/' ;
CONCAT : '||' ;
COLON : ':' ;
COMMA : ',' ;
DOT : '.' ;
LPAREN : '(' ;
RPAREN : ')' ;
LBRACE : '{' ;
RBRACE : '}' ;

NUMBER
	: DIGIT+ ( '.' DIGIT* )? EXPONENT?
	| '.' DIGIT+ EXPONENT?
	;

SINGLE_QUOTED_STRING : '\'' ( ~'\'' | '\'\'' )* '\'' ;
DOUBLE_QUOTED_STRING : '"' ( ~'"' | '""' )* '"' ;

// [name]; "]]" stands for "]"
QUOTED_ID : '[' ( ~']' | ']]' )* ']' ;
AMP_QUOTED_ID : '&' QUOTED_ID ;
AMP_UNQUOTED_ID : '&' ID ;

ID : LETTER ( LETTER | DIGIT )* ;

WS : [ \t\r\n\f]+ -> skip ;

fragment LETTER : [a-zA-Z_$\u0080-\uFFFE] ;
fragment DIGIT : [0-9] ;
fragment EXPONENT : [eE] [+-]? DIGIT+ ;

fragment A : [aA] ;
fragment B : [bB] ;
fragment C : [cC] ;
fragment D : [dD] ;
fragment E : [eE] ;
fragment F : [fF] ;
fragment H : [hH] ;
fragment I : [iI] ;
fragment L : [lL] ;
fragment M : [mM] ;
fragment N : [nN] ;
fragment O : [oO] ;
fragment P : [pP] ;
fragment R : [rR] ;
fragment S : [sS] ;
fragment T : [tT] ;
fragment U : [uU] ;
fragment W : [wW] ;
fragment X : [xX] ;
fragment Y : [yY] ;
