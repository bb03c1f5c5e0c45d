package com.norvitra.quix.model;

/**
 * A note of a room: its title, the url it opens and its document id.
 */
public class NotesModel {
    private String title, url, id;

    public NotesModel(String title, String url, String id) {
        this.title = title;
        this.url = url;
        this.id = id;
    }

    public String getTitle() { return title; }
    public String getUrl() { return url; }
    public String getId() { return id; }
}
