/*
 * Builds request URLs by appending a hand-written params object to a base address, and pairs two
 * string arrays into a parameter map. All methods are static; the lazily created instance from
 * getParserJsonUtil is not used by them.
 */
package com.lannevio.uniapp.common.utils;

import java.util.HashMap;
import java.util.Map;

public class UrlHelp {
    public static UrlHelp urlHelp;

    /**
     * Checks twice, the second time under the class lock, so only one instance is created.
     */
    public static UrlHelp getParserJsonUtil(){
        if (urlHelp == null) {
            synchronized (UrlHelp.class) {
                if (urlHelp == null) {
                    urlHelp = new UrlHelp();
                }
            }
        }
        return urlHelp;
    }



    public static String getCancelReport(String method,String recordId){
        String url = Const.host + method;
        // For example, recordId "7" gives "&params={condition:{'id':'7'}}". The values are not
        // URL-encoded.
        String param = "condition:{'id':'"+recordId+"'}";
        param = "&params={"+param+"}";
        return url+param;
    }


    public static String getLicenseUrl(String no){
        String url = "https://www.erp-service.example/erpapi/api/?apiNumber=701_getCustomerByApp";
        // For example, no 'A1' gives the base URL followed by "&params={licenseNo:'A1'}".
        String param = "licenseNo:'"+no+"'";
        param = "&params={"+param+"}";
        return url + param;
    }


    /**
     * Pairs keys and values by index: a shorter value array throws ArrayIndexOutOfBoundsException,
     * extra values are ignored, and a repeated key keeps its last value.
     */
    public static Map<String,String> getRequestParams(String[] array,String[] value){
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < array.length; i++){
            map.put(array[i],value[i]);
        }
        return map;
    }

    /**
     * 获取当前applyRequest地址
     */
    public static String getApplyRequestUrl(String code){
        String url = "https://www.erp-service.example/erpapi/api/?apiNumber=701_getDemoApplyStatus";
        String params = "&params={code:'"+code+"'"+"}";
        url+= params;
        // A null code concatenates as "null", which is stripped here. For example, null gives
        // "&params={code:''}".
        url = url.replace("null","").replace("\n","");
        return url;
    }


}
