/*
 * Shared constants for the logging package: JSON key names for the device header and log records,
 * server paths, the tag values that select CustomThread's branch, and timing limits.
 * MIN_SEND_MILLIS and CONTINUE_SESSION_MILLIS are non-final statics, so code can change them at
 * runtime.
 */
package com.rallefen.framework.log;

/**
 * 
 * 常量类
 * 
 */

public class LogConstants
{
	/** 成功代码 */
	public static final int SUCCESS_CODE = 200;

	/** 最小发送间隔（毫秒） */
	public static long MIN_SEND_MILLIS = 10 * 1000;

	/** 是否压缩数据 */
	public static final boolean COMPRESS_DATA = true;

	/** 续接会话时间限制（10分钟==10*60*1000） */
	public static long CONTINUE_SESSION_MILLIS = 10 * 60 * 1000;

	/** 默认时区. */
	public static final int DEFAULT_TIME_ZONE = 8;

	/** 找不到的值为 Unknown */
	public static final String UNKNOWN = "Unknown";

	/** gsm类型 */
	public static final String GSM = "2G/3G";

	/** 0代表是pause */
	public static final int PAUSE_TAG = 0;
	/** 1代表是Resume */
	public static final int RESUME_TAG = 1;
	/** 2代表是Event */
	public static final int EVENT_TAG = 2;
	/** 3代表是Log, 记录异常 */
	public static final int LOG_TAG_ONE = 3;
	
	/** 4代表是Log, 记录日志内容 */
	public static final int LOG_TAG_TWO = 4;

	public static final String Recrod_App = "RecrodApp";//手机上报
	
	/************************************** 设备信息 ********************************************/
	//idmd5
	public static final String ID_MD5 = "IDMd5";
	/**当前页面 */
	public static final String CURRENT_PAGE = "CurrentPage";
	/**
	 * Holds the integer version code, or the UNKNOWN string when the package lookup fails.
	 */
	public static final String VERSION_CODE = "VersionCode";// App内部版本号
	/**
	 * Holds the locale's country code, or UNKNOWN when the default locale gives an empty one.
	 */
	public static final String COUNTRY = "Country";//国家
	public static final String LANGUAGE = "Language";//语言
	/**
	 * Holds whole hours of raw offset from GMT, or DEFAULT_TIME_ZONE (8) when no time zone is
	 * available.
	 */
	public static final String TIME_ZONE = "TimeZone";//时区
	/**
	 * Holds "width*height" in pixels, e.g. "720*1280", or UNKNOWN when reading fails.
	 */
	public static final String RESOLUTION = "Resolution";//分辨率
	/**
	 * Holds "Wi-Fi", GSM ("2G/3G") or UNKNOWN; for GSM, the subtype goes under "AccessSubtype".
	 */
	public static final String ACCESS = "Access";//网络接入信息
	/**
	 * Holds TelephonyManager's network operator name.
	 */
	public static final String CARRIER = "Carrier";
	//纬度
	public static final String LAT = "Lat";
	//经度
	public static final String LNG = "Lng";
	/**
	 * Holds the trimmed first line of /proc/cpuinfo, and is absent when that read fails.
	 */
	public static final String CPU = "Cpu";//cpu信息
	/**
	 * Holds the app's own package name.
	 */
	public static final String PACKAGE = "Package";
	//设备型号
	public static final String DEVICE_MODEL = "DeviceModel";
	
	/**
	 * Serves both as the header key and as the key DeviceInfo.getAppSign looks up through AppUtil.
	 */
	public static final String APP_SIGN = "AppSign";
	
	/**
	 * Holds Build.VERSION.RELEASE, e.g. "9".
	 */
	public static final String OS_VERSION = "OSVersion"; //操作系统版本

    // 在线参数专用
    public static final String SESSION_ID = "SessionId";
    public static final String REQ_TIME = "ReqTime";

    // 日志策略
    public static final String LOG_POLICY = "LogPolicy";

    /** 每次启动都发送日志 */
 	public static final String LAUNCH = "Launch";
    // 设置
    public static final String REPORT_POLICY = "ReportPolicy";
     /** 实时上传 */
    public static final String TERMINATE = "Terminate";

    // 配置是否变化
    public static final String ONLINE_CONFIG = "OnlineConfig";

    // 最近一次获取配置文件的时间
    public static final String LAST_CONFIG_TIME = "LastConfigTime";
    
    // 配置类型URL
    /** 在线参数获取路径 */
    public static final String CONFIG_URL = "Common/Log/CheckConfigUpdate";

    // 配置类型URL
    /** App日志上传路径 */
    public static final String APP_LOG_URL = "Common/Log/RecrodAppLogs";

    /** App首次启动时间 */
    public static final String FIRST_START_Mills ="FirstStartTime";


    /*************************************** 请求日志专用的需求 *************************************/

    /** 时间 */
    public static final String DATE_TIME = "DateTime";

    /** 日志的实内容 */
    public static final String BODY = "Body";

    /** 日志的头部 */
    public static final String HEADER = "Header";

    // 开始log
    public static final String LOGS = "Logs";
    // 开始事件
    public static final String EVENTS = "Events";
    // 开始页面
    public static final String PAGES = "Pages";

    // 页面之间的入口
    public static final String TRDN = "Trdn";

    // 页面之前的出口
    public static final String TRUP = "Trup";

    // 页面名称
    public static final String PAGE_NAME = "PageName";

    public static final String DURATION = "Duration";
    
    // 发送类型
    public static final String TYPE="Type";

    /** Run Session Start Time */
    public static final String START_MILLIS = "StartMillis";

    /** Run Session End Time */
    public static final String END_MILLIS = "EndMillis";
    
    

    /** Run Session Start Time */
    public static final String START_TIME = "StartTime";

    /** Run Session End Time */
    public static final String END_TIME = "EndTime";
}
