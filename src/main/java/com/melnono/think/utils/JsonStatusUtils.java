/*
 * Unwraps server JSON of the form code/msg/data with fastjson and shows msg as a toast for
 * rejected codes. Parse errors and missing keys are caught and printed, so callers get null or an
 * empty list rather than an exception.
 */
package com.melnono.think.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JsonStatusUtils {

    public static <T> T string2Obj(String strObj, Class<T> objClass, Context context) {
        if (!strObj.isEmpty() && objClass != null) {
            try {
                JSONObject jsonObject = new JSONObject(strObj);
                int status = jsonObject.getInt("code");
                // Codes 200 and 0 both count as success here.
                if( status != 200&&status != 0 ){
                    ToastUtil.showToast(context,jsonObject.getString("msg"));
                    return null;
                }
                return JSON.parseObject(jsonObject.getJSONObject("data").toString(), objClass);
            } catch (Exception e) {
                System.out.println("Parse String to Object error");
                e.printStackTrace();
            }
        }
        return null;
    }
    public static <T> List<T> string2List(String strObj, Context context, Class<T> objClass) {
        List<T> list = new ArrayList<T>();
        if(!strObj.isEmpty() && objClass != null){
            try {
                JSONObject jsonObject = new JSONObject(strObj);
                int code = jsonObject.getInt("code");
                // Read before the code check, so a reply without data ends in the catch and
                // returns the empty list.
                String data = jsonObject.getString("data");
                if(code == 200){
                    return JSON.parseArray(data, objClass);
                }else if((code+"").startsWith("1")){
                    return  null;
                }else{
                    ToastUtil.showToast(context,jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                System.out.println("Parse String to Object error");
                e.printStackTrace();
            }
        }
        return list;
    }
}
