package com.cyrotec.bean;

import java.io.InputStream;

/**
 * A compressed image ready for upload: its bytes as a stream, with their count.
 */
public class InputStreamBean {
    private InputStream inputStream;
    private int length;

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
