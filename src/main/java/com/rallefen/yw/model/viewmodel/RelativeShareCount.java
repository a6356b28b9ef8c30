package com.rallefen.yw.model.viewmodel;

/**
 * Wraps the related photo share count, which stays a string as the server sent it.
 */
public class RelativeShareCount {
    public String getSharephotocount() {
        return sharephotocount;
    }

    public void setSharephotocount(String sharephotocount) {
        this.sharephotocount = sharephotocount;
    }

    private String sharephotocount;
}
