/*
 * Holds one update record: who made it (id and name), its text, type, time stamp, status and key,
 * all as strings. A record is either built whole through the seven-argument constructor or built
 * empty and filled through the setters. Nothing here parses the time stamp or checks the type or
 * status values.
 */
package com.bridaro.social.music;

public class Model_Update {

    private String updateUserId;
    private String updateUserName;
    private String updateInfo;
    private String updateType;
    private String updateTimeStamp;
    private String status;
    private String key;

    /**
     * Leaves every field null; the setters fill them afterwards.
     */
    public Model_Update() {
    }

    /**
     * All seven parameters are strings in the same order as the fields, so swapping two arguments
     * at a call still compiles and stores each value in the wrong field.
     */
    public Model_Update(String updateUserId, String updateUserName, String updateInfo, String updateType, String updateTimeStamp, String status, String key) {
        this.updateUserId = updateUserId;
        this.updateUserName = updateUserName;
        this.updateInfo = updateInfo;
        this.updateType = updateType;
        this.updateTimeStamp = updateTimeStamp;
        this.status = status;
        this.key = key;
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }

    public String getUpdateUserName() {
        return updateUserName;
    }

    public void setUpdateUserName(String updateUserName) {
        this.updateUserName = updateUserName;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public String getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(String updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
