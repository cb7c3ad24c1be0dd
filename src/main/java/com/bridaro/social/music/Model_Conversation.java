/*
 * Holds one chat message record as stored in the realtime database. It is a plain bean with a
 * no-argument constructor, getters and setters, so Firebase can map it to and from the database.
 * In image messages written by MetaData.sendImage, userId is always the sender and info is the
 * download URL. There, key holds this record's push key and senderKey holds the push key of its
 * paired copy in the other user's conversation.
 */
package com.bridaro.social.music;

public class Model_Conversation {

    private String key;
    private String userId;
    private String senderKey;
    private String info;
    private String textOrMedia;
    private String timeStamp;
    private String deliveryStatus;

    public Model_Conversation() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSenderKey() {
        return senderKey;
    }

    public void setSenderKey(String senderKey) {
        this.senderKey = senderKey;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTextOrMedia() {
        return textOrMedia;
    }

    public void setTextOrMedia(String textOrMedia) {
        this.textOrMedia = textOrMedia;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }
}
