package com.rallefen.yw.common.authentication;

import com.rallefen.framework.authentication.IBaseActionListener;

/**
 * 封装的异步返回接口
 */
public interface IActionListener extends IBaseActionListener<ActionResult> {}
