/*
 * Serves both as the user sent in a request and as the user read from a reply: callers set only
 * what an operation needs, and Gson leaves null fields out of the JSON. city is an Integer so it
 * can stay null and be omitted, while uid is an int that is sent as 0 until set. The picture
 * address travels under the key profile_img.
 */
package com.garmebex.petsapp.models;

public class UserData {
    private int uid;
    private String name;
    private String username;
    private String email;
    private String password;
    private String phone;
    private Integer city;
    private String langcode;
    private String profile_img;

    public int getUId() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfileimg() {
        return profile_img;
    }

    public void setUId(int uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserName(String username) {
        this.username = username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCity(Integer city) {
        this.city = city;
    }

    public void setLangcode(String langcode) {
        this.langcode = langcode;
    }
}
