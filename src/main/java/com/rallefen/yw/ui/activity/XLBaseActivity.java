package com.rallefen.yw.ui.activity;

/**
 * 主页面的基类, 主页面所用的功能都在ActivityBase中
 */
public class XLBaseActivity extends ActivityBase {

}
