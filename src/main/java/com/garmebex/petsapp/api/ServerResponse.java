/*
 * Reply body of the api.php operation call, filled by Gson from JSON keys that match the field
 * names. Callers read result first and then the part they asked for; any key missing from the
 * reply leaves its getter returning null.
 */
package com.garmebex.petsapp.api;

import com.garmebex.petsapp.models.CatData;
import com.garmebex.petsapp.models.Images;
import com.garmebex.petsapp.models.ItemData;
import com.garmebex.petsapp.models.MiscData;
import com.garmebex.petsapp.models.UserData;

public class ServerResponse {
    /**
     * Sent under the key items and exposed through getItemsListing.
     */
    private ItemData[] items;
    private ItemData item;
    /**
     * Sent under the key url, although getImagelist exposes it as a list of images.
     */
    private Images[] url;
    private CatData[] cats;
    private MiscData rep;
    private String result;
    private String message;
    private UserData user;

    public ItemData[] getItemsListing() {
        return items;
    }

    public ItemData getItemInfo() {
        return item;
    }
    public Images[] getImagelist() {
        return url;
    }
    public CatData[] getCats() {return cats;}

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
    public UserData getUser() {
        return user;
    }
    public MiscData getRep(){return rep;}
}
