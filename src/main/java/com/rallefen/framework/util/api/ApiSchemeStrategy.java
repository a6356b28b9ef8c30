/*
 * Contract for one complete set of API settings that ApiScheme forwards its queries to. Every
 * member is a getter except setApiUrl, which is the only way to change a value through this
 * interface.
 */
package com.rallefen.framework.util.api;

public interface ApiSchemeStrategy {

    /**
     * 接口地址
     */
    String getApiUrl();

    /**
     * 发送log的地址
     */
    String getLogUrl();

    /**
     * API是否开发模式：true 开发模式，false 生产模式
     */
    boolean getIsDeveloping();

    /**
     * 调式log 该属性只给开发用的
     */
    boolean getDebugLogIsEnable();

    /**
     * 策略id（如果使用发布管理则该ID与当前版本对应）
     */
    String getStrategyId();

    /**
     * true 接口需要加上版本号
     */
    boolean getApiUrlAddVersionName();

    /**
     * 获取成功状态值
     */
    int getStatusOkValue();

    /**
     * 谷歌统计ID
     */
    String getGoogle_tracking_Id();

    /**
     * 是否启动发送邮件
     */
    boolean isEmail_log_enable();

    /**
     * 是否启用错误日志
     */
    boolean isError_log_enable();

    /**
     * Only mutator in the contract; it takes a new service address.
     */
    void setApiUrl(String api_url);

}
