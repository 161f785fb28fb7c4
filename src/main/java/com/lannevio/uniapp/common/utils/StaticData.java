/*
 * Holds process-wide values in public static fields: the signed-in user's identity, organisation
 * and city, permission and feature flags, storage settings, counters, and fixed key strings and
 * int codes. Nothing here loads or saves them. Other code assigns the non-final fields and reads
 * them directly, so each value starts at its declared default and lasts only as long as the
 * process.
 */
package com.lannevio.uniapp.common.utils;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

/**
 * Everything is a static field, with no accessors or locking, so a reader sees whatever was last
 * assigned.
 */
public class StaticData {
    public static String controlUnitLongNumber = "";
    /**
     * Declared as a raw Map with no type parameters, so values read from it need a cast; it starts
     * empty.
     */
    public static Map languageMaps = new HashMap();
    public static String languageType = "";
    /**
     * Not final, unlike the other int codes below, so it can be reassigned at run time.
     */
    public static int UPDATE_REQUEST_CODE = 8009;
    public static String ERPTOKEN = "";
    /**
     * The value of each of these key strings is the same text as its name, so renaming the
     * constant keeps the key unchanged.
     */
    public static final String login_info = "login_info";
    public static final String USER = "USER";
    /**
     * The same three permission names appear again as literals in the permission array below, so
     * changing one place does not change the other.
     */
    public static final String permission1 = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String permission2 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String permission3 = Manifest.permission.CAMERA;
    public static final String CHAT_INFO = "CHAT_INFO";
    /**
     * Int fields with no initializer start at 0, and booleans with none start false.
     */
    public static int OWNER_CALL_LIMIT;
    public static int ENABLE_MICROSHOP;
    public static final String UNIAPP_LOGIN_TEMP_DATA = "UNIAPP_LOGIN_TEMP_DATA";
    public static final String DATASOURCE_KEY = "DATASOURCE";
    //仅查看自己人
    public static boolean selectByPerson = false;
    public static boolean workSummaryViewAll;
    public static boolean reportPotionViewAll;
    public static boolean roomListing;
    public static boolean newhouse;
    public static boolean newhouseProject;
    public static boolean oldhouse;
    public static boolean publicoldhouse;



    /**
     * String fields with no initializer start null rather than empty, so readers must handle null
     * until a value is assigned.
     */
    public static String callLevle;
    public static String callLevleName;
    public static String username;//当前用户名
    public static String password; //当前用户密码
    public static int leadLevel = 0;
    public static String jianghuUrl;//获取江湖url
    public static String name;//身份人
    /**
     * Starts at -1, outside any zero-based position.
     */
    public static int imagedownLoadIndex = -1;
    public static boolean isCalling = false;
    public static final String phone = "phone";
    public static String cityIds;
    public static String allcityIds;
    public static String cityName;
    public static String personPositionId;
    public static String SECOND_PASSWORD = "";
    public static String enType = "";
    public static String SEEROOMTYPE = "";
    //可修改维护人
    public static boolean complayModifySdPerms = false;
    public static final String LICENSE = "LICENSE";
    /**
     * Not final, so one assignment changes what every reader sees; DATASOURCE starts with the same
     * text as the final DATASOURCE_KEY.
     */
    public static String LICENSENO = "LICENSENO";
    public static String DATASOURCE = "DATASOURCE";
    public static int MAX_ROOMIMAGENUMBER = 0;
    public static final String apiurl="apiurl";
    public static final String DEVICE_ID = "DEVICE_ID";
    /**
     * These are compile-time constants, so changing an agreement page needs a new build.
     */
    public static final String HY_XY="https://static.example/agreements/member_agreement.html";
    public static final String YH_XY="https://static.example/agreements/user_agreement.html";
    public static final String YS_ZC="https://static.example/agreements/privacy_policy.html";
    public static String id;
    public static String jobName;//职务名
    public static String userType;
    public static String openIM;
    public static String PRIVARYSET;
    public static String COMMISSIONSETTING = "";
    //是否有举报权限
    public static boolean disReportPermiss = false;
    //是否是区域总/市场监察
    public static boolean isPersonnel = false;
    public static boolean infieldOperate = false;
    public static String ICCID = "";
    /**
     * Final int constants are inlined into the classes that use them, so a new value takes effect
     * only when those classes are compiled again.
     */
    public static final int pageSize = 20;
    public static boolean fdjsq = false;
    public static boolean sfjsq = false;
    public static String oss_l = "";
    public static String oss_m = "";
    public static String oss_s = "";
    public static String bigImageSize = "";
    public static String assistantFlag;
    public static String cityId = "";
    public static String instanceId = "";
    public static String lineState = "";
    public static String lineId = "";
    public static boolean ADD_ZHIDUFAWEN = false;
    public static boolean ADD_DONGTAI = false;
    public static boolean ADD_ZHANBAO = false;
    public static boolean ADD_NOTICE = false;
    public static String ossa = "";
    public static String ossb = "";
    public static String ossc = "";
    public static String ossd = "";
    /**
     * Both counters start at 0 and change only when other code assigns them.
     */
    public static int workflowCount = 0; //待审批数量
    public static int allMsgCount = 0; //待查看数量
    /**
     * SUCCESS is the string "1", not an int, so it matches only through a string comparison.
     */
    public static final String SUCCESS = "1";
    public static final String dianxin = "898603";
    //获取权限
    public static final String[] permission = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA", };

    public static String uniandroidRemark = "";
    public static String UPDATE_URL = "";
    //后台强制更新
    public static int paramForceUp = 0;
    public static String waterMarkUrl = "";
    public static String imageBase = "";
    public static String androidVirsion = "";
    public static boolean optionCallAndroidPhoneSuccess = false;
    public static String cuId;
    public static String cuName;
    public static String orgName;
    public static String orgId;
    public static String orgLongNumber;
    public static String photoUrl;

    public static String phoneNumber;
    public static String receiverSessionId = "";
    public static String receiverCostTime = "";

    public static String trumpetNumber = "";
    public static String display = "";

    // 个人通话参数组合id
    public static String comboId = "";
    public static String configName = "";
    public static String configId = "";
    public static String caller = "";
    // 加入会话客户
    public static String joinCustomerId = "";

    /**
     * These four codes run from 9799 to 9805 and differ from 8009 and from the 1001 and 1002 load
     * codes.
     */
    public static final int CLOSE_DY_ACT = 9804;
    public static final int CLOSE_DY_ACT2 = 9805;
    public static final int JPUSH_GET_PHONE_CALL_PERMS = 9799;
    public static final int WXAPI = 9800;


    public static boolean auditTempFlag = false;

    /**
     * P01 is not final, so its starting text can be replaced at run time.
     */
    public static String P01="P01";
    public static String NEWHOUSEMODEL="";
    public static String REQUIREDPAN="";
    //    跟进客户保护规则
    public static int FOLLOWNUMLIMIT = 0;
    //    客户描述留存字符上限
    public static int CUS_DESCLENGTH = 0;
    //    房盘描述留存字符上限
    public static int ROOM_DESCLENGTH = 0;


    public static boolean hasRecommendAudit = false;
    public static boolean listing_forceFollow = false;
    public static boolean customer_forceFollow = false;
    public static boolean pub_customer_forceFollow = false;
    public static boolean isUserOSS= false;

//    是否需要推荐
    public static boolean hasRecommend= false;

//    是否显示拨号盘
    public static boolean APP_ISUSE_DIALPLATE = false;

    //查询所有人考勤
    public static boolean lookAttendanceAll = false;

    //更改考勤
    public static boolean changeAttend = false;

//    是否开启积分排名
    public static boolean integralRankComp = false;


    public static String businessTypes = "";
    public static String mood = "";
    public static String toolCheck = "";
    public static boolean addCamera = false;

    public static String listingSortName = "";

    //    是否有查看业主手机号码权限
    public static boolean customerPrems = false;
    public static boolean sdPrems = false;

    //    是否能看添加业绩的所有
    public static boolean LOOK_PERFORMANCE = false;

    //是否查看老客户资料
    public static boolean OLD_LOOK_CUSTOMER = false;
    //是否查看新客户资料
    public static boolean NEW_LOOK_CUSTOMER = false;

    //是否可以修改业主状态
    public static boolean MODIFY_YEZHU_STATUS = false;

    //是否可以修改房盘维护人
    public static boolean MODIFY_SD_REQUEST = false;

    //是否可修改维护人
    public static boolean MODIFY_SD_REQUEST2 = false;

    public static boolean LOOK_LUYING_PERMISSION = false;


    public static boolean OLD_CUSTOMER_PUBLIC_TO_PRIVATE = false;

    /**
     * Each value is the same text as its name.
     */
    public static final String OLD_BODA_FANGSHI = "OLD_BODA_FANGSHI";

    public static final String NEW_BODA_FANGSHI = "NEW_BODA_FANGSHI";


    // 阿里云存储账号
    public static String ALI_ACCESSKEYID = "";
    /**
     * Both account fields start empty and are plain non-final strings; nothing here assigns them.
     */
    public static String ALI_ACCESSKEYSECRET = "";
    //阿里OSS 空间域名
    public static String OSS_BUCKET = "";
    //地区
    public static String OSS_ENDPOINT = "";
//客户信息是否可以修改

    public static boolean MODIFY_CUSTOMER = false;
    public static boolean MODIFY_OLD_CUSTOMER = false;
    public static boolean MODIFY_OLD_CUSTOMER_TEL = false;

    public static boolean SD_BAOMI_PAN = false;

    public static boolean CUSTOMER_OLD_LOOK_PHONE = false;
    public static boolean CUSTOMER_LOOK_PHONE = false;

    public static boolean SD_BAOMI_PAN_GUANLI = false;

    /**
     * 1001 and 1002 are a success and failure pair; a handler must tell the two apart by value.
     */
    public static final int LOAD_REFRESH_DATA_SUCCESS = 1001;
    public static final int LOAD_REFRESH_DATA_FAIL = 1002;

    public static boolean teli148 = false;

    /**
     * With String.matches, 12.5 passes (1, then 2, then the dot, then 5), while .5 fails because
     * the first character must be a digit; the field is not final, so the pattern can be replaced.
     */
    public static String publicMats = "^[0-9]{1}[0-9]*[\\\\.]{0,1}[0-9]*";

    /**
     * Starts null, like the other uninitialized strings.
     */
    public static String dataSetHide;

    public static boolean SAVETEMPPANEL = false;

    public static boolean isNotChangeRoomType = false;

    public static String REQCUSTOMER = "";

    /**
     * Starts false and is changed only by assignment from other code.
     */
    public static boolean IS_RECORD = false;


}
