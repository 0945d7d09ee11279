/*
 * Filled by Gson from JSON, as image_url has no setter.
 */
package com.garmebex.petsapp.models;

/**
 * One album picture.
 */
public class Images {
    private String image_url;

    public String getImg() {
        return image_url;
    }
}
