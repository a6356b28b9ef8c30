package com.rallefen.framework.log;

/**
 * LOG 发送回调接口
 *
 */
public interface ISendCallBack
{
    /**
     * 成功动作
     */
    void onSuccess();
    /**
     * 失败动作
     */
    void onError();
}
