package com.rallefen.yw.model.viewmodel;

/**
 * Hot share tag of the discover index (hot_share_tag_item); no field of it is read.
 */
public class DiscoverHotShareItem {

}
