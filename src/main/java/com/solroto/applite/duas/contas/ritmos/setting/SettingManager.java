/*
 * Static typed getters and setters over one private SharedPreferences file, with a default for
 * every key that was never written: 0, false or an empty string. Each setter goes through
 * putString, putInt or putBoolean, which commit with apply. The value is readable in memory at
 * once and reaches disk in the background.
 */
package com.solroto.applite.duas.contas.ritmos.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in SharedPreferences. Pass type 0 is no lock, 1 the calculator cover, 2 the
 * pattern lock.
 */
public class SettingManager implements ISettingConstants {

    private static SharedPreferences getPrefs(Context mContext) {
        // The file is looked up on every call; MODE_PRIVATE keeps it to this app's user id.
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context mContext, String key, String value) {
        // apply returns before the write reaches disk and reports no error; getters in this
        // process see the value right away.
        getPrefs(mContext).edit().putString(key, value).apply();
    }

    private static void putInt(Context mContext, String key, int value) {
        getPrefs(mContext).edit().putInt(key, value).apply();
    }

    private static void putBoolean(Context mContext, String key, boolean value) {
        getPrefs(mContext).edit().putBoolean(key, value).apply();
    }

    public static int getPassType(Context mContext) {
        // A fresh install reads 0, so nothing is locked until a type is saved.
        return getPrefs(mContext).getInt(KEY_PASS_TYPE, 0);
    }

    public static void setPassType(Context mContext, int type) {
        putInt(mContext, KEY_PASS_TYPE, type);
    }

    public static String getPasswordPattern(Context mContext) {
        // Empty when no pattern was saved.
        return getPrefs(mContext).getString(KEY_PASSWORD_PATTERN, "");
    }

    public static void setPasswordPattern(Context mContext, String password) {
        putString(mContext, KEY_PASSWORD_PATTERN, password);
    }

    public static String getPasswordCal(Context mContext) {
        // Empty when no calculator code was saved.
        return getPrefs(mContext).getString(KEY_PASSWORD_CAL, "");
    }

    public static void setPasswordCal(Context mContext, String password) {
        putString(mContext, KEY_PASSWORD_CAL, password);
    }

    public static boolean getEnableQuickTouch(Context mContext) {
        // Quick touch is off until it is enabled.
        return getPrefs(mContext).getBoolean(KEY_ENABLE_QUICK_TOUCH, false);
    }

    public static void setEnableQuickTouch(Context mContext, boolean enable) {
        putBoolean(mContext, KEY_ENABLE_QUICK_TOUCH, enable);
    }

    public static int getNumberOpenApp(Context mContext) {
        // Reads 0 until the first setNumberOpenApp.
        return getPrefs(mContext).getInt(KEY_NUMBER_OPEN_APP, 0);
    }

    public static void setNumberOpenApp(Context mContext, int number) {
        putInt(mContext, KEY_NUMBER_OPEN_APP, number);
    }

    public static boolean getPreInstall(Context mContext) {
        // Reads false until setPreInstall(true).
        return getPrefs(mContext).getBoolean(KEY_PRE_INSTALL, false);
    }

    public static void setPreInstall(Context mContext, boolean preInstall) {
        putBoolean(mContext, KEY_PRE_INSTALL, preInstall);
    }

    /**
     * The text of the user's own question; empty for a listed one.
     */
    public static String getSecurityQuestion(Context mContext) {
        return getPrefs(mContext).getString(KEY_SECURITY_QUESTION, "");
    }

    public static void setSecurityQuestion(Context mContext, String question) {
        putString(mContext, KEY_SECURITY_QUESTION, question);
    }

    public static int getSecurityQuestionIndex(Context mContext) {
        // Defaults to 0 when nothing was saved.
        return getPrefs(mContext).getInt(KEY_SECURITY_QUESTION_INDEX, 0);
    }

    public static void setSecurityQuestionIndex(Context mContext, int index) {
        putInt(mContext, KEY_SECURITY_QUESTION_INDEX, index);
    }

    public static String getAnswerQuestion(Context mContext) {
        // Returns the stored answer as saved, or an empty string.
        return getPrefs(mContext).getString(KEY_ANSWER_QUESTION, "");
    }

    public static void setAnswerQuestion(Context mContext, String answer) {
        putString(mContext, KEY_ANSWER_QUESTION, answer);
    }

    public static void setFirstTimeSecurity(Context mContext, boolean isFirstTime) {
        // This class has no getter for this key.
        putBoolean(mContext, KEY_FIRST_TIME_SECURITY, isFirstTime);
    }
}
