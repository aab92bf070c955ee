package com.evbelix.business.entity;

/**
 * The user of this device. DataControllerImpl stores it as JSON.
 */
public class User {
    private String initials;
    private String message;

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
