/*
 * Collects the content lists for a recommendation screen: recommended SharedModel items,
 * ActivityItemModel entries, the latest PhotoModel items and TopicConversationModel topics, plus
 * topic_sum as an int. The lists are returned as stored, with no copying and no null substitution,
 * so an absent list reads as null rather than as an empty list.
 */
package com.rallefen.yw.model.viewmodel;

import java.util.List;

public class RecommendInfoModel {

    public List<SharedModel> getApp_index_recommand() {
        return app_index_recommand;
    }

    public void setApp_index_recommand(List<SharedModel> app_index_recommand) {
        this.app_index_recommand = app_index_recommand;
    }

    public List<ActivityItemModel> getIndex_activity_item() {
        return index_activity_item;
    }

    public void setIndex_activity_item(List<ActivityItemModel> index_activity_item) {
        this.index_activity_item = index_activity_item;
    }

    public List<PhotoModel> getIndex_index_latest() {
        return index_index_latest;
    }

    public void setIndex_index_latest(List<PhotoModel> index_index_latest) {
        this.index_index_latest = index_index_latest;
    }

    public List<TopicConversationModel> getApp_index_topic() {
        return app_index_topic;
    }

    public void setApp_index_topic(List<TopicConversationModel> app_index_topic) {
        this.app_index_topic = app_index_topic;
    }

    /**
     * topic_sum is set on its own and is not derived from the size of app_index_topic, so the two
     * can differ.
     */
    public int getTopic_sum() {
        return topic_sum;
    }

    public void setTopic_sum(int topic_sum) {
        this.topic_sum = topic_sum;
    }

    private int topic_sum;
    private List<SharedModel> app_index_recommand;
    private List<ActivityItemModel> index_activity_item;
    private List<PhotoModel> index_index_latest;
    private List<TopicConversationModel> app_index_topic;

}
