/*
 * Describes one offer click that GoToOffer writes under Clicks/<tracking id>: status, offer id,
 * user id and a millisecond timestamp.
 */
package com.jalsarex.Jobs.DataModels;

public class UserClick {
    /**
     * Данные для клика по оффер
     */

    private String ClickStatus;
    private String OfferID;
    private String UserId;
    /**
     * Epoch milliseconds taken from Calendar at click time.
     */
    private long Timestamp;

    /**
     * The no-argument constructor lets Firebase rebuild the object when a click is read back.
     */
    public UserClick() {
    }

    public long getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(long timestamp) {
        Timestamp = timestamp;
    }

    public String getClickStatus() {
        return ClickStatus;
    }

    public void setClickStatus(String clickStatus) {
        ClickStatus = clickStatus;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getOfferID() {
        return OfferID;
    }

    public void setOfferID(String offerID) {
        OfferID = offerID;
    }
}
