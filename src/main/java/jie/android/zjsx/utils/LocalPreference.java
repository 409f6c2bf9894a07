/*
 * Stores login details and reader and video settings in the app's default SharedPreferences. Each
 * typed setter writes through setString, setBoolean or setInt under a fixed key, and each write is
 * committed on its own edit. Getters return null, false or -1 when a key is absent. Public key
 * constants let callers use the generic get and set methods for settings that have no dedicated
 * accessor.
 */
package jie.android.zjsx.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 登录信息及设置的本地缓存
 *
 */

public class LocalPreference {

    private static final String LOGIN_REMEMBER = "login_remember";
    private static final String LOGIN_NAME = "login_name";
    private static final String LOGIN_PASS = "login_pass";
    private static final String LOCAL_LOGIN_DATE = "local_login_date";// 本地缓存登陆日期
    private static final String ISCROSS = "iscross";
    private static final String IMS_LOGIN_URL = "ims_login_url";
    private static final String USER_NAME = "login_user_name";// 用户真名
    private static final String ACADEMY_NAME = "academy_name_cn";// 用户学院名
    private static final String TITLE_SKIN = "title_skin";// 选择皮肤
    private static final String LOGIN_INPUT = "login_input";// 登陆输入缓存
    private static final String ACCOUNT_MOBILE = "account_mobile";// 安全手机

    /**
     * A constant false flag, exposed only through isCheckPwd.
     */
    private static final boolean CHECK_PWD = false;

    private final SharedPreferences preferences;

    public LocalPreference(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setImsUrl(String urlvalue) {
        setString(IMS_LOGIN_URL, urlvalue);
    }

    /**
     * Reads whatever key is passed in, not the key setImsUrl writes to.
     */
    public String getImsUrl(String key) {
        return getString(key);
    }

    public void setBoolean(String key, boolean value) {
        // commit writes synchronously on the calling thread, and its success result is discarded.
        preferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return preferences.getBoolean(key, false);
    }

    public void setRemember(boolean isRemember) {
        setBoolean(LOGIN_REMEMBER, isRemember);
    }

    public boolean getRemember() {
        return getBoolean(LOGIN_REMEMBER);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public final String getString(String key) {
        // A missing key reads as null, which every typed String getter passes on.
        return preferences.getString(key, null);
    }

    public final int getInt(String key) {
        // A missing key reads as -1; use the overload below for a different default.
        return preferences.getInt(key, -1);
    }

    public final int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public static boolean isCheckPwd() {
        return CHECK_PWD;
    }

    public void removeTag(String key) {
        preferences.edit().remove(key).commit();
    }

    public void setLoginName(String value) {
        setString(LOGIN_NAME, value);
    }

    public final String getLoginName() {
        return getString(LOGIN_NAME);
    }

    // 检查本地缓存是否有今日登陆日期
    public boolean checkLocalLoginDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String today = simpleDateFormat.format(new Date());
        String local = getString(LOCAL_LOGIN_DATE);

        // Only an exact match of the day string counts, for example a stored "2000-01-01" matches
        // only on that calendar day in the device's time zone; with nothing stored the result is
        // false.
        return null != local ? local.equals(today) : false;
    }

    // 更新本地缓存登陆日期
    public void updateLocalLoginDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String today = simpleDateFormat.format(new Date());
        // Stored in the same yyyy-MM-dd form that checkLocalLoginDate compares against.
        setString(LOCAL_LOGIN_DATE, today);
    }

    public void setLoginPasswd(String value) {
        setString(LOGIN_PASS, value);
    }

    public final String getLoginPasswd() {
        return getString(LOGIN_PASS);
    }

    public void setIscross(String value) {
        setString(ISCROSS, value);
    }

    public final String getIsCross() {
        return getString(ISCROSS);
    }

    public void setUsername(String value) {
        setString(USER_NAME, value);
    }

    public final String getUsername() {
        return getString(USER_NAME);
    }

    public void setAcademyName(String value) {
        setString(ACADEMY_NAME, value);
    }

    public String getAcademyName() {
        return getString(ACADEMY_NAME);
    }

    public void setSkin(String value) {
        setString(TITLE_SKIN, value);
    }

    public String getSkin() {
        return getString(TITLE_SKIN);
    }

    public void setLoginInput(String loginInput) {
        setString(LOGIN_INPUT, loginInput);
    }

    public String getLoginInput() {
        return getString(LOGIN_INPUT);
    }

    public void setAccountMobile(String accountMobile) {
        setString(ACCOUNT_MOBILE, accountMobile);
    }

    public String getAccountMobile() {
        return getString(ACCOUNT_MOBILE);
    }

    /**
     * Clears only the name and password; the remember flag and other cached user fields are kept.
     */
    public void removeLoginInfo() {
        preferences.edit().remove(LOGIN_NAME).commit();
        preferences.edit().remove(LOGIN_PASS).commit();
    }

    public void removeLoginUrl() {
        // Removes the "localurl" key, which none of this class's setters write.
        preferences.edit().remove("localurl").commit();
    }

    // 微课
    public static final String WEIKE_ID = "weike_id";
    public static final String WEIKE_URL = "weike_url";
    public static final String WEIKE_COVER = "weike_cover";
    public static final String WEIKE_POSITION = "weike_position";
    public static final String WEIKE_FORMAT = "weike_format";
    public static final String WEIKE_HAS_WATCHED = "weike_has_watched";
    /**
     * Marks that playback continues on a mobile network.
     */
    public static final String WEIKE_IS_PLAYING = "weike_is_playing";// 移动网络下继续播放标志
    public static final String SETTING_WEIKE_WIFI = "setting_weike_wifi";// 设置:非wifi网络时,禁止播放
    public static final String SETTING_WEIKE_CACHE = "setting_weike_cache";// 设置:禁止缓存
    
        // 阅读器：（字体大小、背景色、字体色）
    public static final String BOOK_READ_FONT_SIZE = "read_font_size";
    public static final String BOOK_READ_BG_COLOR = "read_bg_color";
    public static final String BOOK_READ_FONT_COLOR = "read_font_color";
    /**
     * Stores which cell of the nine-cell background grid is selected.
     */
    public static final String BOOK_READ_BG_ITEM = "read_bg_item";//九宫格 选择项
}
