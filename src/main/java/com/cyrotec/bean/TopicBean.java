/*
 * Wraps a list of Hots, which stays null until it is set from outside.
 */
package com.cyrotec.bean;

import java.util.List;

public class TopicBean {
    private List<Hots> hots;

    public List<Hots> getHots() {
        return hots;
    }
}
