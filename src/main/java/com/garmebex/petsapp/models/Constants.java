/*
 * Shared constants: the server base address, default language and version number, names of the
 * four preference files, operation and result strings for server requests, table type names, and
 * the keys used inside the preference files. BASE_URL is passed to Retrofit's baseUrl, which
 * rejects an address whose path does not end in a slash.
 */
package com.garmebex.petsapp.models;

public class Constants {

    //General
    public static final String TAG = "DevStudio";
    // The server's address; the system property petsapp.base_url points it elsewhere.
    public static final String BASE_URL = System.getProperty("petsapp.base_url", "https://www.animalmarket.example/");
    public static final String DEF_LANG = "ar";
    public static final Integer CURVERSION = 2;

    //Prefernces
    public static final String FCM_PREF = "fcmpref";
    /**
     * These four names are the files AppSharedPreference opens; renaming one leaves any data
     * already stored under the old name unread.
     */
    public static final String USER_PREF = "userpref";
    public static final String SESS_PREF = "sessionpref";
    public static final String UPDATE_PREF = "updatepref";

    //Operations
    public static final String LOGOUT = "logout";
    public static final String PENDING = "pending";
    /**
     * saveAction compares the server's result to this value with equals, so the match must be
     * exact, including case.
     */
    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";
    /**
     * saveAction sends this as the request operation, with ACTIONSET as its parent.
     */
    public static final String DATA_OPRTATION = "dataop";
    public static final String FCM_OPERATION = "fcmreg";
    public static final String CHANGE_PASSWORD_OPERATION = "chgPass";
    public static final String RESET_PASSWORD_INITIATE = "resPassReq";
    public static final String RESET_PASSWORD_FINISH = "resPass";
    public static final String LOGIN_FORM = "form";
    public static final String LOGIN_FACE = "facebook";
    public static final String REGISTER_OPERATION = "register";
    public static final String LOGIN_OPERATION = "login";
    public static final String USERINFO_OPERATION = "userinfo";
    public static final String ACTIONSET = "actionset";
    public static final String ACTIONGET = "actionget";

    //Tables Types
    public static final String MC_TYPE = "main";
    public static final String SC_TYPE = "sub";
    public static final String ITEMS_TYPE = "items";
    public static final String ITEMS_L_TYPE = "listing";
    public static final String ITEMS_S_TYPE = "singleview";
    public static final String ITEMS_H_TYPE = "home";
    public static final String CATS_TYPE = "cats";

    //Shared Pref indexes
    public static final String SET_NOTIFY = "set_notify";
    /**
     * These are the stored key names inside the preference files, so changing a value here makes
     * existing saved entries unreachable; the two token keys live in the push-token file.
     */
    public static final String NTOKEN = "newtoken";
    public static final String OTOKEN = "oldtoken";

    public static final String SOFT = "soft";
    public static final String NEEDSUPDATE = "needupdate";
    public static final String UPDATEDEGREE = "updatedegree";
    public static final String UPDATEURL = "updateurl";
    public static final String APPVERSION = "appversion";
    public static final String CERTICAL = "certical";
    public static final String LANG = "langload";
    public static final String CANGOBACK = "go_back";
    public static final String IS_FIRST_LUNCH = "FirstLunch";
    /**
     * This key and every key below it through CITY live in the user file, so clearUserPref removes
     * all of them.
     */
    public static final String IS_LOGGED_IN = "isLoggedIn";
    public static final String AUTHMETHOD = "authmethod";
    public static final String USERID = "user_id";
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String PROFILEPIC = "profile_pic";
    public static final String USERPHONE = "userphone";
    public static final String CITY = "city";
}
