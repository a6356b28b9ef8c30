/*
 * Extends the framework's ApiConfigModel with five extra address fields that the YW strategies
 * fill and YWStrategy reads back. The base class supplies the shared settings such as the api and
 * log addresses and the flags, while the getters and setters here only store and return the
 * strings as given.
 */
package com.rallefen.yw.common.api;

import com.rallefen.framework.util.api.ApiConfigModel;

/**
 * 接入配置的扩展参数
 *
 */
public class YWApiConfigModel extends ApiConfigModel {
    /**
     * Unset fields stay null; OtherYWStrategy never sets this one or the up-file, help and web-app
     * fields.
     */
    private String user_center_url; //用户中心
    private String pmh_api_url;//pmh Api地址

    private String up_file_url;//上传文件地址
    private String point_help_url;//积分帮助中心地址
    private String web_app_url;//推荐有奖地址

    public String getPoint_help_url() {
        return point_help_url;
    }

    public void setPoint_help_url(String point_help_url) {
        this.point_help_url = point_help_url;
    }

    public String getWeb_app_url() {
        return web_app_url;
    }

    public void setWeb_app_url(String web_app_url) {
        this.web_app_url = web_app_url;
    }

    public String getUp_file_url() {
        return up_file_url;
    }

    public void setUp_file_url(String up_file_url) {
        this.up_file_url = up_file_url;
    }


    public String getPmh_api_url() {
        return pmh_api_url;
    }

    public void setPmh_api_url(String pmh_api_url) {
        this.pmh_api_url = pmh_api_url;
    }

    public String getUser_center_url() {
        return user_center_url;
    }

    public void setUser_center_url(String user_center_url) {
        this.user_center_url = user_center_url;
    }

}
