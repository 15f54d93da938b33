package com.cyrotec.bean;

/**
 * One filter choice: t is the label, d the value sent to the server. selected is kept by the client only.
 */
public class HomeTab {
    private String t;
    private String d;
    private boolean selected;

    public String getT() {
        return t;
    }

    public String getD() {
        return d;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
