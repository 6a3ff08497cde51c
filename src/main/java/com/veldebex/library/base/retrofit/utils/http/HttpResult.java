/*
 * Gson fills these public fields from the answer's JSON by name.
 */
package com.veldebex.library.base.retrofit.utils.http;

/**
 * Every answer of the server: code 0 and data, or a non-zero code and a message.
 */
public class HttpResult<T> {
    public int code;
    public String message;
    public T data;
}
