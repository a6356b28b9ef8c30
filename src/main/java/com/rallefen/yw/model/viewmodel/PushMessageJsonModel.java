/*
 * Holds a push message's text and id, an action code and its action data as a PushResult object.
 * Unlike MessageViewModel, which keeps the action as an int, this model stores it as a String, so
 * comparing it with int codes needs a conversion first.
 */
package com.rallefen.yw.model.viewmodel;

public class PushMessageJsonModel {
    private String push_message;
    private String push_message_id;
    private PushResult action_data;
    private String action;

    public String getPush_message() {
        return push_message;
    }

    public void setPush_message(String push_message) {
        this.push_message = push_message;
    }

    public String getPush_message_id() {
        return push_message_id;
    }

    public void setPush_message_id(String push_message_id) {
        this.push_message_id = push_message_id;
    }

    public PushResult getAction_data() {
        return action_data;
    }

    public void setAction_data(PushResult action_data) {
        this.action_data = action_data;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

}
