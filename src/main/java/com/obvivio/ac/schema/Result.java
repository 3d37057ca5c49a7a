/*
 * Holds an operation's outcome code and message. Both are boxed, so either stays null until set,
 * and unboxing an unset code to an int would throw.
 */
package com.obvivio.ac.schema;

/**
 * The outcome of an operation: its code and message.
 */
public class Result {

    private Integer responseCode;
    private String responseMessage;

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }
}
