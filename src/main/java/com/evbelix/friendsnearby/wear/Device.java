package com.evbelix.friendsnearby.wear;

/**
 * A nearby device as the wearable receives it, in JSON.
 */
public class Device {
    private String id;
    private String initials;
    private String message;

    public void setId(String id) {
        this.id = id;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
