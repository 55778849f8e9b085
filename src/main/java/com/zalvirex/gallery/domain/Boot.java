/*
 * Chooses one of several fixed environment configurations by name, builds the Api from its service
 * root and host, and keeps the result as a process-wide singleton. boot and getInstance(Context)
 * create that singleton. getInstance() without a context returns whatever instance exists, and if
 * none exists it builds one whose config is null. The selected config names the SharedPreferences
 * file from which a User is restored or into which a new one is stored, and the first User
 * obtained is cached statically. Static helpers read package information for the version, the user
 * agent and the C2DM registration key.
 */
package com.zalvirex.gallery.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.c2dm.C2DMessaging;

public class Boot {

    public static final String C2DM_PREF_KEY = "c2dm_registration";
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    private static Boot instance;
    private static final String TAG = "Boot";
    public static final String GA_PROD_KEY = "YOUR_GA_PROD_KEY";
    public static final String GA_DEV_KEY = "YOUR_GA_DEV_KEY";
    private Config config;

    private final Config LOCAL_QA_EMU_UQMA = new Config("emu", "QA", "http://10.0.2.2:2000",
            "qa1-upload.photosite.example", false, GA_DEV_KEY, "http://qa1-web.photosite.example");
    private final Config LOCAL_QA_DEVICE = new Config("local", "QA", "192.168.0.4", 2000);
    private final Config PROD = new Config("prod", "PROD", "http://www.photosite.example", "upload.photosite.example", true, GA_PROD_KEY);
    private final Config UQMA = new Config("uqma", "QA", "http://qa1-web.photosite.example", "qa1-upload.photosite.example", true, GA_DEV_KEY);
    private final Config UQMP = new Config("uqmp", "QA", "http://qa2-web.photosite.example", "qa2-upload.photosite.example", true, GA_DEV_KEY);
    private Api api;
    /**
     * Static and shared by every Boot instance; set by the first user(Context) call.
     */
    private static User user;

    public static String getC2dmRegistrationId(Context ctx) {
        return C2DMessaging.getRegistrationId(ctx, getC2dmRegistrationKey(ctx));
    }

    /**
     * Joins the prefix, the config name and the app version: config prod and version 2.1 give
     * c2dm_registration:prod_2.1.
     */
    public static String getC2dmRegistrationKey(Context ctx) {
        return C2DM_PREF_KEY + ":" + getInstance().getConfigName() + "_" + Boot.getVersionString(ctx);
    }

    /**
     * Runs only from getInstance(). config has no initializer, so it is null here and api stays
     * unset.
     */
    private Boot() {
        if (config != null) {
            api = new Api(config.serviceRoot, "/site/rest/v1.0", config.atgHost);
        }
    }

    /**
     * setConfig must run first, because the Api is built from the chosen config's service root and
     * host.
     */
    public Boot(String configName) {
        setConfig(configName);
        api = new Api(config.serviceRoot, "/site/rest/v1.0", config.atgHost);
    }

    public static boolean isEventPagingEnabled() {
        return false;
    }

    public static String getAppName() {
        return isKodak() ? "Photo Album" : "HippiePix";
    }

    public static boolean isKodak() {
        return true;
    }

    public static boolean isEmulator() {
        return "google_sdk".equals(Build.PRODUCT);
    }

    public static boolean isTestMode() {
        return false;
    }

    public static boolean isPartyingAllowed() {
        return true;
    }

    public boolean isDevOrQa() {
        return !"PROD".equals(config.env);
    }

    /**
     * Adds a slash only when the path lacks one: path albums and path /albums both give
     * serviceRoot/albums.
     */
    public String buildUrl(String path) {
        return config.serviceRoot + (path.startsWith("/") ? "" : "/") + path;
    }

    public Boot(Context context, String configName) {
        this(configName);
        api.setUserAgent(getUserAgent(context));
    }

    /**
     * Unknown names, including null, fall back to PROD.
     */
    public void setConfig(String envSetting) {
        if ("uqmp".equals(envSetting)) {
            config = UQMP;
        } else if ("emu".equals(envSetting)) {
            config = LOCAL_QA_EMU_UQMA;
        } else if ("uqma".equals(envSetting)) {
            config = UQMA;
        } else if ("local".equals(envSetting)) {
            config = LOCAL_QA_DEVICE;
        } else {
            config = PROD;
        }
        Log.d(TAG, config.getName());
    }

    public static String getVersionString(Context ctx) {
        PackageInfo packageInfo = getPackageInfo(ctx);
        return packageInfo != null ? packageInfo.versionName : null;
    }

    public static String getAppName(Context ctx) {
        PackageInfo packageInfo = getPackageInfo(ctx);
        return packageInfo != null ? packageInfo.packageName : null;
    }

    /**
     * The format is packageName/versionName, as reported by the package manager.
     */
    public static String getUserAgent(Context ctx) {
        PackageInfo p = getPackageInfo(ctx);
        StringBuilder userAgent = new StringBuilder();
        userAgent.append(p.packageName).append("/").append(p.versionName);
        return userAgent.toString();
    }

    /**
     * Returns null when the package manager cannot find this package.
     */
    public static PackageInfo getPackageInfo(Context ctx) {
        PackageInfo packageInfo;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo;
    }

    public String getUploaderHost() {
        return config.uploaderHost;
    }

    public boolean isUseProdCreate() {
        return config.useProdCreate;
    }

    public String getHippiePixRoot() {
        return config.hippiePixRoot;
    }

    public static Boot getInstance() {
        if (instance == null) {
            Log.d(TAG, "booting");
            instance = new Boot();
        }
        return instance;
    }

    public static Boot getInstance(Context ctx) {
        if (instance == null) {
            Log.d(TAG, "booting");
            instance = new Boot(ctx, "prod");
        }
        return instance;
    }

    /**
     * A new Boot replaces the singleton only when none exists or the name differs, so calling boot
     * twice with uqma returns the same object.
     */
    public static Boot boot(Context ctx, String configName) {
        Log.d(TAG, "booting");
        if (instance == null || !configName.equals(instance.getConfigName())) {
            instance = new Boot(ctx, configName);
        }

        return instance;
    }


    public Api getApi() {
        return api;
    }

    /**
     * Creates a fresh user when forced, or when prefs lack userId or email. Otherwise it restores
     * one from prefs, and any failure while restoring also leads to creating a new user. Creation
     * errors are logged and rethrown.
     */
    public synchronized User user(SharedPreferences prefs, boolean forceNewSession) throws Exception {

        User u;
        if (isNoUser(prefs, forceNewSession)) {
            Log.d(TAG, "no pref; creating user (forceNew=" + forceNewSession);
            u = null;
            u = createUser(prefs, u);
        } else {
            try {
                u = new User(api, prefs);
            } catch (Exception e) {
                Log.e(TAG, "BAD SESSION; creating user");
                u = null;
                u = createUser(prefs, u);
            }
        }

        return u;
    }

    private boolean isNoUser(SharedPreferences prefs, boolean forceNewSession) {
        return forceNewSession || !prefs.contains("userId") || !prefs.contains("email");
    }

    /**
     * Same test as the private overload, but it reads the prefs file for the current config.
     */
    public boolean isNoUser(Context ctx, boolean forceNewSession) {
        SharedPreferences prefs = this.getSharedPrefs(ctx);
        return forceNewSession || !prefs.contains("userId") || !prefs.contains("email");
    }

    /**
     * The passed user is ignored and replaced by the one the Api creates, which is saved to prefs
     * before being returned.
     */
    private User createUser(SharedPreferences prefs, User u) throws Exception {
        try {
            u = api.createUser();
            u.storeInPrefs(prefs);
        } catch (Exception e) {
            error(e);
            throw e;
        }
        return u;
    }

    public void error(Exception e) {
        e.printStackTrace();
    }

    public String getConfigName() {
        return config != null ? config.name : null;
    }

    /**
     * Once cached, the same User comes back on later calls, whatever context is passed.
     */
    public synchronized User user(Context ctx) throws Exception {
        if (user == null) {
            SharedPreferences prefs = getSharedPrefs(ctx);
            user = user(prefs, false);
        }

        return user;
    }

    public SharedPreferences getSharedPrefs(Context ctx) {
        // The file is named after the env, not the config name. Every QA config therefore shares
        // QA.User, while PROD uses PROD.User. Returns null when no config is set.
        return config != null ? ctx.getSharedPreferences(config.getEnv() + ".User", Context.MODE_PRIVATE) : null;
    }

    public String getHost() {
        return config.serviceRoot;
    }

    /**
     * Fixed settings for one environment. The source ids and the HippiePix root are the same in
     * every config, while hosts, port, key and env vary by constructor.
     */
    public static class Config {
        final String name;
        final String env;
        final String serviceRoot;
        final String uploaderHost;
        final String hippiePixRoot = "http://www.photosite.example";
        final String uploadSource = "60093";
        final String uploadSourceCompressed = "60094";
        final String loginSource = "7678972840103";
        final int uploaderPort;
        final boolean useProdCreate;
        String gaKey = GA_DEV_KEY;
        String atgHost = "http://www.photosite.example";
        String imagingHost;

        public Config(final String name, final String env, final String serviceRoot, final int uploaderPort) {
            this.name = name;
            this.env = env;
            this.serviceRoot = "http://" + serviceRoot + ":" + uploaderPort;
            this.uploaderHost = serviceRoot;
            this.useProdCreate = false;
            this.uploaderPort = uploaderPort;
            // Only env PROD gets the fixed images host; other envs use serviceRoot for imaging.
            imagingHost = "PROD".equals(env) ? "http://images.photosite.example" : serviceRoot;
        }

        /**
         * Uploads use port 443, and atgHost follows serviceRoot.
         */
        public Config(final String name, final String env, final String serviceRoot, final String uploaderHost,
                      final boolean useProdCreate, final String gaKey) {
            this.name = name;
            this.env = env;
            this.serviceRoot = serviceRoot;
            this.uploaderHost = uploaderHost;
            this.useProdCreate = useProdCreate;
            this.uploaderPort = 443;
            this.gaKey = gaKey;
            atgHost = serviceRoot;
            imagingHost = "PROD".equals(env) ? "http://images.photosite.example" : serviceRoot;
        }

        /**
         * Like the six-argument form, but with an explicit atgHost.
         */
        public Config(final String name, final String env, final String serviceRoot, final String uploaderHost,
                      final boolean useProdCreate, final String gaKey, String atgHost) {
            this.name = name;
            this.env = env;
            this.serviceRoot = serviceRoot;
            this.uploaderHost = uploaderHost;
            this.useProdCreate = useProdCreate;
            this.uploaderPort = 443;
            this.gaKey = gaKey;
            this.atgHost = atgHost;
            imagingHost = "PROD".equals(env) ? "http://images.photosite.example" : serviceRoot;
        }

        public String getName() {
            return name;
        }

        public String getEnv() {
            return env;
        }
    }

    public int getUploaderPort() {
        return config.uploaderPort;
    }

    public String getGaKey() {
        return config.gaKey;
    }

    /**
     * compress true picks the compressed upload source id.
     */
    public String getUploadSource(boolean compress) {
        return compress ? config.uploadSourceCompressed : config.uploadSource;
    }

    public String getLoginSource() {
        return config.loginSource;
    }
}
