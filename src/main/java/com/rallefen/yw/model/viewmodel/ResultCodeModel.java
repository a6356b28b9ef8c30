package com.rallefen.yw.model.viewmodel;

/**
 * Answer of app_report_offense and app_delete_comment; no field of it is read.
 */
public class ResultCodeModel {

}
