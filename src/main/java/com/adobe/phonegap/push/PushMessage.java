/*
 * Holds one push message's title, body and badge count for PushServiceHandler, which shows the
 * title and body and sets the badge number only when it is above zero.
 */
package com.adobe.phonegap.push;

public class PushMessage {

    private String title;

    private String body;

    // -1 means no badge number
    private int badge = -1;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }
}
