/*
 * Holds shared settings as static fields: the server address and update-check path, preference and
 * intent-extra keys, broadcast action names, update-frequency and notification codes, and numeric
 * error codes. Fields without final are plain statics that any code can reassign at runtime, while
 * final ones are fixed at compile time.
 */
package valledor.framework.util;

public class Constants {
	
	/**
	 * Ends with a slash because PATH_APP_CHECK starts without one, and URL_CHECK_UPDATE joins the
	 * two by plain concatenation, giving exactly one separator between host and path.
	 */
	public static  String SERVER_HOST = "http://203.0.113.10/";

	public static boolean sIsDebugLog = true;

	/**
	 * URL_CHECK_UPDATE is computed once, when the class initializes, from the values of
	 * SERVER_HOST and this path at that moment, so reassigning either field later leaves the
	 * stored URL unchanged.
	 */
	public static String PATH_APP_CHECK = "SAFUpgradeServer/check";

	// 检测更新地址
	public static String URL_CHECK_UPDATE = SERVER_HOST + PATH_APP_CHECK;

	public static final int SERVICE_VERSION = 620;

	public static final String FRAMEWORK_PACKAGE_NAME = "valledor.framework";

	// 更新方式
	public static final String UPDATE_TYPE_PATCH = "patch";
	public static final String UPDATE_TYPE_APK = "apk";

	// preference keys
	public static final String PREFERENCE_SAF = "valledor.framework_preferences";
	/**
	 * PREFERENCE_SAF names a preference file and PREFERENCE_KEY_TIMER a key inside it; changing
	 * either makes reads look in a different place than earlier writes used.
	 */
	public static final String PREFERENCE_KEY_TIMER = "timer";

	public static final String APP_UPDATE_TYPE = "appUpdateType";
	// IAP服务Action
	public static String IAP_COMPONENT_SERVICE_ACTION = "com.aspire.purchaseservice.BIND";
	public static String SAF_FRAMEWORK_SERVICE_ACTION = "valledor.framework.sdk.ISAFFramework";

	//valledor framework 的服务的名字
	public static String SAF_FRAMEWORK_SERVICE_NAME = "valledor.framework.SafFrameworkManager";
	
	/**
	 * Not final, so readers get whatever value was last assigned, not a value inlined at compile
	 * time.
	 */
	public static boolean sIsIAPtestVersion = true;
	
	public static String SAF_COMPONENT_TEST_FLAG = "test";
	
	public static String IAP_COMPONENT_PACKAGE_NAME = "mm.purchasesdk.iapservice";
	public static String ACTION_TO_INSTALL = "valledor.framework.ACTION_TO_INSTALL";
	public static String ACTION_TO_INSTALL_IAP = "valledor.framework.ACTION_TO_INSTALL_IAP";
	/**
	 * Unlike the neighbouring actions, this value has no package prefix, so anything matching on
	 * it must use exactly this short string.
	 */
	public static String ACTION_TO_INSTALL_BOTH = "install_both";
	
	public static String ACTION_NETWORK_ERROR = "valledor.framework.ACTION_NETWORK_ERROR";

	public static String ACTION_TO_UPDATE = "valledor.framework.ACTION_TO_UPDATE";
	
	public static String SAF_COMPONENT_KEY = "android.intent.category.VALLEDOR.COMPONENT";
	
	
	/** 安装包检查更新更新频率，DAILY为天更新，WEEKLY为周更新 */
	public static final int UPDATE_FREQUENCY_NONE = 10000;
	/**
	 * These are identifiers to compare for equality, not intervals: WEEKLY is 10003, not a count
	 * of days.
	 */
	public static final int UPDATE_FREQUENCY_DAILY = 10001;
	public static final int UPDATE_FREQUENCY_WEEKLY = 10003;
	/** 失败重试次数 */
	public static final int HTTP_RETRY_COUNT = 4;
	
// =====================错误常量定义=====================
	
	public static final int EXCEPTION_SAF_APKDOWNLOADTASK_GETDATA_ERROR = 500001;		
	/**
	 * The first three digits mark the component named in the constant (500 APK download task, 510
	 * framework service, 511 query task, 512 package util, 514 auth util, 520 framework manager,
	 * 530 update manager, 540 plugin info, 550 framework database), and the last three number the
	 * errors within it. A new code should take an unused number inside its component's block.
	 */
	public static final int EXCEPTION_SAF_APKDOWNLOADTASK_CLIENTPROTOCOL_ERROR = 500002;
	public static final int EXCEPTION_SAF_APKDOWNLOADTASK_HTTPCONNECT_ERROR = 500003;
	
	public static final int EXCEPTION_SAF_AUTHUTIL_GETMD5_ERROR = 514001;
	
	public static final int EXCEPTION_SAF_FRAMEWORK_BIND_SERVICE =510001;
	public static final int EXCEPTION_SAF_FRAMEWORK_GETPLUGININO_SERVICE_CRASH=510002;
	public static final int EXCEPTION_SAF_FRAMEWORK_DOWNLOADPLUGIN_SERVICE_CRASH=510003;
	
	public static final int EXCEPTION_SAF_FRAMEWORK_STARTCHECKUPDATE_SERVICE_CRASH=510006;
	public static final int EXCEPTION_SAF_FRAMEWORK_CANCEL_SERVICE_CRASH=510008;
	public static final int EXCEPTION_SAF_FRAMEWORK_CANCELALL_SERVICE_CRASH=510009;
	public static final int EXCEPTION_SAF_FRAMEWORK_GETFRAMEWORKVERSION_SERVICE_CRASH=510010;
	
	public static final int EXCEPTION_SAF_FRAMEWORK_CHECK_DEDICAT_ACTIONNAME_CRASH=510017;
	
	
	
	public static final int EXCEPTION_SAF_FRAMEWORKDB_INIT_CREATETABLE_ERROR = 550001;
	public static final int EXCEPTION_SAF_FRAMEWORKDB_INSERTPLUGININFO_ERROR = 550002;
	public static final int EXCEPTION_SAF_FRAMEWORKDB_UPDATEPLUGINVERSION_ERROR = 550003;
	public static final int EXCEPTION_SAF_FRAMEWORKDB_UPDATEPLUGINUPDATESTATUS_ERROR = 550004;
	public static final int EXCEPTION_SAF_FRAMEWORKDB_UPDATEAPPDIGEST_ERROR = 550007;
	public static final int EXCEPTION_SAF_FRAMEWORKDB_SELECTALL_ERROR = 550010;
	public static final int EXCEPTION_SAF_FRAMEWORKDB_ISHASUPDATE_ERROR =550013;
	public static final int EXCEPTION_SAF_FRAMEWORKDB_DELETEPLUGINSINFO_ERROR =550017;
	
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_DOWNLOAD_PROGRESS=520002;
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_FINISH_DOWNLOAD=520003;
	
	
	public static final int EXCEPTION_SAF_PLUGININFO_CREATEPLUGININFO_JASONANALYZE=540001;

	public static final int EXCEPTION_SAF_UPDATEMANAGER_CHECKAPKUPDATE_JASONANALYZE=530001;
	
	
	public static final int EXCEPTION_SAF_QUERYTASK_MAKEENTITY_ERROR=511001;
	public static final int EXCEPTION_SAF_QUERYTASK_PARSERESULTENTITY_ERROR=511002;
	public static final int EXCEPTION_SAF_QUERYTASK_GETRESULTENTITY_ERROR=511003;
	public static final int EXCEPTION_SAF_QUERYTASK_CLIENTPROTOCOL_ERROR=511004;
	public static final int EXCEPTION_SAF_QUERYTASK_CHECKHEADER_ERROR=511005;
	
	public static final int EXCEPTION_SAF_PACKAGEUTIL_GETPACKAGECNNAME_NAMENOTFOUND_ERROR=512002;
	public static final int EXCEPTION_SAF_PACKAGEUTIL_GETPACKAGEVERSION_NAMENOTFOUND_ERROR=512003;
	
	
	// SAF SaClient自动更新时的通知常量定义
	
	/** 安装或者更新Broadcast携带数据的Extra名称：安装包类型 */
	public static final String NOTIFICATION_UPDATE_TYPE = "UpdateType";
	public static final String NOTIFICATION_UPDATE_ACTION_NAME = "actionName";
	
	/**
	 * BOTH has its own literal code rather than one derived from the other two values, so callers
	 * must test for it separately.
	 */
	public static final int NOTIFICATION_FRAMEWORK_UPDATE = 30001;
	public static final int NOTIFICATION_IAP_UPDATE = 30002;
	public static final int NOTIFICATION_BOTH_UPDATE = 30003;
	
	public static String ACTION_CALLER_PKG = "saf.framework.CALLER_PKG";
	
	/** 现在需要安装的framework包的版本. */
	public static final String INTENT_FRAMEWORK_VERSION = "fwApkVersion";
	/**
	 * Extra keys for the framework package carry an fw prefix; the IAP keys below use the same
	 * names with an iap prefix, so both sets can sit in one extras bundle without overwriting each
	 * other.
	 */
	public static final String INTENT_FRAMEWORK_FILE_NAME = "fwFileName";
	public static final String INTENT_FRAMEWORK_APK_SIZE = "fwApkSize";

	/** framework包是否正在自动下载 */
	public static final String INTENT_FRAMEWORK_IS_DOWNLOADING = "fwIsDownloading";

	/** 本次安装是否是强制升级. */
	public static final String INTENT_IS_MANDATORYUPDATE = "isMandatoryUpdate";

	/** 现在需要安装的IAP包的版本. */
	public static final String INTENT_IAP_VERSION = "iapApkVersion";
	public static final String INTENT_IAP_FILE_NAME = "iapFileName";
	public static final String INTENT_IAP_APK_SIZE = "iapApkSize";

	/** IAP包是否正在自动下载 */
	public static final String INTENT_IAP_IS_DOWNLOADING = "iapIsDownloading";


	
}
