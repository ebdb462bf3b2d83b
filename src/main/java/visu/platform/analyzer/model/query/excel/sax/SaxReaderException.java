/*
 * Unchecked exception XLSReader throws to end a read; SaxReader.processSheet catches it.
 */
package visu.platform.analyzer.model.query.excel.sax;

public class SaxReaderException extends RuntimeException{

    public SaxReaderException(){}

    public SaxReaderException(String message){
        super(message);
    }
}
