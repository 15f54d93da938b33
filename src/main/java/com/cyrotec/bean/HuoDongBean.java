/*
 * Wraps a list of HuoDong items. The list stays null unless it is set from outside.
 */
package com.cyrotec.bean;

import java.util.List;

public class HuoDongBean {
    private List<HuoDong> list;

    public List<HuoDong> getList() {
        return list;
    }
}
