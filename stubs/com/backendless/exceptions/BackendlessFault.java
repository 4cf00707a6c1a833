/* Stand-in for a Backendless error report (not rebuilt here): just a message. */
package com.backendless.exceptions;

public class BackendlessFault {
    private final String message;

    public BackendlessFault(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BackendlessFault: " + message;
    }
}
