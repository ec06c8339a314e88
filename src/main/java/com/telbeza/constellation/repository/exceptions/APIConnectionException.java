/*
 * Unchecked exception carrying a message; callers need not declare it.
 */
package com.telbeza.constellation.repository.exceptions;

public class APIConnectionException extends RuntimeException {
    public APIConnectionException(String message) {
        super(message);
    }
}
