/*
 * Pairs a list of NearByListModel entries with a ShopCount object for one set of nearby results.
 * Both are stored and returned by reference and stay null until set.
 */
package com.rallefen.yw.model.viewmodel;

import java.util.List;

public class NearByInfoModel {
    private List<NearByListModel> shop_and_url_item;
    private ShopCount shop_count;

    public List<NearByListModel> getShop_and_url_item() {
        return shop_and_url_item;
    }

    public void setShop_and_url_item(List<NearByListModel> shop_and_url_item) {
        this.shop_and_url_item = shop_and_url_item;
    }

    public ShopCount getShop_count() {
        return shop_count;
    }

    public void setShop_count(ShopCount shop_count) {
        this.shop_count = shop_count;
    }

}
