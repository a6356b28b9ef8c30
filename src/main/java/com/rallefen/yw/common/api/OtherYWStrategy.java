/*
 * Holds settings meant to be filled in at run time: the static block starts with empty api, log
 * and pmh addresses and with debug and developing flags on. The setter overrides write into the
 * static model that every instance passes to YWStrategy, so one change is seen by all instances.
 */
package com.rallefen.yw.common.api;

/**
 * 其它接口地址, 可在运行时修改
 *
 */
@SuppressWarnings("unused")
public class OtherYWStrategy extends YWStrategy {
    private static YWApiConfigModel MODEL = new YWApiConfigModel();

    static {
        MODEL.setId("其他");// id
        MODEL.setApi_url("");
        MODEL.setLog_url("");
        MODEL.setPmh_api_url("");

        MODEL.setDebug_log_is_enable(true);
        MODEL.setIs_developing(true);
        MODEL.setStatus_ok_value(1); // 解析status用到
        MODEL.setApi_url_add_version_name(false);
        MODEL.setGoogle_tracking_Id("");
        MODEL.setEmail_log_enable(true);
        MODEL.setError_log_enable(true);
    }

    public OtherYWStrategy() {
        super(MODEL);
    }

    /**
     * Writes to MODEL directly; the parent holds the same object, so the effect equals the
     * inherited setter.
     */
    @Override
    public void setApiUrl(String url) {
        MODEL.setApi_url(url);
    }

    @Override
    public void setPmhApiUrl(String url) {
        MODEL.setPmh_api_url(url);
    }

    public void setDebugLogIsEnable(boolean isCheck) {
        MODEL.setDebug_log_is_enable(isCheck);
    }

    public void setApiUrlAddVersionName(boolean isCheck) {
        MODEL.setApi_url_add_version_name(isCheck);
    }

    public void setLogUrl(String url) {
        MODEL.setLog_url(url);
    }

    public void setStatusOkValue(int value) {
        MODEL.setStatus_ok_value(value);
    }
}
