package com.garmebex.petsapp.api;

/**
 * The reply to a FileApi upload.
 */
public class Respond {
    private boolean error;
    private String message;

    public boolean getError() {
        return error;
    }
}
