/*
 * Supplies the backup direct-connection settings: the static block fills a shared model with fixed
 * addresses and turns on the debug, developing and version-name flags, which the production
 * settings leave off. Each instance passes the model to YWStrategy, which reads it on every call.
 */
package com.rallefen.yw.common.api;

/**
 *作用: 备用直连接口地址
 *
 */
public class PDBYWStrategy extends YWStrategy {
    /**
     * Shared by all instances, so any setter called through one instance changes what the others
     * read.
     */
    private static YWApiConfigModel MODEL = new YWApiConfigModel();

    static {
        MODEL.setId("备用直连");// id
        MODEL.setApi_url("http://gateway.alt-host.example:2080/jms/fetchData.do"); // 备用直连地址
        MODEL.setLog_url("http://metrics.alt-host.example/"); // log url(写死不会变)
        MODEL.setPmh_api_url("http://rest.alt-host.example/v3.21"); // V3接口
        MODEL.setUser_center_url("http://gateway.alt-host.example:2080/"); // 用户中心接口
        MODEL.setUp_file_url("http://web.alt-host.example/uploadServlet?dir=appImage");//上传地址
        MODEL.setPoint_help_url("http://web.alt-host.example/activity/points/showHelp.kq");//积分帮助中心地址
        MODEL.setWeb_app_url("http://wechat.alt-host.example/wx/recommand/recommand.do#");//推荐有奖  地址

        MODEL.setDebug_log_is_enable(true);// log日志设置(写死默认值)
        MODEL.setIs_developing(true);// 开发中的标志(写死默认值)
        MODEL.setStatus_ok_value(1); // 解析status用到(写死默认值)
        MODEL.setApi_url_add_version_name(true); // true表示在接口后面加版本名(写死默认值)
        MODEL.setGoogle_tracking_Id("");
        MODEL.setEmail_log_enable(true);
        MODEL.setError_log_enable(true);
    }

    public PDBYWStrategy() {
        super(MODEL);
    }
}
