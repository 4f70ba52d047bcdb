/*
 * Holds a level number, a group name and a list of category names, read from JSON with unknown
 * fields ignored.
 */
package com.renririx.dom.datamodel.corpus.category;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * One category level of a DOM account: its group name and the categories in it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryGroupDetail {

    private Integer level;
    private String groupName;
    /**
     * Starts as an empty list, so JSON without categories gives an empty list rather than null.
     * The getter returns this same list, so a caller's changes show up here.
     */
    private List<String> categories = new ArrayList<>();

    public CategoryGroupDetail() {
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }
}
