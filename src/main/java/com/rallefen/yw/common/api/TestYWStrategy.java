/*
 * Supplies the test settings that YWApiScheme uses when api_type is neither 1 nor 2: the static
 * block fills one shared model with test-network addresses, debug and developing flags on, version
 * names appended and a status value of 1, and each instance hands that model to YWStrategy.
 */
package com.rallefen.yw.common.api;

/**
 * 作用: 测试直连的接口地址
 */

public class TestYWStrategy extends YWStrategy {

    /**
     * One model for the class; YWStrategy keeps this reference, so setters on any instance change
     * it for all.
     */
    private static YWApiConfigModel MODEL = new YWApiConfigModel();

    static {
        MODEL.setId("测试直连");// id

        MODEL.setApi_url("http://192.168.30.170:9080/jms/fetchData.do"); // 测试直连地址(写死不会变)
        MODEL.setPmh_api_url("http://staging.rest.prod-host.example/v3.21/");
        MODEL.setUser_center_url("http://192.168.30.170:9080/"); // 用户中心接口
        MODEL.setLog_url("http://192.168.29.48:8080/"); // 测试log url
        MODEL.setUp_file_url("http://192.168.30.170:8080/uploadServlet?dir=appImage");//测试上传地址
        MODEL.setWeb_app_url("http://192.168.30.170:8888/wx/recommand/recommand.do#");//推荐有奖  地址
        MODEL.setPoint_help_url("http://192.168.30.170:8080/activity/points/showHelp.kq");//积分帮助中心地址

        MODEL.setDebug_log_is_enable(true);// log日志设置(写死默认值)
        MODEL.setIs_developing(true); // 开发中的标志(写死默认值)
        MODEL.setStatus_ok_value(1); // 解析status用到(写死默认值)
        MODEL.setApi_url_add_version_name(true); // true表示在接口后面加版本名(写死默认值)
        MODEL.setGoogle_tracking_Id("");
        MODEL.setEmail_log_enable(true);
        MODEL.setError_log_enable(true);

    }

    public TestYWStrategy() {
        super(MODEL);
    }

}
