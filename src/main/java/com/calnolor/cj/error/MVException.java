package com.calnolor.cj.error;

public final class MVException extends Exception {
    private String message;

    public MVException(String message2) {
        this.message = message2;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
