/*
 * Turns any syntax error reported to it into an unchecked RuntimeException, so the exception
 * propagates out of the parser call that reported it and parsing stops at the first error. When a
 * LexerErrorListener is supplied, a non-empty message taken from it replaces the text the parser
 * passed in.
 */
package visu.platform.analyzer.engineer.parser;

import com.techstar.framework.components.taskmgr.helper.StringUtils;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.LexerNoViableAltException;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.misc.Utils;

public class VisuMdxErrorListener extends BaseErrorListener {

    private String parserString;
    /**
     * Null when the one-argument constructor is used; syntaxError then always reports the parser's
     * own msg.
     */
    private LexerErrorListener lexerErrorListener;

    public VisuMdxErrorListener(String parser) {
        this.parserString = parser;
    }

    public VisuMdxErrorListener(String parser, LexerErrorListener lexerErrorListener) {
        this.parserString = parser;
        this.lexerErrorListener = lexerErrorListener;
    }

    @Override
    public void syntaxError(@NotNull Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
                            int charPositionInLine, @NotNull String msg, RecognitionException e) {
        String message = msg;
        // A message recorded by the lexer takes precedence over the parser's own
        if (this.lexerErrorListener != null) {
            String lexMessage = lexerErrorListener.getMessage();
            if (StringUtils.isNotEmpty(lexMessage)) {
                message = lexMessage;
            }
        }
        // The RecognitionException becomes the cause and may be null, since ANTLR reports some
        // errors without one. Line and column are not added, so the exception text carries a
        // position only if msg or the lexer message does.
        throw new RuntimeException(message, e);
    }

    private String getErrorText(VisuMdxLexer recognizer) {
        CharStream input = recognizer._input;
        int tokenStartCharIndex = recognizer._tokenStartCharIndex;
        return input.getText(Interval.of(tokenStartCharIndex, input.index()));
    }

    private String getErrorAlt(RecognitionException e) {
        int startIndex = ((LexerNoViableAltException) e).getStartIndex();
        String symbol = "";
        if ((startIndex >= 0) && (startIndex < e.getInputStream().size())) {
            symbol = ((CharStream) e.getInputStream()).getText(Interval.of(startIndex, startIndex));
            symbol = Utils.escapeWhitespace(symbol, false);
        }
        return symbol;
    }
}
