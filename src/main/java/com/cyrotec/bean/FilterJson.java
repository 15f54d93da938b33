package com.cyrotec.bean;

import java.util.List;

/**
 * The chosen filters, sent as JSON text in the search URL.
 */
public class FilterJson {
    private String sort;
    private String category;
    private List<String> tags;

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
