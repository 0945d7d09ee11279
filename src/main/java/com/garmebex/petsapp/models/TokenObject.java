package com.garmebex.petsapp.models;

/**
 * The push token sent to the server, with the one it replaces.
 */
public class TokenObject {
    private String newtoken;
    private String oldtoken;

    public TokenObject(String newtoken, String oldtoken) {
        this.newtoken = newtoken;
        this.oldtoken = oldtoken;
    }
}
