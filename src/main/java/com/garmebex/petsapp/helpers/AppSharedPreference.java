/*
 * Wraps four private SharedPreferences files (push-token state, signed-in user details, session
 * flags and app-update state) behind typed getters and setters keyed by names from Constants. The
 * constructor opens every file and keeps one Editor per file. Each setter puts a single value on
 * the matching editor and calls apply(), so later reads see the change at once while the disk
 * write happens in the background. Each getter supplies its own default for a missing key. Each
 * clear method empties only its own file, so for example the language setting survives clearing
 * the user file.
 */
package com.garmebex.petsapp.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import static android.content.Context.MODE_PRIVATE;
import static com.garmebex.petsapp.models.Constants.*;

public class AppSharedPreference {
    private Context context;
    private SharedPreferences fcmprefs;
    private SharedPreferences.Editor fcmedit;
    private SharedPreferences userpref;
    private SharedPreferences.Editor useredit;
    private SharedPreferences sessionpref;
    private SharedPreferences.Editor sessionedit;
    private SharedPreferences updatepref;
    private SharedPreferences.Editor updateedit;

    /**
     * Any Context works here: every instance opens the same four named files, so values written
     * through one instance are seen by any other.
     */
    public AppSharedPreference(Context context) {
        this.context = context;
        fcmprefs = this.context.getSharedPreferences(FCM_PREF, MODE_PRIVATE);
        userpref = this.context.getSharedPreferences(USER_PREF, MODE_PRIVATE);
        sessionpref = this.context.getSharedPreferences(SESS_PREF, MODE_PRIVATE);
        updatepref = this.context.getSharedPreferences(UPDATE_PREF, MODE_PRIVATE);
        fcmedit = fcmprefs.edit();
        useredit = userpref.edit();
        sessionedit = sessionpref.edit();
        updateedit = updatepref.edit();
    }

    public void saveNotificationSubscription(boolean bool) {
        fcmedit.putBoolean(SET_NOTIFY, bool);
        fcmedit.apply();
    }

    public void saveNewToken(String token) {
        fcmedit.putString(NTOKEN, token);
        fcmedit.apply();
    }

    public void saveOldToken(String token) {
        fcmedit.putString(OTOKEN, token);
        fcmedit.apply();
    }

    public boolean hasUserSubscribeToNotification() {
        return fcmprefs.getBoolean(SET_NOTIFY, false);
    }

    public String GetToken() {
        return fcmprefs.getString(NTOKEN, null);
    }

    public String GetOldToken() {
        return fcmprefs.getString(OTOKEN, null);
    }

    /**
     * Uses a fresh editor and removes both tokens and the notification flag together, so
     * hasUserSubscribeToNotification then reads false until the flag is saved again.
     */
    public void clearAllSubscriptions() {
        fcmprefs.edit().clear().apply();
    }

    public void SetLang(String Lang) {
        sessionedit.putString(LANG, Lang);
        sessionedit.apply();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        sessionedit.putBoolean(IS_FIRST_LUNCH, isFirstTime);
        sessionedit.apply();
    }

    public void setCanBack(boolean canback) {
        sessionedit.putBoolean(CANGOBACK, canback);
        sessionedit.apply();
    }

    /**
     * Reads false until SetUpdate has run, and again after clearupdatestate.
     */
    public Boolean Needsupdate() {
        return updatepref.getBoolean(NEEDSUPDATE, false);
    }

    public String GetUpdateDegree() {
        return updatepref.getString(UPDATEDEGREE, null);
    }

    public String GetUpdateAction() {
        return updatepref.getString(UPDATEURL, null);
    }

    /**
     * Returns 0 when no version has been stored, including after clearupdatestate, which empties
     * the whole update file.
     */
    public Integer GetAppVersion() {
        return updatepref.getInt(APPVERSION, 0);
    }

    /**
     * Writes the flag, degree and URL in one apply, so the three values are committed together
     * rather than one at a time.
     */
    public void SetUpdate(String degree, String url) {
        updateedit.putBoolean(NEEDSUPDATE, true);
        updateedit.putString(UPDATEDEGREE, degree);
        updateedit.putString(UPDATEURL, url);
        updateedit.apply();
    }

    /**
     * A null version throws NullPointerException when it is unboxed for putInt.
     */
    public void SetAppVersion(Integer version) {
        updateedit.putInt(APPVERSION, version);
        updateedit.apply();
    }

    public void clearupdatestate() {
        updatepref.edit().clear().apply();
    }

    public String GetLang() {
        return sessionpref.getString(LANG, null);
    }

    /**
     * Defaults to true, so this returns true until setCanBack(false) has been stored.
     */
    public boolean CanGoBack() {
        return sessionpref.getBoolean(CANGOBACK, true);
    }

    /**
     * Defaults to true: an install whose session file was never written reads as a first launch
     * until setFirstTimeLaunch(false) is called.
     */
    public boolean isFirstTimeLaunch() {
        return sessionpref.getBoolean(IS_FIRST_LUNCH, true);
    }

    public boolean IsUserlogged() {
        return userpref.getBoolean(IS_LOGGED_IN, false);
    }

    public String GetAuthMethod() {
        return userpref.getString(AUTHMETHOD, null);
    }

    /**
     * Returns 0 when no id is stored, as after clearUserPref; GetCity behaves the same way.
     */
    public int GetUserid() {
        return userpref.getInt(USERID, 0);
    }

    public String GetUsername() {
        return userpref.getString(NAME, null);
    }

    public String GetUseremail() {
        return userpref.getString(EMAIL, null);
    }

    public String GetUseruname() {
        return userpref.getString(USERNAME, null);
    }

    public String GetUserpass() {
        return userpref.getString(PASSWORD, null);
    }

    public String GetUserpic() {
        return userpref.getString(PROFILEPIC, null);
    }

    public String GetUserPhone() {
        return userpref.getString(USERPHONE, null);
    }

    public int GetCity() {
        return userpref.getInt(CITY, 0);
    }

    public void SetUserlogged(boolean state) {
        useredit.putBoolean(IS_LOGGED_IN, state);
        useredit.apply();
    }

    public void SetAuthMethod(String authmethod) {
        useredit.putString(AUTHMETHOD, authmethod);
        useredit.apply();
    }

    public void SetUserid(int userid) {
        useredit.putInt(USERID, userid);
        useredit.apply();
    }

    public void SetUsername(String username) {
        useredit.putString(NAME, username);
        useredit.apply();
    }

    public void SetUseremail(String useremail) {
        useredit.putString(EMAIL, useremail);
        useredit.apply();
    }

    public void SetUseruname(String uname) {
        useredit.putString(USERNAME, uname);
        useredit.apply();
    }

    public void SetUserpass(String userpass) {
        useredit.putString(PASSWORD, userpass);
        useredit.apply();
    }

    public void SetUserpic(String userpic) {
        useredit.putString(PROFILEPIC, userpic);
        useredit.apply();
    }

    public void SetUserphone(String userphone) {
        useredit.putString(USERPHONE, userphone);
        useredit.apply();
    }

    public void SetCity(int usercity) {
        useredit.putInt(CITY, usercity);
        useredit.apply();
    }

    /**
     * Empties the whole user file, so the login flag, auth method, id, credentials, picture, phone
     * and city all revert to their getter defaults.
     */
    public void clearUserPref() {
        userpref.edit().clear().apply();
    }
}
