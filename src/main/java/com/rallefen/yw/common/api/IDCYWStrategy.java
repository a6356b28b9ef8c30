/*
 * Supplies the production settings: a static block fills one shared YWApiConfigModel with fixed
 * service addresses and flags, and every instance hands that same model to YWStrategy, which reads
 * it on each call. Debug logging, the developing flag and version-name appending are all off, and
 * the status value counted as success is 1.
 */
package com.rallefen.yw.common.api;

/**
 * 正式直连的接口地址
 */
public class IDCYWStrategy extends YWStrategy {
    /**
     * Static, so all instances share it; a setter inherited from YWStrategy, such as setApiUrl,
     * changes the settings seen by every instance of this class.
     */
    private static YWApiConfigModel MODEL = new YWApiConfigModel();
    static {
        MODEL.setId("正式直连");// id
        MODEL.setApi_url("http://gateway.prod-host.example:81/jms/fetchData.do"); // 正式直连地址(写死不会变)
        MODEL.setLog_url("http://metrics.prod-host.example/"); // log url(写死不会变)

        MODEL.setPmh_api_url("http://rest.prod-host.example/v3.21/");
        MODEL.setUser_center_url("http://gateway.prod-host.example:81/");
        MODEL.setUp_file_url("http://web.prod-host.example/uploadServlet?dir=appImage");//上传地址
        MODEL.setPoint_help_url("http://web.prod-host.example/activity/points/showHelp.kq");//积分帮助中心地址
        MODEL.setWeb_app_url("http://wechat.prod-host.example/wx/recommand/recommand.do#");  //推荐有奖  地址

        MODEL.setDebug_log_is_enable(false);// log日志设置(写死默认值)
        MODEL.setIs_developing(false);// 开发中的标志(写死默认值)
        MODEL.setStatus_ok_value(1); // 解析status用到(写死默认值)
        MODEL.setApi_url_add_version_name(false); // true表示在接口后面加版本名(写死默认值)
        MODEL.setGoogle_tracking_Id("");
        MODEL.setEmail_log_enable(true);
        MODEL.setError_log_enable(true);
    }

    public IDCYWStrategy() {
        super(MODEL);
    }
}
