/*
 * Unchecked exception signalling an evaluation failure, optionally carrying a message.
 */
package visu.platform.analyzer.engineer.function;

public class AnayzerEvaluationException extends RuntimeException {

    public AnayzerEvaluationException() {
        super();
    }

    public AnayzerEvaluationException(String message) {
        super(message);
    }
}
