/*
 * Room entity whose fields map to the columns of the DataModel table, the table name that
 * DataDao's queries use. Room reads and writes the private fields through the public no-argument
 * constructor and the getter and setter pairs. Renaming a field or an accessor therefore renames
 * the column or breaks the mapping.
 */
package com.jalsarex.Jobs.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Оффер из Offers/offers, хранится локально для выбора по стране
 */

@Entity
public class DataModel {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String offer_id;
    private String title;
    private String description;
    private String offerphoto;
    private String offerlink;
    /**
     * Stored as text, not a number. In OffersTest a payout of "2.5" is shown as a reward of 25.
     */
    private String payout;
    /**
     * getOffersByCountry matches this exactly; the tests store two-letter codes such as DE.
     */
    private String country;

    public DataModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOfferphoto() {
        return offerphoto;
    }

    public void setOfferphoto(String offerphoto) {
        this.offerphoto = offerphoto;
    }

    public String getOfferlink() {
        return offerlink;
    }

    public void setOfferlink(String offerlink) {
        this.offerlink = offerlink;
    }

    public String getPayout() {
        return payout;
    }

    public void setPayout(String payout) {
        this.payout = payout;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
