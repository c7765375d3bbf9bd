/*
 * Key names for the single preferences file PREF_NAME, which SettingManager reads and writes.
 * Changing a string here orphans the value saved under the old one.
 */
package com.solroto.applite.duas.contas.ritmos.setting;

/**
 * Keys of the app's SharedPreferences.
 */
public interface ISettingConstants {
    String PREF_NAME = "clonar_settings";
    String KEY_PASS_TYPE = "pass_type";
    String KEY_PASSWORD_PATTERN = "password_pattern";
    String KEY_PASSWORD_CAL = "password_cal";
    String KEY_ENABLE_QUICK_TOUCH = "enable_quick_touch";
    String KEY_NUMBER_OPEN_APP = "number_open_app";
    String KEY_PRE_INSTALL = "pre_install";
    String KEY_SECURITY_QUESTION = "security_question";
    String KEY_SECURITY_QUESTION_INDEX = "security_question_index";
    String KEY_ANSWER_QUESTION = "answer_question";
    /**
     * SettingManager only writes this key.
     */
    String KEY_FIRST_TIME_SECURITY = "first_time_security";
}
