/*
 * Plain configuration holder for the API settings that ApiSchemeStrategy also exposes: service and
 * log URLs, development and debug switches, a strategy id, the version-suffix flag, the success
 * status value, a tracking id and two log switches. It has no logic of its own; each field is read
 * and written only through its own getter and setter.
 */
package com.rallefen.framework.util.api;

/**
 * Nothing is set by construction, so until a setter runs the String fields are null, the boolean
 * switches are false and status_ok_value is 0. A caller that reads a value it never set gets these
 * defaults rather than an error.
 */
public class ApiConfigModel {

    /** 接口地址 */
    private String api_url;

    /** 发送errorLog地址 */
    private String log_url;

    /** API是否开发模式 */
    private boolean is_developing;

    /** 调式log 该属性只给开发用的 */
    private boolean debug_log_is_enable;

    /** 名字id */
    private String id;

    /** 是否需要版本后缀 */
    private boolean api_url_add_version_name;

    /** 成功的状态值 */
    private int status_ok_value;

    /** 谷歌统计ID */
    private String google_tracking_Id;

    /** 是否启动发送邮件 */
    private boolean email_log_enable;

    /** 是否启用错误日志 */
    private boolean error_log_enable;

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getLog_url() {
        return log_url;
    }

    public void setLog_url(String log_url) {
        this.log_url = log_url;
    }

    /**
     * Accessor names follow the underscore field names exactly, such as isIs_developing and
     * getGoogle_tracking_Id, so renaming a field also changes the bean property name seen by any
     * code that looks up these accessors by name.
     */
    public boolean isIs_developing() {
        return is_developing;
    }

    public void setIs_developing(boolean is_developing) {
        this.is_developing = is_developing;
    }

    public boolean isDebug_log_is_enable() {
        return debug_log_is_enable;
    }

    public void setDebug_log_is_enable(boolean debug_log_is_enable) {
        this.debug_log_is_enable = debug_log_is_enable;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isApi_url_add_version_name() {
        return api_url_add_version_name;
    }

    public void setApi_url_add_version_name(boolean api_url_add_version_name) {
        this.api_url_add_version_name = api_url_add_version_name;
    }

    /**
     * Holds whatever value was last set, 0 if none; it is separate from
     * ApiScheme.getStatusOkValue, which does not read this model.
     */
    public int getStatus_ok_value() {
        return status_ok_value;
    }

    public void setStatus_ok_value(int status_ok_value) {
        this.status_ok_value = status_ok_value;
    }

    public String getGoogle_tracking_Id() {
        return google_tracking_Id;
    }

    public void setGoogle_tracking_Id(String google_tracking_Id) {
        this.google_tracking_Id = google_tracking_Id;
    }

    public boolean isEmail_log_enable() {
        return email_log_enable;
    }

    public void setEmail_log_enable(boolean email_log_enable) {
        this.email_log_enable = email_log_enable;
    }

    public boolean isError_log_enable() {
        return error_log_enable;
    }

    public void setError_log_enable(boolean error_log_enable) {
        this.error_log_enable = error_log_enable;
    }

}
