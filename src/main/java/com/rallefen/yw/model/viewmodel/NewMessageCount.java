/*
 * Carries a count of new messages as an unparsed string, which is null until set.
 */
package com.rallefen.yw.model.viewmodel;

public class NewMessageCount {
    public String getResult_count() {
        return result_count;
    }

    public void setResult_count(String result_count) {
        this.result_count = result_count;
    }

    private String result_count;
}
