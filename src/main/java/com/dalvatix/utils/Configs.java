/*
 * Stores and reads the login mobile and password in the private shared preferences file named
 * children; both getters return an empty string until setLoginAccount has run.
 */
package com.dalvatix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Configs {
    public static void setLoginAccount(Context context, String mobile, String password) {
        SharedPreferences sp = context.getSharedPreferences("children", Context.MODE_PRIVATE);
        // Each value is committed in its own edit, so two synchronous writes happen.
        sp.edit().putString("login_mobile", mobile).commit();
        sp.edit().putString("login_password", password).commit();
    }

    public static String getLoginMobile(Context context) {
        SharedPreferences sp = context.getSharedPreferences("children", Context.MODE_PRIVATE);
        return sp.getString("login_mobile", "");
    }

    public static String getLoginPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences("children", Context.MODE_PRIVATE);
        return sp.getString("login_password", "");
    }

}
