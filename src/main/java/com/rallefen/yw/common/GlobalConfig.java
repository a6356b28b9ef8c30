/*
 * String keys: NAME labels one configuration set, and the other four name its entries for maximum
 * ids and a recommend time.
 */
package com.rallefen.yw.common;

public class GlobalConfig
{
    public static final String NAME = "global_config";
    public static final String Max_Topic_Id = "max_topic_id";
    public static final String Max_Member_Share_Id = "max_member_share_id";
    public static final String Max_Sub_Member_Share_Id = "max_sub_member_share_id";
    public static final String Recommend_Time = "recommend_time";
}
