/*
 * Holds one nearby shop entry: id, name, distance, share count, arg_spend and share_url_and_id,
 * all as strings. No field is parsed or checked, so distance and counts keep whatever text was
 * set. Callers must convert them before doing arithmetic or sorting them numerically.
 */
package com.rallefen.yw.model.viewmodel;

public class NearByListModel {
    private String arg_spend;
    private String distance;
    private String share_url_and_id;
    private String sharecount;
    private String shop_id;

    public String getArg_spend() {
        return arg_spend;
    }

    public void setArg_spend(String arg_spend) {
        this.arg_spend = arg_spend;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getShare_url_and_id() {
        return share_url_and_id;
    }

    public void setShare_url_and_id(String share_url_and_id) {
        this.share_url_and_id = share_url_and_id;
    }

    public String getSharecount() {
        return sharecount;
    }

    public void setSharecount(String sharecount) {
        this.sharecount = sharecount;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    private String shop_name;
}
