package com.dalvatix.control.db;

/**
 * The splash image last saved in the loading table.
 */
public class Loading {
    private String url;
    private String md5;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
