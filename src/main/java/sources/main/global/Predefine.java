/*
 * Holds the app-wide constants in one place: server addresses, shared-preference and cache key
 * names, validity periods, paging size and API query paths. Everything is static, and nearly
 * everything is final. The API paths come in two forms. Some are complete URLs built on sb_API.
 * Others carry only the query part beginning with "?m=", such as the path NewsFragment passes to
 * SFDataUpdater.post. Several URLs end with "l=", "ln=", "newsid=" or "DeviceID=", and callers
 * append the value for that parameter.
 */
package sources.main.global;

import com.mct.lib.NetLib;

public class Predefine {
    public static final String UserIcon = "http://portal.example/profilepic/";
    public static final String versionAPI = "https://portal.example/doc/version.json";

    /**
     * These four URLs end in "?l=" or a similar parameter, so callers must append a language value
     * before opening them.
     */
    public static final String QueryPointsUrl = "https://portal.example/points/PointMain.aspx?l=";
    public static final String SignUpEventUrl = "https://portal.example/StudyInfo.aspx?l=";
    public static final String FurtherEEUrl = "https://portal.example/Main/UniversityMap.aspx?l=";
    /**
     * PrivacyUrl and TermsUrl hold the same string.
     */
    public static final String PrivacyUrl = "http://portal.example/doc/privacy_and_terms/";
    public static final String ChatRoomInfoUrl = "http://portal.example/chatroom/chatroom_mobile/loginchatroom_mobile.aspx?l=";
    public static final String TermsUrl = "http://portal.example/doc/privacy_and_terms/";

    /**
     * Store listing for this app's own package, sources.main.
     */
    public static final String app_download_link = "https://play.google.com/store/apps/details?id=sources.main";
    public static final String shareGovNews = "http://portal.example/ShowGovNews.aspx?newsid=";

    public static final String share_icon_url = "http://files.example/share_icon.png";
    public static final String TAG = "Student Blog";

    /**
     * The value of each key constant matches its field name.
     */
    public static final String sessionIdKey = "sessionIdKey";

    public static final int splashInterval = 2500;
    /**
     * EDValidPeriod works out to 432,000, the number of seconds in five days. SDIValidPeriod below
     * is 1,800, the number of seconds in thirty minutes. The unit actually applied is set by the
     * code that reads these values.
     */
    public static final int EDValidPeriod = 60*60*24*5;
    public static final int SDIValidPeriod = 60*30;

    //flurry
    public static final String flurryAPIKey = "YOUR_FLURRY_API_KEY";

    // fdRequest
    public static final String fdRequest = "fdRequest";

    //push
    public static final String pushAppId = "YOUR_PUSH_APP_ID";
    /**
     * Identifier values for push setup, read from this class the same way as the other constants.
     */
    public static final String pushAppSecret = "YOUR_PUSH_APP_SECRET";

    //push cloud
    public static final String gcmSenderId = "YOUR_GCM_SENDER_ID";

    //data
    public static final String majorAreaDataKey = "majorAreaDataKey";
    /**
     * Each data key is paired with a LastUpdate key of the same prefix, which records when that
     * cached set was last refreshed.
     */
    public static final String majorAreaLastUpdate = "majorAreaLastUpdate";

    public static final String majorArea2DataKey = "majorArea2DataKey";
    public static final String majorArea2LastUpdate = "majorArea2LastUpdate";

    public static final String deviceIdKey = "deviceIdKey";
    public static final String deviceTokenKey = "deviceTokenKey";

    public static final String studyLevelDataKey = "studyLevelDataKey";
    public static final String studyLevelLastUpdate = "studyLevelLastUpdate";

    public static final String countryDataKey = "countryDataKey";
    public static final String countryLastUpdate = "countryLastUpdate";

    public static final String univerDataKey = "univerDataKey";
    public static final String univerLastUpdate = "univerLastUpdate";

    public static final String midSchoolDataKey = "midSchoolDataKey";
    public static final String midSchoolLastUpdate = "midSchoolLastUpdate";

    public static final String userDataKey = "userDataKey";

    public static final String sessionIdLastUpdate = "sessionIdLastUpdate";

    /**
     * Event dictionaries are kept under these two separate keys, one for subscribed events and one
     * for the user's own events.
     */
    public static final String subscribeEventDataDic = "subscribeEventDataDic";
    public static final String userEventDataDic = "userEventDataDic";

    //helper
    public static final String defaultTxt = "---";

    //shared preference
    public static final String SharedPreferencesName = "SFPF";
    /**
     * Key names stored inside the preferences file named by SharedPreferencesName.
     */
    public static final String UserLanguage = "UserLanguage";
    public static final String isReadTutorial = "isReadTutorial";

    //study abroad
    public static final String otherCountryCode = "---";

    //calendar
    public static final String isFirstOpenCalendar = "isFirstOpenCalendar";
    public static final String isFirstOpenCalendar_New = "isFirstOpenCalendar_New";

    //private encryption
    public static final String privatePwd = "YOUR_PRIVATE_PASSWORD";

    //calendar bg
    public static final String calendarBGLastModifiedKey = "calendarBGLastModifiedKey";
    /**
     * calendarBGFolder and calendarBGName together name the location of the stored calendar
     * background image; calendarBGLastModifiedKey records its last-modified value.
     */
    public static final String calendarBGFolder = "calbg";
    public static final String calendarBGName = "img_cal_bg.jpg";

    //chat Pref
    public static final String lastChatMsgId = "lastChatMsgId";

    //calendar provider
    public static final String calanderURL = "content://com.android.calendar/calendars";
    /**
     * These are the Android calendar content provider URIs for calendars, events and reminders,
     * and they are passed as content URIs to the platform provider.
     */
    public static final String calanderEventURL = "content://com.android.calendar/events";
    public static final String calanderRemiderURL = "content://com.android.calendar/reminders";

    //alldays
    public static final int alldays = 86400000;

    //font
    public static final String textfront = "fonts/STHeiti-Medium.ttc";

    //id
    public static final String otherUid = "999999";
    /**
     * otherUid and otherId share a prefix of nines but differ in length, so the two are not
     * interchangeable.
     */
    public static final String otherId = "999";

    //contact
    public static final String contact_email = "contact@portal.example";
    public static final String contact_tel = "+000 00000000";
    public static final String contact_web = "https://portal.example/";

    // frame tn
    public static final String frame_campus_1_image = "http://203.0.113.10/upload/elements/65.png";
    /**
     * These ten numbered image and thumbnail pairs all follow one rule: each thumbnail path is its
     * image path with "_tn" added before the extension, and the numbers run consecutively from
     * pair 1 to pair 10.
     */
    public static final String frame_campus_1_thumbnail = "http://203.0.113.10/upload/elements/65_tn.png";
    public static final String frame_campus_2_image = "http://203.0.113.10/upload/elements/66.png";
    public static final String frame_campus_2_thumbnail = "http://203.0.113.10/upload/elements/66_tn.png";
    public static final String frame_campus_3_image = "http://203.0.113.10/upload/elements/67.png";
    public static final String frame_campus_3_thumbnail = "http://203.0.113.10/upload/elements/67_tn.png";
    public static final String frame_campus_4_image = "http://203.0.113.10/upload/elements/68.png";
    public static final String frame_campus_4_thumbnail = "http://203.0.113.10/upload/elements/68_tn.png";
    public static final String frame_campus_5_image = "http://203.0.113.10/upload/elements/69.png";
    public static final String frame_campus_5_thumbnail = "http://203.0.113.10/upload/elements/69_tn.png";
    public static final String frame_campus_6_image = "http://203.0.113.10/upload/elements/70.png";
    public static final String frame_campus_6_thumbnail = "http://203.0.113.10/upload/elements/70_tn.png";
    public static final String frame_campus_7_image = "http://203.0.113.10/upload/elements/71.png";
    public static final String frame_campus_7_thumbnail = "http://203.0.113.10/upload/elements/71_tn.png";
    public static final String frame_campus_8_image = "http://203.0.113.10/upload/elements/72.png";
    public static final String frame_campus_8_thumbnail = "http://203.0.113.10/upload/elements/72_tn.png";
    public static final String frame_campus_9_image = "http://203.0.113.10/upload/elements/73.png";
    public static final String frame_campus_9_thumbnail = "http://203.0.113.10/upload/elements/73_tn.png";
    public static final String frame_campus_10_image = "http://203.0.113.10/upload/elements/74.png";
    public static final String frame_campus_10_thumbnail = "http://203.0.113.10/upload/elements/74_tn.png";

    // frame baidu
    public static final String frame_baidu_image1 = "http://k73.com/up/allimg/120906/22-120Z6140234L9.jpg";
    /**
     * These two frame images are full addresses on outside hosts, not paths on the app's own
     * server.
     */
    public static final String frame_baidu_image2 = "http://img4.imgtn.bdimg.com/it/u=1906744648,758477532&fm=23&gp=0.jpg";

    // paging
    public static final int per_page = 20;

    // elements
    public static final String sb_API =  NetLib.DOMAIN + "/API/";
    /**
     * frame_url and the push, popup and banner URLs below are built by appending to sb_API, so
     * sb_API stays declared above them.
     */
    public static final String frame_url = Predefine.sb_API + "?m=Element&a=List";

    //push
    public static final String push_switch_url = "?m=PushDevice&a=Register";
    /**
     * The caller appends the device ID after "DeviceID=".
     */
    public static final String push_category_list_url = Predefine.sb_API + "?m=PushCategory&a=List&DeviceID=";
    /**
     * Filled in with String.format-style arguments in the order given. The page is fixed at p=1.
     */
    public static final String push_message_info_type_detail_url = Predefine.sb_API + "?m=PushMessage&a=Detail&DeviceID=%s&p=1&Target=%s";//DeviceID, Target(InfoLink/Event)

    /**
     * Unlike the fields around them, these four paths are not final, so any code can change them
     * while the app runs.
     */
    public static String gov_news_list_url = "?m=GovNews&a=List&os=android";
    public static String push_message_url = "?m=PushMessage&a=ListByDevice&DeviceID=";
    public static String push_event_detail_url = "?m=Event&a=Select&os=android";

    public static String search_url = "?m=Search&a=List&os=android";

    /**
     * The caller appends a language value after "ln=" for both the popup and banner URLs.
     */
    public static final String POPUP_URL = Predefine.sb_API + "?m=Popup&a=Random&ln=";
    public static final String BANNER_URL = Predefine.sb_API + "?m=Banner&a=List&ln=";
}
