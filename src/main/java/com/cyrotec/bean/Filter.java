/*
 * Holds four separate lists of HomeTab, one per filter_ field, each set and read on its own.
 */
package com.cyrotec.bean;

import java.util.List;

public class Filter {
    /**
     * Each list is null until its setter runs; nothing here checks sizes or links an entry in one
     * list to an entry in another.
     */
    private List<HomeTab> filter_category;
    private List<HomeTab> filter_sex;
    private List<HomeTab> filter_age;
    private List<HomeTab> filter_sort;

    public List<HomeTab> getFilter_sort() {
        return filter_sort;
    }

    public void setFilter_sort(List<HomeTab> filter_sort) {
        this.filter_sort = filter_sort;
    }

    public List<HomeTab> getFilter_age() {
        return filter_age;
    }

    public void setFilter_age(List<HomeTab> filter_age) {
        this.filter_age = filter_age;
    }

    public List<HomeTab> getFilter_sex() {
        return filter_sex;
    }

    public void setFilter_sex(List<HomeTab> filter_sex) {
        this.filter_sex = filter_sex;
    }

    public List<HomeTab> getFilter_category() {
        return filter_category;
    }

    public void setFilter_category(List<HomeTab> filter_category) {
        this.filter_category = filter_category;
    }
}
