/*
 * Base class that holds one ApiSchemeStrategy and answers each configuration query by forwarding
 * to it, so callers depend on the scheme while the concrete settings can be swapped at runtime.
 * Subclasses supply setDefaultApiScheme to install their initial strategy. The one exception to
 * forwarding is the success status value, which is fixed here.
 */
package com.rallefen.framework.util.api;

public abstract class ApiScheme {

    private ApiSchemeStrategy mScheme;

    /**
     * The strategy is stored as given; with null, every forwarding getter below throws
     * NullPointerException until resetStrategy supplies one.
     */
    public ApiScheme(ApiSchemeStrategy scheme) {
        mScheme = scheme;
    }

    /**
     * Replaces the strategy in place, so every later getter call on this scheme reflects the new
     * settings.
     */
    public void resetStrategy(ApiSchemeStrategy scheme) {
        mScheme = scheme;
    }

    /**
     * 获取策略
     */
    public ApiSchemeStrategy getApiSchemeStrategy() {
        return this.mScheme;
    }

    /**
     * 接口地址
     */
    public String getApiUrl() {
        return this.mScheme.getApiUrl();
    }

    /**
     * 发送log的地址
     */
    public String getLogUrl() {
        return this.mScheme.getLogUrl();
    }

    /**
     * API是否开发模式：true 开发模式，false 生产模式
     */
    public boolean getIsDeveloping() {
        return this.mScheme.getIsDeveloping();
    }

    /**
     * 调式log 该属性只给开发用的
     */
    public boolean getDebugLogIsEnable() {
        return this.mScheme.getDebugLogIsEnable();
    }

    /**
     * 策略id（如果使用发布管理则该ID与当前版本对应）
     */
    public String getStrategyId() {
        return this.mScheme.getStrategyId();
    }

    /**
     * true 接口需要加上版本号
     */
    public boolean getApiUrlAddVersionName() {
        return this.mScheme.getApiUrlAddVersionName();
    }

    /**
     * 获取成功状态值
     */
    public int getStatusOkValue() {
        // Returns the constant 1 without consulting the strategy, so the strategy's own
        // getStatusOkValue has no effect through this class.
        return 1;
    }

    /**
     * 谷歌统计ID
     */
    public String getGoogle_tracking_Id() {
        return this.mScheme.getGoogle_tracking_Id();
    }

    public boolean isEmail_log_enable() {
        return this.mScheme.isEmail_log_enable();
    }

    public boolean isError_log_enable() {
        return this.mScheme.isError_log_enable();
    }

    /**
     * 设置默认的API策略
     */
    public abstract void setDefaultApiScheme();

}
