/*
 * A Serializable photo record: thumb, content and original strings plus a float ratio, which is 0
 * when unset. CommoditiesInfoPager displays content as each page's image.
 */
package com.cyrotec.bean;

import java.io.Serializable;

public class Photos implements Serializable {
    private String thumb;
    private String content;
    private String original;
    private float ratio;

    public String getThumb() {
        return thumb;
    }

    public String getContent() {
        return content;
    }

    public String getOriginal() {
        return original;
    }

    public float getRatio() {
        return ratio;
    }
}
