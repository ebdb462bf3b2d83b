/*
 * Turns a lexer's no-viable-alternative error into a readable message holding the text the lexer
 * had consumed for the failed token and the character it could not match. Other errors are
 * ignored, and each matching error overwrites the stored message, which getMessage returns.
 */
package visu.platform.analyzer.engineer.parser;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.LexerNoViableAltException;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.misc.Utils;

/** 
 * <pre>
 * ClassName 	LexerErrorListener
 * ClassDesc 	词法解析错误监听器
 * </pre>
 */
public class LexerErrorListener extends BaseErrorListener {
    /**
     * Stays null until a matching lexer error is reported.
     */
    private String message = null;

    @Override
    public void syntaxError(
        @NotNull
        Recognizer<?, ?> recognizer,
        Object offendingSymbol,
        int line,
        int charPositionInLine,
        @NotNull
        String msg,
        RecognitionException e)
    {
    	if (e instanceof org.antlr.v4.runtime.LexerNoViableAltException) {
    		String symbol = getErrorAlt(e);
            // The text is read from VisuMdxLexer's fields, so other recognizers leave the message
            // unchanged.
            if (recognizer instanceof VisuMdxLexer) {
                @SuppressWarnings("resource")
				String text = getErrorText((VisuMdxLexer) recognizer);
                if (text.endsWith("\n")) {
                    text = text.substring(0, text.length() - 1);
                }
                message = "不能识别字符串【" + text + "】，没有与之匹配的【  " + symbol + "  】";
            }
    	}
    }

    private String getErrorText(VisuMdxLexer recognizer) {
    	CharStream input = recognizer._input;
        int tokenStartCharIndex = recognizer._tokenStartCharIndex;
        // ANTLR intervals include both ends, so this spans from the failed token's first character
        // through the current input position.
        return input.getText(Interval.of(tokenStartCharIndex, input.index()));
    }
    
    private String getErrorAlt(RecognitionException e) {
    	int startIndex = ((LexerNoViableAltException) e).getStartIndex();
        String symbol = "";
        // A start index outside the stream leaves the symbol empty; otherwise whitespace is
        // escaped so a tab or newline shows up visibly in the message.
        if (startIndex >= 0 && startIndex < e.getInputStream().size()) {
            symbol = ((CharStream) e.getInputStream()).getText(Interval.of(startIndex, startIndex));
            symbol = Utils.escapeWhitespace(symbol, false);
        }
        return symbol;
    }

	/**
	 * Getter
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	
}
