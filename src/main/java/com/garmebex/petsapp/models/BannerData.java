/*
 * Read-only holder for a banner's type, action, numeric id and image address; getImg returns the
 * image_url field.
 */
package com.garmebex.petsapp.models;

public class BannerData {
    private String type;
    private String action;
    private int id;
    private String image_url;

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return image_url;
    }

}
