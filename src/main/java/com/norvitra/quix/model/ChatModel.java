/*
 * Holds one chat message's text, sender name, sender id, time and document id, all set once in the
 * constructor with no setters.
 */
package com.norvitra.quix.model;

/**
 * One chat message; item_id is its document id.
 */
public class ChatModel {
    private String message, username, userid, time, item_id;

    /**
     * time is a String, so any formatting or parsing is left to the caller.
     */
    public ChatModel(String message, String username, String userid, String time, String item_id) {
        this.message = message;
        this.username = username;
        this.userid = userid;
        this.time = time;
        this.item_id = item_id;
    }

    public String getMessage() { return message; }
    public String getUsername() { return username; }
    public String getUserid() { return userid; }
    public String getTime() { return time; }
    public String getItem_id() { return item_id; }
}
