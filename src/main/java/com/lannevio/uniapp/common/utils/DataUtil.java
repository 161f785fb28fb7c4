/*
 * Converts locale codes to language names and copies a login response JSON into the static fields
 * of StaticData. ParserLoginInfo first resets permission flags and limits to false, 0 or empty. It
 * then assigns top-level values with opt getters, which default any missing key. Finally it reads
 * the nested oss, sysParams and PERSON objects inside one try block, where the first JSONException
 * stops all later assignments.
 */
package com.lannevio.uniapp.common.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {
    /**
     * 将语言代码转换为语言类型名称
     *
     * @param language
     * @return
     */
    public static String getLanguageType(String language) {
        // Applies plain substring replacements, in order and anywhere in the string. Examples:
        // "zh-CN" gives "Chinese", "en-US" gives "English-US", and an unlisted code such as "fr"
        // comes back unchanged. A null input throws NullPointerException.
        return language.replace("zh-CN", "Chinese")
                .replace("en", "English")
                .replace("zh-TW", "Tradition")
                .replace("ms", "Malaysia")
                .replace("ja", "Japanese");
    }


    /**
     * 解析登录返回的参数
     *
     * @param jsonObject
     */
    public static void ParserLoginInfo(JSONObject jsonObject) {
        // Reset before reading so that values from an earlier login do not survive when the new
        // response omits them; fields read further down overwrite these defaults.
        StaticData.isNotChangeRoomType = false;
        StaticData.OWNER_CALL_LIMIT = 0;
        StaticData.PRIVARYSET = "";
        StaticData.ENABLE_MICROSHOP = 0;

        StaticData.isPersonnel = false;
        StaticData.ADD_DONGTAI = false;
        StaticData.ADD_NOTICE = false;
        StaticData.ADD_ZHANBAO = false;
        StaticData.ADD_ZHIDUFAWEN = false;
        StaticData.MODIFY_CUSTOMER = false;
        StaticData.MODIFY_OLD_CUSTOMER = false;
        StaticData.SD_BAOMI_PAN = false;
        StaticData.SAVETEMPPANEL = false;
        StaticData.CUSTOMER_LOOK_PHONE = false;
        StaticData.CUSTOMER_OLD_LOOK_PHONE = false;
        StaticData.OLD_LOOK_CUSTOMER = false;
        StaticData.NEW_LOOK_CUSTOMER = false;
        StaticData.OLD_CUSTOMER_PUBLIC_TO_PRIVATE = false;
        StaticData.MODIFY_YEZHU_STATUS = false;
        StaticData.LOOK_LUYING_PERMISSION = false;
        StaticData.MODIFY_SD_REQUEST = false;
        StaticData.MODIFY_SD_REQUEST2 = false;
        StaticData.SD_BAOMI_PAN_GUANLI = false;
        StaticData.MODIFY_OLD_CUSTOMER_TEL = false;
        StaticData.SECOND_PASSWORD = "";
        StaticData.auditTempFlag = false;
        StaticData.LOOK_PERFORMANCE = false;
        StaticData.customerPrems = false;
        StaticData.sdPrems = false;
        StaticData.enType = "";
        StaticData.complayModifySdPerms = false;
        StaticData.infieldOperate = false;
        // The opt getters return "", 0 or false for missing keys, so none of the assignments
        // before the try block can throw.
        StaticData.oss_l = jsonObject.optString("oss_l");
        StaticData.oss_m = jsonObject.optString("oss_m");
        StaticData.oss_s = jsonObject.optString("oss_s");
        StaticData.bigImageSize = jsonObject.optString("bigImageSize");
        StaticData.assistantFlag = jsonObject.optString("assistantFlag");
        StaticData.pub_customer_forceFollow = jsonObject.optBoolean("pub_customer_forceFollow");
        StaticData.joinCustomerId = jsonObject.optString("joinCustomerId");
        StaticData.listingSortName = jsonObject.optString("listingSortName");

        StaticData.MAX_ROOMIMAGENUMBER = jsonObject.optInt("MAX_ROOMIMAGENUMBER");
        StaticData.CUS_DESCLENGTH = jsonObject.optInt("CUS_DESCLENGTH");
        StaticData.ROOM_DESCLENGTH = jsonObject.optInt("ROOM_DESCLENGTH");
        StaticData.paramForceUp = jsonObject.optInt("paramForceUp");
        //阿里 oss 参数
        StaticData.ALI_ACCESSKEYID = jsonObject.optString("ALI_ACCESSKEYID");
        StaticData.ALI_ACCESSKEYSECRET = jsonObject.optString("ALI_ACCESSKEYSECRET");
        StaticData.OSS_ENDPOINT = jsonObject.optString("OSS_ENDPOINT");
        StaticData.OSS_BUCKET = jsonObject.optString("OSS_BUCKET");


        StaticData.imageBase = jsonObject.optString("imageBase");
        StaticData.IS_RECORD = jsonObject.optBoolean("IS_RECORD");
        StaticData.waterMarkUrl = jsonObject.optString("waterMarkUrl");
        StaticData.jianghuUrl = jsonObject.optString("jianghuUrl");
        StaticData.COMMISSIONSETTING = jsonObject.optString("COMMISSIONSETTING");
        StaticData.REQCUSTOMER = jsonObject.optString("REQCUSTOMER");
        StaticData.REQUIREDPAN = jsonObject.optString("REQUIREDPAN");
        StaticData.listing_forceFollow = jsonObject.optBoolean("listing_forceFollow");
        StaticData.customer_forceFollow = jsonObject.optBoolean("customer_forceFollow");
        StaticData.APP_ISUSE_DIALPLATE = jsonObject.optBoolean("APP_ISUSE_DIALPLATE");
        StaticData.SECOND_PASSWORD = jsonObject.optString("SECOND_PASSWORD");
        StaticData.toolCheck = jsonObject.optString("toolCheck");
        StaticData.listingSortName = jsonObject.optString("listingSortName");


        StaticData.isUserOSS = jsonObject.optBoolean("isUserOSS");//是否使用 oss
        StaticData.enType = jsonObject.optString("enType");
        StaticData.SAVETEMPPANEL = jsonObject.optBoolean("SAVETEMPPANEL");
        try {
            if (!jsonObject.isNull("oss")) {
                JSONObject oss = jsonObject.getJSONObject("oss");
                StaticData.ossa = oss.getString("ossa");
                StaticData.ossb = "https://" + oss.getString("ossb");
                StaticData.ossc = oss.getString("ossc");
                StaticData.ossd = oss.getString("ossd");
            }

            // getJSONObject throws instead of returning null when sysParams is missing. Control
            // then jumps to the catch, and PERSON-derived fields keep whatever values they held
            // before this call.
            JSONObject sysParams = jsonObject.getJSONObject("sysParams");
            if (sysParams != null) {
                StaticData.FOLLOWNUMLIMIT = sysParams.optInt("FOLLOWNUMLIMIT");
                StaticData.isNotChangeRoomType = sysParams.optBoolean("isNotChangeRoomType");
                StaticData.OWNER_CALL_LIMIT = sysParams.optInt("OWNER_CALL_LIMIT");
                StaticData.ENABLE_MICROSHOP = sysParams.optInt("ENABLE_MICROSHOP");

                StaticData.SEEROOMTYPE = sysParams.optString("SEEROOMTYPE");
                StaticData.PRIVARYSET = sysParams.optString("PRIVARYSET");
                StaticData.dataSetHide = sysParams.optString("dataSetHide");
            }
            // This null-checked read covers only fdjsq and sfjsq; the parse that follows requires
            // PERSON and throws if it is absent.
            if (!jsonObject.isNull("PERSON")) {
                JSONObject personObject = jsonObject.getJSONObject("PERSON");
                StaticData.fdjsq = personObject.optBoolean("fdjsq");
                StaticData.sfjsq = personObject.optBoolean("sfjsq");
            }
            // getString on an object value returns its JSON text, which is parsed again into a
            // separate object for the remaining fields.
            JSONObject PERSON = new JSONObject(jsonObject.getString("PERSON"));
            StaticData.callLevleName = PERSON.optString("callLevleName");
            StaticData.callLevle = PERSON.optString("callLevle");
            StaticData.controlUnitLongNumber = PERSON.optString("controlUnitLongNumber");

            StaticData.isPersonnel = PERSON.optBoolean("isPersonnel");
            StaticData.orgId = PERSON.optString("orgId");
            StaticData.orgName = PERSON.optString("orgName");
            StaticData.cityIds = PERSON.optString("cityIds");
            StaticData.cityName = PERSON.optString("cityName");
            StaticData.allcityIds = PERSON.optString("allcityIds");
            StaticData.jobName = PERSON.optString("jobName");
            StaticData.personPositionId = PERSON.optString("personPositionId");
            StaticData.leadLevel = PERSON.optInt("leadLevel");
            StaticData.id = PERSON.optString("id");//用户id
            StaticData.name = PERSON.optString("name");//用户名称
            StaticData.phoneNumber = PERSON.optString("phone");//手机号
            StaticData.photoUrl = PERSON.optString("photo");//头像
            // Both an explicit JSON null and an absent key give false.
            StaticData.selectByPerson = !PERSON.isNull("selectByPerson") && PERSON.optBoolean("selectByPerson");
            StaticData.orgLongNumber = PERSON.optString("orgLongNumber");
            StaticData.businessTypes = PERSON.optString("businessTypes");
            StaticData.orgName = PERSON.optString("orgName");
            StaticData.userType = PERSON.optString("userType");
            StaticData.allMsgCount = PERSON.optInt("allMsgCount");
            StaticData.callLevleName = PERSON.optString("callLevleName");
            StaticData.callLevle = PERSON.optString("callLevle");
            StaticData.cuId = PERSON.optString("cuId");
            StaticData.cuName = PERSON.optString("cuName");
            // Unlike the opt getters around it, getInt throws when workflowCount is missing or not
            // numeric, which leaves openIM and mood unassigned.
            StaticData.workflowCount = PERSON.getInt("workflowCount");
            StaticData.openIM = PERSON.optString("openIM");
            String mood = PERSON.optString("autograph");
            // A whitespace-only autograph counts as empty: "  " trims to "", and the default text
            // is stored instead.
            if (TextUtils.isEmpty(mood.trim())) {
                mood = "暂无签名";//签名为空时显示默认文字
            }
            StaticData.mood = mood;

        } catch (JSONException e) {
            // Parse errors are only printed, and fields assigned before the failing read keep
            // their new values.
            e.printStackTrace();
        }

    }
}
