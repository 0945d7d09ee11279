/*
 * A city as a numeric id paired with its display name; the id is read back through getId.
 */
package com.garmebex.petsapp.models;

public class CityData {
    private int id;
    private String name;

    public CityData(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    /**
     * A spinner shows the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
