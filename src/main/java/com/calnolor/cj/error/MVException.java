/*
 * A checked exception whose getMessage returns the text kept in its own field.
 */
package com.calnolor.cj.error;

public final class MVException extends Exception {
    private String message;

    public MVException(String message) {
        this.message = message;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
