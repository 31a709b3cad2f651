/*
 * Reads and writes string, int and boolean values in one private SharedPreferences file named by
 * DATA. Every method opens that file afresh from the given Context and commits writes
 * synchronously.
 */
package com.galvotia.maternityonline_doctor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {

    private static final String DATA = "妇产新在线_医生版";

    /*读取私有缓存数据*/
    public static String getSharePreStr(Context mContext,String field){
        SharedPreferences sp = mContext.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        // A missing key returns the default "", 0 or false, so a stored value equal to the default
        // cannot be told apart from an absent key.
        String value = sp.getString(field, "");
        return value;
    }

    /*读取私有缓存数据*/
    public static int getSharePreInt(Context mContext,String field){
        SharedPreferences sp = mContext.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        int value = sp.getInt(field, 0);
        return value;
    }

    /*读取私有缓存数据*/
    public static boolean getSharePreBoolean(Context mContext,String field){
        SharedPreferences sp = mContext.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        boolean value = sp.getBoolean(field, false);
        return value;
    }

    /*写入私有缓存数据*/
    public static void putSharePreStr(Context mContext,String field,String value){
        SharedPreferences sp = mContext.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        // commit() writes on the calling thread and returns whether it succeeded; that result is
        // discarded here.
        sp.edit().putString(field, value).commit();
    }

    /*写入私有缓存数据*/
    public static void putSharePreInt(Context mContext,String field,int value){
        SharedPreferences sp = mContext.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        sp.edit().putInt(field, value).commit();
    }

    /*写入私有缓存数据*/
    public static void putSharePreBoolean(Context mContext,String field,Boolean value){
        SharedPreferences sp = mContext.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        // value is a boxed Boolean, so passing null throws NullPointerException when it is unboxed
        // for putBoolean.
        sp.edit().putBoolean(field, value).commit();
    }

    /*删除私有缓存数据*/
    public static void clearSharePre(Context mContext){
        try{
            SharedPreferences sp = mContext.getSharedPreferences(DATA, Context.MODE_PRIVATE);
            // Removes every key in the file. Any exception is caught and ignored, so the caller
            // gets no sign of failure.
            sp.edit().clear().commit();
        }catch(Exception e){
        }
    }
}
