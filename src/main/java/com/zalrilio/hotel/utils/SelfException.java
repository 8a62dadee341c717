/*
 * Checked throwable carrying only a message, extending Throwable directly rather than Exception.
 */
package com.zalrilio.hotel.utils;

/**
 * 异常捕获
 */
public class SelfException extends Throwable {

    public SelfException(String message) {
        super(message);
    }
}
