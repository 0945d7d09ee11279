/*
 * Carries one operation name plus whichever parts that operation needs; a part never set stays
 * null, and since Gson by default leaves null fields out, that part is absent from the JSON rather
 * than sent as null.
 */
package com.garmebex.petsapp.api;

import com.garmebex.petsapp.models.MiscData;
import com.garmebex.petsapp.models.TokenObject;
import com.garmebex.petsapp.models.UserData;

/**
 * The JSON body of every RequestInterface call. Each field name is the JSON key.
 */
public class ServerRequest {
    private String operation;
    private String parent;
    private String subtype;
    private UserData user;
    private MiscData misc;
    private TokenObject token;

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * The setter name differs in case: it writes subtype, so the JSON key is all lowercase.
     */
    public void setSubType(String subtype) {
        this.subtype = subtype;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public void setMisc(MiscData misc) {
        this.misc = misc;
    }

    public void setToken(TokenObject token) {
        this.token = token;
    }
}
