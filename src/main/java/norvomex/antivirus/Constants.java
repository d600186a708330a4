/*
 * Groups the app's fixed values: preference keys and their defaults, notification ids, an intent
 * action string, backend settings, permission name lists and ad switches. Fields of the nested
 * interfaces are implicitly public static final. Constant-valued ones are inlined where they are
 * used, so reading them does not initialize the interface. DEFAULTS also holds a value computed
 * from the application context, which is evaluated the first time such a non-constant field is
 * read. ADS works out its flag once, in a static block, when that class is first used.
 */
package norvomex.antivirus;

public class Constants {

    public static final String REPORT_ID = "report_id";

    public static final String SELECTED_DOCUMENT_TREE = "selected_document_tree";
    public static final String SELECTED_DOCUMENT_TREE_EMPTY = "empty";


    /**
     * Members of these nested interfaces act as namespaced constants and are never implemented.
     */
    public interface ACTION {
        String STARTFOREGROUND_ACTION = "shieldapps.mobileantivirus.action.startforeground";
    }

    /**
     * Each id is distinct so that posting one notification does not replace the other, since
     * Android replaces a notification posted again under the same id.
     */
    public interface NOTIFICATION_ID {
        int FOREGROUND_SERVICE = 101;
        int SCHEDULED_SCAN_RESULT = 102;
    }

    /**
     * Several names here pair with keys in APP_STATE, for example MONDAY_SELECTED_DEFAULT with
     * MONDAY_SELECTED and AUTOMATIC_UPDATE with AUTOMATIC_UPDATE.
     */
    public interface DEFAULTS {
        String LABEL_ID = "9000";

        boolean APP_VALID = true;

        /**
         * Not a compile-time constant: it calls AVApplication.getContext() when DEFAULTS is
         * initialized, so the application context must already exist the first time this field is
         * read.
         */
        String GOOGLE_PLAY_LINK = "https://play.google.com/store/apps/details?id=" + AVApplication.getContext().getString(R.string.package_name) + "&hl=en";

        String DEFAULT_LOCALE = "en";

        /**
         * Equals 24 × 60 × 60 × 1000, which still fits in an int.
         */
        int ONE_DAY_IN_MILISECONDS = 86400000;

        /**
         * Equals 24 × 60 × 60.
         */
        int ONE_DAY_IN_SECONDS = 86400;

        int SCHEDULED_HOURS_DEFAULT = 10;

        int SCHEDULED_MINUTES_DEFAULT = 0;

        int SCHEDULED_SECONDS_DEFAULT = 0;

        int SCHEDULED_PERIOD_DEFAULT = 0;

        int AUTOMATIC_UPDATE = 4;

        boolean STATIC_ANALYSIS = false;

        boolean AP_ENABLED = false;

        /**
         * Default weekday selection: true only for Monday and Friday, all other days false.
         */
        boolean MONDAY_SELECTED_DEFAULT = true;
        boolean TUESDAY_SELECTED_DEFAULT = false;
        boolean WEDNESDAY_SELECTED_DEFAULT = false;
        boolean THURSDAY_SELECTED_DEFAULT = false;
        boolean FRIDAY_SELECTED_DEFAULT = true;
        boolean SATURDAY_SELECTED_DEFAULT = false;
        boolean SUNDAY_SELECTED_DEFAULT = false;

        int TRIAL_EXPIRED_ALARM_PERIOD = -1702967296;
    }

    /**
     * Constant names are written as bare permission names, so name() yields that text for string
     * comparison.
     */
    public enum NORMAL_PERMISSIONS {
        ACCESS_LOCATION_EXTRA_COMMANDS,
        ACCESS_NETWORK_STATE,
        ACCESS_NOTIFICATION_POLICY,
        ACCESS_WIFI_STATE,
        BLUETOOTH,
        BLUETOOTH_ADMIN,
        BROADCAST_STICKY,
        CHANGE_NETWORK_STATE,
        CHANGE_WIFI_MULTICAST_STATE,
        CHANGE_WIFI_STATE,
        DISABLE_KEYGUARD,
        EXPAND_STATUS_BAR,
        GET_PACKAGE_SIZE,
        INSTALL_SHORTCUT,
        KILL_BACKGROUND_PROCESSES,
        MODIFY_AUDIO_SETTINGS,
        NFC,
        READ_SYNC_SETTINGS,
        READ_SYNC_STATS,
        RECEIVE_BOOT_COMPLETED,
        REORDER_TASKS,
        REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
        REQUEST_INSTALL_PACKAGES,
        SET_ALARM,
        SET_TIME_ZONE,
        SET_WALLPAPER,
        SET_WALLPAPER_HINTS,
        TRANSMIT_IR,
        UNINSTALL_SHORTCUT,
        USE_FINGERPRINT,
        VIBRATE,
        WAKE_LOCK,
        WRITE_SYNC_SETTINGS,
        BILLING,
        READ_PROFILE,
        WRITE_PROFILE,
        READ_SOCIAL_STREAM,
        WRITE_SOCIAL_STREAM,
        READ_USER_DICTIONARY,
        WRITE_USER_DICTIONARY,
        WRITE_SMS,
        READ_HISTORY_BOOKMARKS,
        WRITE_HISTORY_BOOKMARKS,
        AUTHENTICATE_ACCOUNTS,
        MANAGE_ACCOUNTS,
        USE_CREDENTIALS,
        SUBSCRIBED_FEEDS_READ,
        SUBSCRIBED_FEEDS_WRITE,
        FLASHLIGHT
    }

    /**
     * Same naming scheme as NORMAL_PERMISSIONS; a name present in one list is absent from the
     * other.
     */
    public enum DANGEROUS_PERMISSIONS {
        INTERNET,
        READ_CALENDAR,
        WRITE_CALENDAR,
        CAMERA,
        READ_CONTACTS,
        WRITE_CONTACTS,
        GET_ACCOUNTS,
        ACCESS_FINE_LOCATION,
        ACCESS_COARSE_LOCATION,
        RECORD_AUDIO,
        READ_PHONE_STATE,
        CALL_PHONE,
        READ_CALL_LOG,
        WRITE_CALL_LOG,
        ADD_VOICEMAIL,
        USE_SIP,
        PROCESS_OUTGOING_CALLS,
        BODY_SENSORS,
        SEND_SMS,
        RECEIVE_SMS,
        READ_SMS,
        RECEIVE_WAP_PUSH,
        RECEIVE_MMS,
        READ_EXTERNAL_STORAGE,
        WRITE_EXTERNAL_STORAGE
    }

    /**
     * Settings for remote calls: the request base, a validation switch off by default and key
     * management switched on.
     */
    public interface BACKEND {
        String BASE_URL = "https://api.example/anm9000/";

        boolean SHOULD_VALIDATE = false;

        boolean KEY_MANAGEMENT_ENABLED = true;
        String p1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmHtBVESX0iFYhhQu8r40KSBjSDx8A7C5YN27KIAg9ct9mumBEXVyqI3X9LlIo8tzSINWpQPDKp0z";
        String p2 = "+8B9GCfdv8woNUQTt3JVcZu2Lz/DqT2C2dSmmpAvUBcGNs6nrM42Blc8Gai3FZwLwSRrAJLPm9+DC4xxTD3/QxG1OXGX8rZlaC5zdu7ouEnSDKFjuxqRR33cV5m5cUMzc4AaS3eoQByOsSY6VxY0SjzLjzy5mMOsDAhVMnDsix8BnxuvcerUwP9TPojv4BfEXupyrA1vW1mk2HbC7WyBRIkjAMsqgHlNZTD0S6rFcCMKteCPPmQl8jvpDXnCsjs1ZaAIEUPiRwIDAQAB";
    }

    /**
     * Mostly string keys for the state stored in shared preferences, plus a few numeric values.
     */
    public interface APP_STATE {

        String AP_ENABLED = "ap_enabled";

        String TRIAL_EXPIRED_SET = "trial_expired_alarm_set";

        String PERIOD = "period";
        String HOURS = "hours";
        String DEEP_LINK = "deeplink";
        String MINUTES = "minutes";
        String SECONDS = "seconds";

        /**
         * Consecutive codes 0 to 5 for the selectable intervals, with 0 meaning off.
         */
        int AP_OFF = 0;
        int AP_3HR = 1;
        int AP_6HR = 2;
        int AP_12HR = 3;
        int AP_1DAY = 4;
        int AP_2DAY = 5;

        String SCAN_BEHAVIOR = "scan_behavior";

        /**
         * A plain boolean value, unlike the string keys around it.
         */
        boolean SCAN_APP_BEHAVIOR = true;

        // stores information on whether this is the first time the app has been run
        String FIRST_TIME_IN = "first_time_in";

        // stores user selected language
        String SAVED_LOCALE = "saved_locale";

        // shared preferences
        String STATE_SHARED_PREFERENCES = "state_shared_preferences";

        int MALICIOUS_SCORE_THRESHOLD = 20;

        // subscription id
        String SUBSCRIPTION_SKU = "subscription_sku";

        /**
         * Key for the top screen of the navigation stack.
         */
        String SAVED_TOP_FRAGMENT = "saved_top_fragment";

        // flag determining if the user is subscribed
        String SUBSCRIBED = "subscribed";

        // flag that indicates an alarm was scheduled
        String DEFAULT_ALARM_SET = "default_alarm_set";

        String NEW_ALARM_SCHEDULED = "new_alarm_scheduled";

        // flag that indicates if the application has been issued the warning
        String ISSUED_WARNING = "issued_warning";

        // if the installation has been validated
        String IS_APP_VALID = "is_app_valid";

        // if label_id and guid has been registered
        String IS_APP_REGISTERED = "is_app_registered";

        // flag that indicates if the application is active
        String ACTIVE_PROTECTION = "active_protection";

        String ACTIVE_CODE = "active_code";

        // total seconds since app was first run
        String CURRENT_ACTIVE_SECONDS_SINCE_FIRST_RUN = "current_active_seconds_since_first_run";

        // current option
        String CURRENT_ACTIVE_OPTION = "current_active_option";

        // current option
        String CURRENT_SCAN_OPTION = "current_scan_option";

        // current option
        String CURRENT_HISTORY_OPTION = "current_history_option";

        // trial expiry
        String CURRENT_ACTIVE_MONTHS_LEFT = "current_active_months_left";

        // saved externally connected SD cards
        String EXTERNAL_SD_CARDS = "external_sd_cards";

        // saved days selected
        String MONDAY_SELECTED = "monday";
        String TUESDAY_SELECTED = "tuesday";
        String WEDNESDAY_SELECTED = "wednesday";
        String THURSDAY_SELECTED = "thursday";
        String FRIDAY_SELECTED = "friday";
        String SATURDAY_SELECTED = "saturday";
        String SUNDAY_SELECTED = "sunday";

        // for automatic update
        String AUTOMATIC_UPDATE = "automatic_update";

        int TRIAL = 30;

        String TRIAL_START = "trial_start";

    }

    /**
     * A static nested class, not an interface, so it can run a static initializer.
     */
    public static class ADS {
        public static boolean ADS_ENABLED;

        static {
            // SHOULD_SHOW_ADS is a compile-time constant and is inlined even though it is declared
            // below. With it false, this always evaluates to false, though isAppPro is still
            // called first.
            ADS_ENABLED = !AVApplication.isAppPro() && ADS.SHOULD_SHOW_ADS;
        }

        public static final boolean SHOULD_SHOW_ADS = false;

        /**
         * Caps how many interstitials BackStack shows, counted across the process lifetime of its
         * singleton.
         */
        public static final int INTERSTITIAL_ADS_COUNT_LIMIT = 2;
    }
}
