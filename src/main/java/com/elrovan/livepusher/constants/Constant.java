package com.elrovan.livepusher.constants;

/**
 * App-wide constants.
 */
public class Constant {

    /**
     * Base URL of the API, always ending with "/". Runs and tests set it with the system property
     * livepusher.baseUrl.
     */
    public static final String BASE_URL = System.getProperty("livepusher.baseUrl", "https://api.livesite.example/v1/");
    /**
     * Put in front of the relative file path that uploadpic returns.
     */
    public static final String picurl = BASE_URL;
    /**
     * SharedPreferences file of the app, opened with MODE_PRIVATE.
     */
    public static final String SP_FILE_NAME = "livepusher";
    /**
     * Preference key of the login token; RetrofitUtils sends it as "Authorization: Bearer <token>".
     */
    public static final String SP_TOKEN = "account_token";
    /**
     * WeChat Open Platform AppID (placeholder).
     */
    public static final String WXAPPID = "wx0000000000000000";
}
