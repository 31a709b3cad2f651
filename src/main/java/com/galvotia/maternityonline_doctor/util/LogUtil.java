/*
 * Wraps android.util.Log with one static method per app area. Each method writes its message at
 * info level under a tag equal to the method's own name, so logcat can be filtered by area.
 */
package com.galvotia.maternityonline_doctor.util;

import android.util.Log;

public class LogUtil {
    /**
     * The six levels ascend from VERBOSE 1 to NOTHING 6, and LEVEL holds 1, the same as VERBOSE.
     */
    public static final int LEVEL = 1;
    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;
    public static final int NOTHING = 6;


    //Application
    public static void Application(String msg){
        // Log.i is called unconditionally, so every message is written whatever LEVEL holds.
        Log.i("Application", msg);
    }




    /**
     * Tags are case-sensitive and mixed: share and history are lower case while most are
     * capitalised, so a filter must match each tag exactly.
     */
    public static void Apply(String msg){
        Log.i("Apply", msg);
    }

    public static void WeChat(String msg){
        Log.i("WeChat", msg);
    }

    public static void Consult(String msg){
        Log.i("Consult", msg);
    }

    public static void share(String msg){
        Log.i("share", msg);
    }

    public static void history(String msg){
        Log.i("history", msg);
    }

    //Search
    public static void Search(String msg){
        Log.i("Search", msg);
    }

    //Splash
    public static void Splash(String msg){
        Log.i("Splash", msg);
    }

    public static void Chat(String msg){
        Log.i("Chat", msg);
    }

    public static void ShoppingList(String msg){
        Log.i("ShoppingList", msg);
    }

    public static void Subscribe(String msg){
        Log.i("Subscribe", msg);
    }

    public static void OrderList(String msg){
        Log.i("OrderList", msg);
    }

    public static void Cart(String msg){
        Log.i("Cart", msg);
    }

    //Main
    public static void Main(String msg){
        Log.i("Main", msg);
    }

    public static void Integral(String msg){
        Log.i("Integral", msg);
    }

    public static void Area(String msg){
        Log.i("Area", msg);
    }

    public static void Login(String msg){
        Log.i("Login", msg);
    }

    public static void AccountManage(String msg){
        Log.i("AccountManage", msg);
    }

    public static void Health(String msg){
        Log.i("Health", msg);
    }

    public static void Article(String msg){
        Log.i("Article", msg);
    }

public static void Address (String msg){
    Log.i("Address", msg);
}
    //Pay
    public static void Pay(String msg){
        Log.i("Pay", msg);
    }

    public static void Video(String msg){
        Log.i("Video", msg);
    }

    public static void Visit(String msg){
        Log.i("Visit", msg);
    }
    //Dialog
    public static void Dialog(String msg){
        Log.i("Dialog", msg);
    }

    public static void Store(String msg){
        Log.i("Store", msg);
    }

    public static void Register(String msg){
        Log.i("Register", msg);
    }

    public static void Date(String msg){
        Log.i("Date", msg);
    }

    public static void EditData(String msg){
        Log.i("EditData", msg);
    }

    public static void Collect(String msg){
        Log.i("Collect", msg);
    }

    public static void EditPaaword(String msg){
        // The tag is the literal EditPaaword, so a logcat filter must use that exact spelling.
        Log.i("EditPaaword", msg);
    }

    public static void Progress(String msg) {
        Log.i("Progress", msg);
    }
    /**
     * Unlike the other methods, this one has no tag: Throwable.printStackTrace writes to standard
     * error rather than through Log.i.
     */
    public static void printStackTrace(Exception e){
        e.printStackTrace();
    }

}
