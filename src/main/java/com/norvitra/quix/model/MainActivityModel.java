/*
 * Holds one room for the room lists. Each of the three constructors sets a different subset of
 * fields, and getters return null for any field the chosen constructor leaves unset.
 */
package com.norvitra.quix.model;

/**
 * One room as listed in the room rows. The 8-argument form is used for "Popular" rooms, where
 * extra holds the owner's user_id and extra1 the room status.
 */
public class MainActivityModel {
    /**
     * The fields are not final, but there are no setters, so values are fixed once the object is
     * constructed.
     */
    private String quizRoomName, userName, desc, search, id, user_id, pic, extra, extra1, views;

    public MainActivityModel(String quizRoomName, String userName, String desc, String id) {
        this.quizRoomName = quizRoomName;
        this.userName = userName;
        this.desc = desc;
        this.id = id;
    }

    /**
     * This form adds search and user_id but leaves pic, extra, extra1 and views null.
     */
    public MainActivityModel(String quizRoomName, String userName, String desc, String search, String id, String user_id) {
        this(quizRoomName, userName, desc, id);
        this.search = search;
        this.user_id = user_id;
    }

    /**
     * This form leaves search and user_id null, so getUser_id returns null for such a room even
     * though the owner id is held in extra.
     */
    public MainActivityModel(String quizRoomName, String userName, String desc, String id, String pic, String extra, String extra1, String views) {
        this(quizRoomName, userName, desc, id);
        this.pic = pic;
        this.extra = extra;
        this.extra1 = extra1;
        this.views = views;
    }

    public String getQuizRoomName() { return quizRoomName; }
    public String getUserName() { return userName; }
    public String getDesc() { return desc; }
    public String getSearch() { return search; }
    public String getId() { return id; }
    public String getUser_id() { return user_id; }
    public String getPic() { return pic; }
    public String getExtra() { return extra; }
    public String getExtra1() { return extra1; }
    public String getViews() { return views; }
}
