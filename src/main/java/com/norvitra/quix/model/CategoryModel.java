/*
 * Holds one category's name, picture, status and id. The five-argument constructor also records
 * categoryid, which stays null after the four-argument one.
 */
package com.norvitra.quix.model;

/**
 * A category or, with categoryid set, a subcategory of that category.
 */
public class CategoryModel {
    /**
     * status is stored but has no getter here.
     */
    private String name, pic, status, id, categoryid;

    public CategoryModel(String name, String pic, String status, String id) {
        this.name = name;
        this.pic = pic;
        this.status = status;
        this.id = id;
    }

    public CategoryModel(String name, String pic, String status, String id, String categoryid) {
        this(name, pic, status, id);
        this.categoryid = categoryid;
    }

    public String getName() { return name; }
    public String getPic() { return pic; }
    public String getId() { return id; }
    public String getCategoryid() { return categoryid; }
}
