/*
 * A category with id, name and picture address; the constructor sets only id and name, so
 * image_url stays null unless Gson fills it from JSON.
 */
package com.garmebex.petsapp.models;

public class CatData {
    private int id;
    private String name;
    private String image_url;

    public CatData(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return image_url;
    }

    /**
     * A spinner shows the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
