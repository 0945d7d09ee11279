/*
 * Write-only request payload of optional filters and targets (page, category, city, item, type,
 * search text and rating), set before it is attached to a ServerRequest. Fields are boxed, so any
 * that are not set stay null.
 */
package com.garmebex.petsapp.models;

public class MiscData {

    private Integer page;
    private Integer catid;
    private Integer scatid;
    private Integer cityid;
    private Integer itemid;
    private Integer userid;
    private String type;
    private String searchq;
    private Float rating;


    public void setPage(Integer page) {
        this.page = page;
    }

    public void setCatid(Integer catid) {
        this.catid = catid;
    }

    /**
     * Stores into scatid; setItemUserid likewise stores into userid.
     */
    public void setSubcid(Integer subcid) {
        this.scatid = subcid;
    }

    public void setSearchq(String searchq) {
        this.searchq = searchq;
    }

    public void setCity(int city) {
        this.cityid = city;
    }

    public void setItemid(Integer itemid) {
        this.itemid = itemid;
    }

    public void setItemUserid(Integer userid) {
        this.userid = userid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }
}
