/*
 * Holds the app's shared constants: API endpoints, validation patterns, notification values, and
 * the keys and action or event names used elsewhere. Every endpoint is built by joining PROTOCOL,
 * MOBILE_SERVER and a base path, so changing one of those moves all the URLs together. These are
 * static final constant expressions, which Java inlines into the classes that use them, so those
 * classes must be recompiled after a change.
 */
package com.rallalin.clstoeng;

public class Constants {
    public static final String PROTOCOL          = "https://";
    //END POINT MOBILE API
    public static final String MOBILE_SERVER     = "cls.example";
    public static final String MOBILE_API_PATH   = "/clsapi";
    public static final String MOBILE_AUTH_PATH  = "/clsauth";

    /**
     * Accepts one or more ASCII letters, digits or spaces and nothing else, so accented letters
     * and punctuation fail and an empty string does not match.
     */
    public static final String REGEX_NAME_ALLOW = "^[a-zA-Z0-9 ]+$";
    /**
     * The character classes list only lowercase letters, so an address containing capitals fails
     * unless it is lowercased first or matched case-insensitively; the domain needs at least one
     * dot-separated label before the last one.
     */
    public static final String REGEX_EMAIL = "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$";

    //URI Path
    public static final String URL_getTokenUser       = PROTOCOL+MOBILE_SERVER+MOBILE_AUTH_PATH+"/oauth/token";
    /**
     * Apart from the token URL above, which sits under the auth path, every endpoint sits under
     * the API path.
     */
    public static final String URL_regToken           = PROTOCOL+MOBILE_SERVER+MOBILE_API_PATH+"/members/updatetoken";
    public static final String URL_postMember         = PROTOCOL+MOBILE_SERVER+MOBILE_API_PATH+"/members";
    /**
     * Same string as URL_postMember, so both names point to one endpoint.
     */
    public static final String URL_getMember          = URL_postMember;
    public static final String URL_getTransaction     = PROTOCOL+MOBILE_SERVER+MOBILE_API_PATH+"/transaction/listbymemberandcardtype";
    public static final String URL_getTransactionMember = PROTOCOL+MOBILE_SERVER+MOBILE_API_PATH+"/transaction/listbymember";
    public static final String URL_getVoucher         = PROTOCOL+MOBILE_SERVER+MOBILE_API_PATH+"/voucher";
    public static final String URL_getCountry         = PROTOCOL+MOBILE_SERVER+MOBILE_API_PATH+"/country";
    public static final String URL_getState           = PROTOCOL+MOBILE_SERVER+MOBILE_API_PATH+"/state";
    public static final String URL_getCity            = PROTOCOL+MOBILE_SERVER+MOBILE_API_PATH+"/city";
    public static final String URL_getPartner         = PROTOCOL+MOBILE_SERVER+MOBILE_API_PATH+"/partner";
    public static final String URL_getCategory        = PROTOCOL+MOBILE_SERVER+MOBILE_API_PATH+"/partner/master/categoryorderbysequence";
    public static final String URL_getNews            = PROTOCOL+MOBILE_SERVER+MOBILE_API_PATH+"/news";
    public static final String URL_getPromo           = PROTOCOL+MOBILE_SERVER+MOBILE_API_PATH+"/promo";
    public static final String URL_getMasterMemberCard = PROTOCOL + MOBILE_SERVER + MOBILE_API_PATH + "/mastermembercard";
    public static final String URL_postMasterMemberCard= PROTOCOL + MOBILE_SERVER + MOBILE_API_PATH + "/members/card";
    public static final String URL_getConversion       = PROTOCOL + MOBILE_SERVER + MOBILE_API_PATH + "/members/conversion";
    public static final String URL_updateReqStatus    = PROTOCOL + MOBILE_SERVER + MOBILE_API_PATH + "/transaction/authreq";
    public static final String URL_approveReqStatus    = PROTOCOL + MOBILE_SERVER + MOBILE_API_PATH + "/transaction/lastauthreq";
    public static final String URL_getAdvert          = PROTOCOL + MOBILE_SERVER + MOBILE_API_PATH + "/advert";
    public static final String URL_getVideo           = PROTOCOL + MOBILE_SERVER + MOBILE_API_PATH + "/videoadvert";


    // Notification
    public static final int NOTIFICATION_ID         = 361;
    public static final String REGISTRATION_TOKEN = "registrationToken";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    /**
     * Keys and names are matched as exact strings, so changing a value means code that writes
     * under the old value and code that reads under the new one no longer meet.
     */
    public static final String PREFS_MODEL = "model";
    public static final String KEYMODEL_TOKEN = "token";
    public static final String KEYMODEL_MEMBER = "member";
    public static final String KEYMODEL_MASTERMEMBERCARD = "mmc";
    public static final String KEYMODEL_CONVERSION = "conversion";
    public static final String KEYMODEL_NEWS = "news";
    public static final String KEY_ACTIVE = "active";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_LAST_LOGIN = "last_login";
    public static final String KEY_INTRO = "intro";
    public static final String KEY_BADGE = "countBadge";
    public static final String ACTION_MAIN = "main";
    public static final String ACTION_MAIN_HISTORY = "main_history";
    public static final String ACTION_MAIN_HISTORY_PAGE = "main_history_page";
    public static final String ACTION_MAIN_MEMBER = "main_member";
    public static final String ACTION_HOME_MEMBER = "home_member";
    public static final String ACTION_WALLET_MEMBER = "wallet_member";
    public static final String ACTION_HISTORY = "history";
    public static final String ACTION_HISTORY_PAGE = "history_page";
    public static final String ACTION_HISTORY2 = "history_2";
    public static final String ACTION_HISTORY_PAGE2 = "history_page_2";
    public static final String ACTION_REFRESH = "refresh";
    /**
     * Several event values differ from their names, e.g. EVENT_DEALS is promo and
     * EVENT_SHARE_DEALS is share_promo, so search by value when tracing them.
     */
    public static final String EVENT_SHARE_DEALS = "share_promo";
    public static final String EVENT_SHARE_PARTNER_PROMO = "share_partner_promo";
    public static final String EVENT_DEALS = "promo";
    public static final String EVENT_PARTNER_PROMO = "partner_promo";
    public static final String EVENT_MAPS_PARTNER_PROMO = "direction_partner_promo";
    public static final String EVENT_CALL_PARTNER_PROMO = "call_partner_promo";
    public static final String EVENT_MEDIA_SHARE = "media_share";

    public static final String PREF_USERDATA = "MyPrefsFile";
}
