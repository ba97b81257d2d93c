/*
 * Keeps the server's status and reason beside the usual exception message.
 */
package com.renlenex.common.exceptions;

/**
 * An error the server reported: its status, message and reason.
 */
public class PAException extends Exception {
    private final String status;
    private final String reason;

    public PAException(String status, String message, String reason) {
        super(message);
        this.status = status;
        this.reason = reason;
    }

    @Override
    public String toString() {
        // Prints all three fields, e.g. PAException{status=error, message=..., reason=...}; a null
        // field prints as "null".
        return "PAException{status=" + status + ", message=" + getMessage() + ", reason=" + reason + "}";
    }
}
