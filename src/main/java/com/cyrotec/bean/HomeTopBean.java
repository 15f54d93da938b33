/*
 * Groups two Banner lists, banners and funcs, with a list of FragmentBean. It has getters only,
 * and unset lists read null.
 */
package com.cyrotec.bean;

import java.util.List;

public class HomeTopBean {
    private List<Banner> banners;
    private List<Banner> funcs;
    private List<FragmentBean> fragments;

    public List<Banner> getBanners() {
        return banners;
    }

    public List<Banner> getFuncs() {
        return funcs;
    }

    public List<FragmentBean> getFragments() {
        return fragments;
    }
}
