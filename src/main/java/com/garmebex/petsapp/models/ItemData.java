/*
 * Read-only model of a listed item: identifiers, text, price, contact, images, flags and counters.
 * No method assigns a field, so values arrive through reflection such as Gson's. Gson's default
 * mapping matches field names, so renaming a field changes which key fills it. Several getters
 * differ from their fields' names; for example getLoc returns location and getCat returns
 * category.
 */
package com.garmebex.petsapp.models;

public class ItemData {
    private int id;
    private String title;
    private String desc;
    private int cityid;
    private int currency;
    private String price;
    private int purpose;
    private String phone;
    private String category;
    private String image_url;
    private String item_url;
    private Images[] album;
    private String time;
    private String location;
    private int have_album;
    private int fav;
    private int featured;
    private int userid;
    private String user_name;
    private int views;

    public int getId() {
        return id;
    }

    public int getCityid() {
        return cityid;
    }

    public int getCurrency() {
        return currency;
    }

    public int getPurpose() {
        return purpose;
    }

    public String getPrice() {
        return price;
    }

    public String getPhone() {
        return phone;
    }

    public String getLoc() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCat() {
        return category;
    }

    public String getImg() {
        return image_url;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return item_url;
    }

    public Images[] getAlbumImage() {
        return album;
    }

    /**
     * Returns the raw int flag rather than a boolean; fav and featured are held the same way.
     */
    public int haveAlbum() {
        return have_album;
    }

    public int getFav() {
        return fav;
    }

    public int getFeatured() {
        return featured;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return user_name;
    }

    public int getViews() {
        return views;
    }

}
