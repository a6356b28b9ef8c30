package com.rallefen.yw.model.viewmodel;

/**
 * Hot share tag of the discover index (hot_share_tag_item): the same tag entry as the home page's
 * topics (id, name and share count).
 */
public class DiscoverHotShareItem extends TopicConversationModel {
}
