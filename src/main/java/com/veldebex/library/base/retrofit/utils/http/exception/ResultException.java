/*
 * Unchecked, so ReGlassServiceImpl.check can throw it from inside RxJava's map. getErrorMessage
 * returns the same text as getMessage.
 */
package com.veldebex.library.base.retrofit.utils.http.exception;

/**
 * The server answered with a non-zero code; errorMessage is its message.
 */
public class ResultException extends RuntimeException {
    private final String errorMessage;

    public ResultException(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
