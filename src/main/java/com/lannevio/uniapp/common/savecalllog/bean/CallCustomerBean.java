/*
 * Mutable holder for one call linked to a customer: customer and project identifiers, call date
 * and times, durations, recording URL, caller and callee, person, organisation and channel
 * identifiers, and an upload flag. It has only getters, setters and a toString summary. Nothing
 * validates or links fields, so callers must keep values consistent, for example duration against
 * startTime and endTime.
 */
package com.lannevio.uniapp.common.savecalllog.bean;

public class CallCustomerBean {
    /**
     * The seven fields from here through projectId start as empty strings, so their getters return
     * "" until a setter stores another value. Every field declared after them starts as null, 0 or
     * false.
     */
    private String ownersId="";  //业主id 客户详情id
    private String dateType="";  //业主数据类型  customerHis历史数据/customerInfo客户
    private String choosePhoneType="";  //选择的电话类型  1所有电话/2最期望联系电话，综合判断用于通话归属关键字
    private String customerName="";  //客户姓名 客户端使用 上传通话记录需要
    private String customerPhone="";  //客户电话
    private String display="";
    private String projectId="";

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getOwnersId() {
        return ownersId;
    }

    public void setOwnersId(String ownersId) {
        this.ownersId = ownersId;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public String getChoosePhoneType() {
        return choosePhoneType;
    }

    public void setChoosePhoneType(String choosePhoneType) {
        this.choosePhoneType = choosePhoneType;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getCallDate() {
        return callDate;
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    /**
     * No id is generated here; it stays 0 until set_id is called.
     */
    private int _id;
    private String callDate;//电话日期
    private String startTime;//电话开始时间
    private String endTime;//电话结束时间
    /**
     * Kept apart from recLen. Nothing here keeps call duration and recording length in step, so
     * they may differ for the same call.
     */
    private long duration; //通话时长 单位 秒

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getCallee() {
        return callee;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public int getRecLen() {
        return recLen;
    }

    public void setRecLen(int recLen) {
        this.recLen = recLen;
    }

    public String getCallLogId() {
        return callLogId;
    }

    public void setCallLogId(String callLogId) {
        this.callLogId = callLogId;
    }

    private String soundUrl;//录音地址
    private String caller;//主叫号码
    private String callee;//被叫号码

    /**
     * An int, while duration is a long. The unit is not stated here, unlike duration's seconds.
     */
    private int recLen;//录音时长
    private String callLogId;//通话记录id

    public boolean isUpLoad() {
        return isUpLoad;
    }

    public void setUpLoad(boolean upLoad) {
        isUpLoad = upLoad;
    }

    /**
     * Defaults to false. With the accessors isUpLoad and setUpLoad, JavaBeans-style tools see a
     * boolean property named upLoad.
     */
    private boolean isUpLoad;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getCuName() {
        return cuName;
    }

    public void setCuName(String cuName) {
        this.cuName = cuName;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgLongNumber() {
        return orgLongNumber;
    }

    public void setOrgLongNumber(String orgLongNumber) {
        this.orgLongNumber = orgLongNumber;
    }

    private String personId;//人员id
    private String personName;//人员姓名
    private String orgName;//公司名称
    private String cuName;//政府名称
    private String orgId;//公司id
    private String orgLongNumber;//长编码
    private String cuId;//政府id

    public String getCuId() {
        return cuId;
    }

    public void setCuId(String cuId) {
        this.cuId = cuId;
    }

    public String getComboId() {
        return comboId;
    }

    public void setComboId(String comboId) {
        this.comboId = comboId;
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public String getCallBillId() {
        return callBillId;
    }

    public void setCallBillId(String callBillId) {
        this.callBillId = callBillId;
    }

    private String comboId;//套餐id
    private String configId;//配置id
    private String callBillId;//通话归属id

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getMemebrId() {
        return memebrId;
    }

    public void setMemebrId(String memebrId) {
        this.memebrId = memebrId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    private String instanceId;//电话渠道id
    private String memebrId;//业务员id
    private String cityId;//城市id

    /**
     * Only six fields are printed: callDate, startTime, recLen, soundUrl, caller and callee.
     * Strings are quoted and a null one prints as 'null'. For example, recLen 35 prints as
     * 记录时长=35, without quotes.
     */
    @Override
    public String toString() {
        return "手机型号: \ncallDate='" + callDate + "'\n" +
                "开始时间='" + startTime + "'\n" +
                "记录时长=" + recLen + '\n'+
                "录音地址='" + soundUrl + "'\n" +
                "主叫号码='" + caller + "'\n" +
                "被叫号码='" + callee + '\'';

    }
}
