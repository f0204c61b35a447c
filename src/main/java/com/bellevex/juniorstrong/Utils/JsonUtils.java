/*
 * Extracts parts of server replies shaped as a JSON array whose first element carries data, error
 * and status. The Map variants read that element as BaseInforMap, whose data is one string map,
 * and the List variants read it as BaseInforList, whose data is a list of such maps. Each call
 * parses the whole string again, so reading data, error and status from one reply takes three
 * parses.
 */
package com.bellevex.juniorstrong.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    public static Map<String, String> mapGsonMapUtils(String result){
        // The anonymous TypeToken subclass preserves the generic List type for Gson. Only element
        // 0 is used, so an empty array throws IndexOutOfBoundsException.
        Type listType = new TypeToken<List<BaseInforMap>>() {
        }.getType();
        Gson json = new Gson();
        BaseInforMap registerInfor = ((List<BaseInforMap>) json.fromJson(result, listType)).get(0);
        Map<String, String> map = registerInfor.getData();
        return map;
    }

    public static String errorGsonMapUtils(String result){
            Type listType = new TypeToken<List<BaseInforMap>>() {
            }.getType();
            Gson json = new Gson();
            BaseInforMap registerInfor = ((List<BaseInforMap>) json.fromJson(result, listType)).get(0);
            String error = registerInfor.getError();
        return error;
    }

    public static String statusGsonMapUtils(String result){
        Type listType = new TypeToken<List<BaseInforMap>>() {
        }.getType();
        Gson json = new Gson();
        BaseInforMap registerInfor = ((List<BaseInforMap>) json.fromJson(result, listType)).get(0);
        String status = registerInfor.getStatus();
        return status;
    }

    /**
     * Same first-element rule as above, but data is a list of string maps, one per record.
     */
    public static List<Map<String, String>> mapGsonListUtils(String result){
        Type listType = new TypeToken<List<BaseInforList>>() {
        }.getType();
        Gson json = new Gson();
        BaseInforList registerInfor = ((List<BaseInforList>) json.fromJson(result, listType)).get(0);
        List<Map<String, String>> List = registerInfor.getData();
        return List;
    }

    public static String errorGsonListUtils(String result){
        Type listType = new TypeToken<List<BaseInforList>>() {
        }.getType();
        Gson json = new Gson();
        BaseInforList registerInfor = ((List<BaseInforList>) json.fromJson(result, listType)).get(0);
        String error = registerInfor.getError();
        return error;
    }

    public static String statusGsonListUtils(String result){
        Type listType = new TypeToken<List<BaseInforList>>() {
        }.getType();
        Gson json = new Gson();
        BaseInforList registerInfor = ((List<BaseInforList>) json.fromJson(result, listType)).get(0);
        String status = registerInfor.getStatus();
        return status;
    }
}
