/*
 * Application result type: the framework result plus extra result-code constants and a public Code
 * field.
 */
package com.rallefen.yw.common.authentication;

import com.rallefen.framework.authentication.BaseActionResult;

public class ActionResult extends BaseActionResult{
    /**
     * 本地操作成功
     */
    public static final String RESULT_CODE_LOCAL_SUCCESS = "6";
    /**
     * 断网，或网络链接错误
     */
    public static final String RESULT_CODE_NET_ERROR = "100";
    
    /**
     * 用户未登录
     */
    public static final String RESULT_CUSTOM_CODE_NOLOGIN = "7";
    
    /**
     * ActionTask branches on the inherited ResultCode, not on this field.
     */
    public String Code;

}
