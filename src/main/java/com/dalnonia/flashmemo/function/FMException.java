/*
 * Checked exception whose four constructors pass an optional message and cause straight to
 * Exception.
 */
package com.dalnonia.flashmemo.function;

public class FMException extends Exception{
    public FMException(){}
    public FMException(String detailMessage) {
        super(detailMessage);
    }
    public FMException(String detailMessage, Throwable throwable) {
        super(detailMessage,throwable);
    }
    public FMException(Throwable throwable) {
        super(throwable);
    }
}
