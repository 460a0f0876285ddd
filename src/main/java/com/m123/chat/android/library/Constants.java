/*
 * Collects the app-wide values shared by the chat library. These are string keys under which
 * screens pass data through Android bundles, integer codes for sex filters, fragments, content
 * types, server responses and notifications, profile limits and search defaults, shared date
 * formatters, and short deep-link parameter names. The class holds only static final fields and no
 * methods, so every value is read directly by the classes that use it. Changing a value changes
 * both what is written and what is read. Server response codes and deep-link parameters must also
 * keep matching what the server and incoming links actually send.
 */
package com.m123.chat.android.library;

import java.text.SimpleDateFormat;

/**
 * Class containing global Application Constants
 * 
 */
public class Constants {
	public static final String LOG_TAG = "chat-android-library";

	/**
	 * Display modes are plain strings, so code that compares one with a value read back from a
	 * bundle must use equals rather than ==, because the two references need not be the same
	 * object.
	 */
	public static final String DISPLAY_MODE_PROFILE = "PROFILE";

	public static final String DISPLAY_MODE_CHAT = "CHAT";
	/**
	 * A bundle keeps one value per key, so two constants with the same text would overwrite each
	 * other. Every key text in this block is distinct. It is the text, not the constant name, that
	 * is stored, so callers should always go through these constants.
	 */
	public static final String BUNDLE_DATA_GO_TO_SCREEN = "GO_TO_SCREEN";
	public static final String BUNDLE_DATA_BLOCK_MODE_DISPLAY = "BLOCK_MODE_DISPLAY";
	public static final String BUNDLE_DATA_MODE_DISPLAY = "MODE_DISPLAY";
	public static final String BUNDLE_DATA_USER = "USER";
	public static final String BUNDLE_DATA_USER_PERSISTENT_ID = "USER_PERSISTENT_ID";

	public static final String BUNDLE_DATA_LIST_COUNTRIES_FILTERED = "LIST_COUNTRIES_FILTERED";

	public static final String BUNDLE_DATA_LIST_USER = "LIST_USER";

	public static final String BUNDLE_DATA = "BUNDLE_DATA";

	public static final String BUNDLE_DATA_DIALOG = "DIALOG";

	public static final String BUNDLE_DATA_LIST_DIALOG = "LIST_DIALOG";

	/**
	 * This key's text is "TYPE_CONTACT", while BUNDLE_DATA_CONTACT_TYPE further down stores under
	 * "CONTACT_TYPE". They are separate keys, and a value put under one is not found under the
	 * other.
	 */
	public static final String BUNDLE_DATA_TYPE_CONTACT = "TYPE_CONTACT";

	public static final String BUNDLE_DATA_USER_DISCONNECTED = "USER_DISCONNECTED";

	/**
	 * The report-abuse key texts drop the underscore between REPORT and ABUSE, so a key typed by
	 * hand from the constant name would not match.
	 */
	public static final String BUNDLE_DATA_REPORT_ABUSE_CONTENT = "REPORTABUSE_CONTENT";

	public static final String BUNDLE_DATA_REPORT_ABUSE_MESSAGE = "REPORTABUSE_MESSAGE";

	public static final String BUNDLE_DATA_REPORT_ABUSE_PSEUDO = "REPORTABUSE_PSEUDO";

	public static final String BUNDLE_DATA_REPORT_ABUSE_USER = "REPORTABUSE_USER";

	public static final String BUNDLE_DATA_DIALOG_POSITION = "DIALOG_POSITION";

	public static final String BUNDLE_DATA_VISIBLE_DIALOG_POSITION = "VISIBLE_DIALOG_POSITION";

	public static final String BUNDLE_DATA_ROOT_FRAGMENT = "ROOT_FRAGMENT";

	public static final String BUNDLE_DATA_FORCE_LOAD_MAP = "FORCE_LOAD_MAP";

	public static final String BUNDLE_DATA_ORIGIN_CONTENT = "ORIGIN_CONTENT";

	public static final String BUNDLE_DATA_PROFILE_WAITING_LOADING = "PROFILE_WAITING_LOADING";

	public static final String BUNDLE_DATA_SKU_PRODUCT = "SKU_PRODUCT";

	public static final String BUNDLE_DATA_ALBUM_CONTENT = "BUNDLE_DATA_ALBUM_CONTENT";

	/**
	 * The stored text is "ALBUMCONTENTSELECTED", with no underscores, unlike the constant's name
	 * and unlike BUNDLE_DATA_ALBUM_CONTENT above.
	 */
	public static final String BUNDLE_DATA_ALBUM_CONTENT_SELECTED = "ALBUMCONTENTSELECTED";

	public static final String BUNDLE_DATA_LIST_ALBUM = "LIST_ALBUM";

	public static final String BUNDLE_DATA_ALBUM = "ALBUM";

	public static final String BUNDLE_DATA_ALBUM_CONTENT_STATUS = "BUNDLE_DATA_ALBUM_CONTENT_STATUS";

	public static final String BUNDLE_DATA_PROFILE_ACTION = "PROFILE_ACTION";

	public static final String BUNDLE_DATA_SEARCH_DPT_SELECTED_IDENTIFIER = "SEARCH_DPT_SELECTED_IDENTIFIER";

	public static final String BUNDLE_DATA_SEARCH_DPT_SELECTED_LABEL = "SEARCH_DPT_SELECTED_LABEL";

	public static final String BUNDLE_DATA_SEARCH_COUNTRY_SELECTED = "SEARCH_COUNTRY_SELECTED";

	public static final String BUNDLE_DATA_MODE_PROFILE_DESCRIPTION_DISPLAY = "MODE_PROFILE_DESCRIPTION_DISPLAY";

	public static final String BUNDLE_DATA_FLOATING_SERVICE_MSG_COUNTER = "FLOATING_SERVICE_MSG_COUNTER";

	public static final String BUNDLE_DATA_POSITION = "POSITION";

	public static final String BUNDLE_DATA_RESULT_TYPE = "RESULT_TYPE";

	/**
	 * The key text is "EDIT_MAIL", not "EDIT_EMAIL".
	 */
	public static final String BUNDLE_DATA_EDIT_EMAIL = "EDIT_MAIL";

	public static final String BUNDLE_DATA_CONTACT_TYPE = "CONTACT_TYPE";

	public static final String BUNDLE_DATA_ACTIVATION_REMINDER_PROFILE_REMINDER = "BUNDLE_DATA_ACTIVATION_REMINDER_PROFILE_REMINDER";

	/**
	 * Bundle keys are case-sensitive, and these message keys are lower camel case. A lookup with
	 * "MESSAGE_ID" would not find a value stored under "messageId".
	 */
	public static final String BUNDLE_DATA_MESSAGE_ID = "messageId";

	public static final String BUNDLE_DATA_MESSAGE = "message";

	public static final String BUNDLE_DATA_INFO_WINDOW_CLICKABLE = "INFO_WINDOW_CLICKABLE";

	public static final String BUNDLE_DATA_MESSAGE_RECEIVER_PSEUDO = "messageReceiverPseudo";

	public static final String BUNDLE_DATA_MESSAGE_TEXT = "messageText";

	public static final String BUNDLE_DATA_MESSAGE_CONTENTS = "messageContents";

	public static final String BUNDLE_DATA_MESSAGE_AUTOMATIC = "messageAutomatic";

	/**
	 * The address ends with "id=", so a package name is appended directly with no separator to
	 * form the store page of that app.
	 */
	public static final String GOOGLEPLAY_URL_APP = "https://play.google.com/store/apps/details?id=";

	/**
	 * The {sku} and {package} markers are literal text inside the string. Callers must substitute
	 * both, for example with String.replace, before the address is opened.
	 */
	public static final String GOOGLEPLAY_URL_SUBSCRIPTION = "https://play.google.com/store/account/subscriptions?sku={sku}&package={package}";

	/**
	 * The value ends with "hl=", so a language code is appended directly to choose the language of
	 * the help page.
	 */
	public static final String GOOGLEPLAY_URL_UNSUBSCRIPTION_DETAIL = "https://support.google.com/googleplay/answer/7018481?hl=";

	/**
	 * This market-scheme prefix takes a package name appended after "id=" in the same way as
	 * GOOGLEPLAY_URL_APP.
	 */
	public static final String GOOGLEPLAY_APP = "market://details?id=";

	/**
	 * User sex values used to differentiate the kind of users to get.
	 */
	public static final int USER_SEX_UNDEFINED = -2;

	/**
	 * These sex codes run from -2 to 2. BOTH and UNDEFINED are negative and sit apart from the
	 * three concrete values 0, 1 and 2.
	 */
	public static final int USER_SEX_BOTH = -1;

	public static final int USER_SEX_MAN = 0;

	public static final int USER_SEX_WOMAN = 1;

	public static final int USER_SEX_COUPLE = 2;

	/**
	 * Default distance value for the place to search around
	 */
	public static final int DISTANCE_MIN = 0;
	public static final int DISTANCE_MAX = 500000;

	public static final String VIP_PART = "TchatchePass";

	/**
	 * Scroll directions are strings, so compare them with equals.
	 */
	public static final String SCROLL_DIRECTION_UP = "UP";
	public static final String SCROLL_DIRECTION_DOWN = "DOWN";

	/**
	 * Values use to defined the type of dating informations. 1 : Not serious /
	 * 2 : Serious / 3 : All
	 */
	public static final int DATING_INFORMATIONS_TYPE_FUN = 1;
	/**
	 * The three type codes are 1, 2 and 3. ALL equals FUN | SERIOUS (1 | 2 = 3), so ALL also reads
	 * as both flags if these values are ever tested bit by bit.
	 */
	public static final int DATING_INFORMATIONS_TYPE_SERIOUS = 2;
	public static final int DATING_INFORMATIONS_TYPE_ALL = 3;

	/**
	 * Values use to defined the biased sex of profil displayed 1 : Men / 2 : Women / 3 : Men & Woman
	 */
	public static final int DATING_INFORMATIONS_SEX_MAN = 1;
	/**
	 * These dating sex codes differ from the USER_SEX codes above: a man is 1 here but 0 there,
	 * and 3 here means men and women while 2 there means couple. Values from the two sets must not
	 * be passed in place of each other.
	 */
	public static final int DATING_INFORMATIONS_SEX_WOMAN = 2;
	public static final int DATING_INFORMATIONS_SEX_MAN_WOMAN = 3;

	/**
	 * Maximum distance displayed on a profile
	 */
	public static final int PROFILE_DISTANCE_MAX_DISPLAY = 600;

	/**
	 * Hardcoded default value of age to search for
	 */
	public static final int SEARCH_MAX_AGE = 99;
	/**
	 * The default age range runs from 18 to 99, which spans 82 ages if both ends are included.
	 */
	public static final int SEARCH_MIN_AGE = 18;
	/**
	 * Page size for searches. For example, 100 results would fill pages of 40, 40 and 20.
	 */
	public static final int SEARCH_MAX_NUMBER_PER_PAGE = 40;

	/**
	 * Values use to known type service activated
	 */
	public static final int SERVICE_TYPE_CHAT = 1;
	/**
	 * As with the dating types, ALL is 3, which equals CHAT | DATING (1 | 2).
	 */
	public static final int SERVICE_TYPE_DATING = 2;
	public static final int SERVICE_TYPE_ALL = 3;

	/**
	 * The origin codes 1 and 2 reuse the same numbers as the album type codes below. They belong
	 * to separate sets and carry different meanings.
	 */
	public static final int ALBUM_ORIGIN_CONTENT = 2;

	public static final int PROFILE_ORIGIN_CONTENT = 1;

	public static final int ALBUM_TYPE_PRIVATE = 1;

	public static final int ALBUM_TYPE_PUBLIC = 2;

	/**
	 * Values used to identify the Fragment 0. Men 1. All 2. Women
	 */
	public static final int FRAGMENT_USER_MAN = 0;

	/**
	 * The fragment codes are not declared in numeric order and are not contiguous; for example,
	 * SETTINGS_ACCOUNT is 122. No two fragment codes share a value.
	 */
	public static final int FRAGMENT_USER_ALL = 1;

	public static final int FRAGMENT_USER_WOMAN = 2;

	public static final int FRAGMENT_PROFILE = 3;

	public static final int FRAGMENT_DIALOG = 7;

	public static final int FRAGMENT_SEARCH = 4;

	public static final int FRAGMENT_CHAT = 8;

	public static final int FRAGMENT_MYPROFILE = 11;

	public static final int FRAGMENT_SETTINGS = 12;

	public static final int FRAGMENT_SETTINGS_ACCOUNT = 122;

	public static final int FRAGMENT_MESSAGE = 6;

	public static final int FRAGMENT_ABOUT = 14;

	public static final int FRAGMENT_MYADVANTAGES = 16;

	public static final int FRAGMENT_CONTACT = 10;

	public static final int FRAGMENT_MYACCOUNT = 15;

	public static final int FRAGMENT_MAP = 9;

	public static final int FRAGMENT_RESULT = 5;

	/**
	 * Values used to differenciate content
	 */
	public static final int CONTENT_TYPE_PICTURE = 0;
	/**
	 * The extension includes its leading dot, so it is appended directly to a base name: "photo" +
	 * ".jpg" gives "photo.jpg".
	 */
	public static final String PICTURE_EXTENSION = ".jpg";

	public static final int CONTENT_TYPE_VIDEO = 1;
	public static final String VIDEO_EXTENSION = ".3gp";

	/**
	 * Sound content has a type code but no extension constant of its own.
	 */
	public static final int CONTENT_TYPE_SOUND = 2;

	/**
	 * Values used to identify profile action. 0 : Read / 1 : Write
	 */
	public static final int PROFILE_ACTION_READ = 0;
	public static final int PROFILE_ACTION_WRITE = 1;

	/**
	 * Required sizes for profile thumbnails and fullscreen album pictures.
	 */
	public static final int REQUIRED_SIZE_PROFILE_THUMB_DP = 90;
	/**
	 * Unlike the thumbnail size above, which is in dp and must be scaled by the display density
	 * (90 dp at density 2.0 is 180 px), this size is already in pixels.
	 */
	public static final int REQUIRED_SIZE_ALBUM_FULLSCREEN_PX = 450;

	public static final int USER_LIST_EMPTY = -100;

	/**
	 * Tips code which identify a widget which have to be displayed
	 */
	public static final int TIPS_WIDGET_NEWMESSAGES = 9;

	/**
	 * HTTP Response codes
	 */
	public static final int HTTP_RESPONSE_CODE_OK = 0;
	/**
	 * These three codes, 0 to 2, are general request outcomes. The specific error codes that
	 * follow use much larger numbers.
	 */
	public static final int HTTP_RESPONSE_CODE_FAILURE = 1;
	public static final int HTTP_RESPONSE_NO_CONFIGURATION = 2;

	/**
	 * Two server codes mean an invalid birth date, 2014 and 2002, so handling for that error needs
	 * to test both constants. Age (2015 and 2001) and password (2013 and 2007) follow the same
	 * pattern.
	 */
	public static final int HTTP_RESPONSE_CODE_ERROR_BIRTHDATE_INVALID_2 = 2014;
	public static final int HTTP_RESPONSE_CODE_ERROR_BIRTHDATE_INVALID = 2002;

	public static final int HTTP_RESPONSE_CODE_ERROR_AGE_NOT_ALLOWED_2 = 2015;
	public static final int HTTP_RESPONSE_CODE_ERROR_AGE_NOT_ALLOWED = 2001;

	public static final int HTTP_RESPONSE_CODE_ERROR_EMAIL_INVALID = 2004;
	public static final int HTTP_RESPONSE_CODE_ERROR_COMMENT_INVALID = 2017;
	public static final int HTTP_RESPONSE_CODE_ERROR_EMAIL_UNKNOWN = 2016;
	public static final int HTTP_RESPONSE_CODE_ERROR_EMAIL_ALREADY_EXIST = 2005;

	public static final int HTTP_RESPONSE_CODE_ERROR_PASSWORD_INVALID_2 = 2013;
	public static final int HTTP_RESPONSE_CODE_ERROR_PASSWORD_INVALID = 2007;

	public static final int HTTP_RESPONSE_CODE_ERROR_LOGIN_INVALID = 2011;
	public static final int HTTP_RESPONSE_CODE_ERROR_LOGIN_ALREADY_EXIST = 2003;

	public static final int HTTP_RESPONSE_CODE_ERROR_SEX_INVALID = 2008;

	public static final int HTTP_RESPONSE_CODE_ERROR_ACCOUNT_UNKNOWN = 2033;

	public static final int HTTP_RESPONSE_CODE_ERROR_SESSION_INVALID = 1001;
	public static final int HTTP_RESPONSE_CODE_ERROR_SENDER_INHIBED = 3908;
	public static final int HTTP_RESPONSE_CODE_ERROR_PROFILE_CENSORED = 2096;
	public static final int HTTP_RESPONSE_CODE_ERROR_PROFILE_SUSPENDED = 2098;
	public static final int HTTP_RESPONSE_CODE_ERROR_UPLOAD_PICTURE_ALREADY_EXIST = 142;
	public static final int HTTP_RESPONSE_CODE_ERROR_PROFILE_DELETED_BY_USER = 2095;
	public static final int HTTP_RESPONSE_CODE_ERROR_USER_GOPS = 3037;
	public static final int HTTP_RESPONSE_CODE_ERROR_USER_NOT_CONNECTED = 3001;
	public static final int HTTP_RESPONSE_CODE_ERROR_UPLOAD_PICTURE_MAX_MEDIA = 4004;
	public static final int HTTP_RESPONSE_CODE_ERROR_UPLOAD_PICTURE_ALREADY_MODERATION = 4003;

	public static final int HTTP_RESPONSE_CODE_ERROR_SUBSCRIPTION_ACCOUNT_INPROGRESS_DELETING = 2035;

	public static final int MEDIA_BOT_I = 105;

	/**
	 * Labels for available conditions
	 */
	public static final int LAST_REGISTERED_MEN_RESULT = 2;
	/**
	 * These result codes give women 1 and men 2, the reverse of the USER_SEX codes, where a man is
	 * 0 and a woman is 1.
	 */
	public static final int LAST_REGISTERED_WOMEN_RESULT = 1;
	public static final int NEW_FOLLOWERS_RESULT = 3;

	public static final int CONNECTED_RESULT = 0;

	/*
	 * Password regular expression use to be compared. Password should contain
	 * only word characters and be between 6 & 25 caracters.
	 */
	public static final String ACCOUNT_PASSWORD_REGEXP = "^\\w{6,25}$";

	/*
	 * Pseudo regular expression use to be compared. Pseudo should contain
	 * between 3 & 15 caracters. - No accent - Only letters and digits
	 */
	public static final String ACCOUNT_PSEUDO_REGEXP = "^([a-zA-Z0-9]){3,15}$";

	/*
	 * Email regular expression use to be compared. The whole address is at most
	 * 100 characters long. It should contain a @. The second part ends with a
	 * dot and a 2 to 4 letters domain type.
	 */
	public static final String ACCOUNT_EMAIL_REGEXP = "^(?!.{101})[^\\W][a-zA-Z0-9_.-]+(\\.[a-zA-Z0-9_]+)*\\@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_]+)*\\.[a-zA-Z]{2,4}$";

	/*
	 * Minimum and maximum values defined to create an profile
	 */
	public static final int ACCOUNT_WEIGHT_MIN = 40;
	public static final int ACCOUNT_WEIGHT_MAX = 150;
	public static final int ACCOUNT_HEIGHT_MIN = 140;
	public static final int ACCOUNT_HEIGHT_MAX = 220;

	/*
	 * Actions which can be made by Web Services
	 */
	public static final int ACTION_CREATE_SOCIAL_ACCOUNT = 4001;
	public static final int ACTION_VIP_ENTRANCE = 4002;

	/*
	 * Hotlines
	 */
	public static final int HOTLINE_MAIL_MESSAGE_CARACTER_MAX = 15;

	public static final String PATH_CUSTOM_FONT = "fonts/font.ttf";

	/**
	 * Date format for web service called management
	 */
	public static final SimpleDateFormat HTTP_DATE_FORMATER = new SimpleDateFormat("yyyyMMdd");

	/**
	 * In the pattern, 'T' is a quoted literal and HH is the 0–23 hour. There is no zone field, so
	 * text is formatted and parsed in the formatter's default time zone.
	 */
	public static final SimpleDateFormat HTTP_TIME_FORMATER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Unlike HTTP_DATE_FORMATER, which uses no separators, this birth-date format separates its
	 * parts with hyphens. The server side must expect the matching form.
	 */
	public static final SimpleDateFormat HTTP_BIRTHDATE_FORMATER = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Types of contacts
	 */
	public static final int TYPE_CONTACT_BUDDY = 0;
	/**
	 * Contact types run from 0 to 2. TYPE_CONTACT_BUDDY shares the value 0 with several unrelated
	 * codes in this class.
	 */
	public static final int TYPE_CONTACT_BLOCKED = 1;
	public static final int TYPE_CONTACT_FOLLOWER = 2;

	public static final int MSG_TYPE_END_IAB_PURCHASE = 100;

	/**
	 * Types of messages
	 */
	public static final int MESSAGE_TYPE_TEXT = 0;
	/**
	 * Message types are 0 and 10, so a promotional message is never confused with a plain text
	 * one.
	 */
	public static final int MESSAGE_TYPE_PROMO = 10;

	/**
	 * Positions of natives items in a list
	 */
	public static final int NATIVE_ITEM_FIRST_POSITION_USERS = 2;
	/**
	 * The three user-list positions are spaced 15 apart: 2, 17, then 32.
	 */
	public static final int NATIVE_ITEM_SECOND_POSITION_USERS = 17;
	public static final int NATIVE_ITEM_THIRD_POSITION_USERS = 32;

	public static final int NATIVE_ITEM_FIRST_POSITION_SEARCHEDUSERS = 2;
	public static final int NATIVE_ITEM_SECOND_POSITION_SEARCHEDUSERS = 17;
	public static final int NATIVE_ITEM_THIRD_POSITION_SEARCHEDUSERS = 32;

	/**
	 * For conversations and new messages, the two positions 3 and 9 are spaced 6 apart.
	 */
	public static final int NATIVE_ITEM_FIRST_POSITION_CONVERSATIONS = 3;
	public static final int NATIVE_ITEM_SECOND_POSITION_CONVERSATIONS = 9;

	public static final int NATIVE_ITEM_FIRST_POSITION_NEWMESSAGES = 3;
	public static final int NATIVE_ITEM_SECOND_POSITION_NEWMESSAGES = 9;

	/**
	 * Values used to change order displayed
	 */
	public static final int USERSLIST_SORTTYPE = 4;

	/**
	 * Constant for Floating service notification
	 */
	public static final int NOTIFICATION_HTTP_REQUEST_FAILURE = 999000;
	/**
	 * All notification codes share the 999000 base and are told apart by their last digits. For
	 * example, 999017 and 999018 separate the profile captcha from the media captcha. Each value
	 * in this block is distinct.
	 */
	public static final int NOTIFICATION_DIALOGS_UPDATED = 999004;
	public static final int NOTIFICATION_MESSAGE_SENT = 999008;
	public static final int NOTIFICATION_DIALOG_DELETED = 999009;
	public static final int NOTIFICATION_BUDDY_DELETED_FROM_LIST = 999011;
	public static final int NOTIFICATION_BLOCKED_USER_DELETED_FROM_LIST = 999012;
	public static final int NOTIFICATION_USERS_CONNECTED_COUNTER = 999013;
	public static final int NOTIFICATION_REFRESH_INTERSTITIEL = 999014;
	public static final int NOTIFICATION_ACTIVATION_ALERT_DIALOG = 999015;
	public static final int NOTIFICATION_CAPTCHA_REPORTABUSE_PROFILE = 999017;
	public static final int NOTIFICATION_CAPTCHA_REPORTABUSE_MEDIA = 999018;

	/*
	 * Activity results
	 */
	public static final int REQUEST_CODE_CONFIGURATION_GPS = 1009;

	/*
	 * Deep link parameters
	 */
	public static final String DL_PARAM_GO_TO_SCREEN = "sc";
	/**
	 * Deep-link values are matched as exact short texts. Each screen value is distinct, so "st"
	 * alone matches no screen, while "sta" and "stal" select different screens.
	 */
	public static final String DL_PARAM_GO_TO_SCREEN_LAST_REGISTERED_MEN = "lrm";
	public static final String DL_PARAM_GO_TO_SCREEN_LAST_REGISTERED_WOMEN = "lrw";
	public static final String DL_PARAM_GO_TO_SCREEN_LAST_FOLLOWERS = "fol";
	public static final String DL_PARAM_GO_TO_SCREEN_NEW_MESSAGES = "nm";
	public static final String DL_PARAM_GO_TO_SCREEN_SETTINGS_DATING = "std";
	public static final String DL_PARAM_GO_TO_SCREEN_SETTINGS_PROFILE = "stp";
	public static final String DL_PARAM_GO_TO_SCREEN_SETTINGS_ACCOUNT = "sta";
	public static final String DL_PARAM_GO_TO_SCREEN_SETTINGS_ALBUMS = "stal";
	public static final String DL_PARAM_GO_TO_SCREEN_PROFILE = "pro";
	/**
	 * The user, target and channel parameters are separate keys from "sc" and can appear in the
	 * same link alongside it.
	 */
	public static final String DL_PARAM_USER_GUID = "ug";
	public static final String DL_PARAM_TARGET = "tg";
	public static final String DL_PARAM_NPDS_CHANNEL_ID = "ci";

	/*
	 * Interest labels
	 */
	public static final String INTEREST_AUDIO = "Audio // Vid\u00ef\u00bf\u00bdo // TV";
	public static final String INTEREST_RECONTRES = "Rencontres";
	public static final String INTEREST_ANIMAUX = "Animaux";
	/**
	 * The // inside these literals is part of the string text, not a Java comment, so the spaces
	 * around it belong to the label's value.
	 */
	public static final String INTEREST_AUTOS = "Autos // Motos";
	public static final String INTEREST_BEAUTE = "Beaut\u00ef\u00bf\u00bd // Sant\u00ef\u00bf\u00bd // Bien Etre";
	public static final String INTEREST_BONPLAN = "Bons Plans";
	public static final String INTEREST_ECONOMIE = "Economie et Finance";
	public static final String INTEREST_MAISON = "Maison et Jardin";
	public static final String INTEREST_FAMILLE = "Famille";
	public static final String INTEREST_INFO = "Informatique et Internet";
	public static final String INTEREST_LECTURE = "Lecture";
	public static final String INTEREST_MODE = "Mode et Tendance";
	public static final String INTEREST_SORTIES = "Sorties";
	public static final String INTEREST_MUSIQUE = "Musique";
	public static final String INTEREST_CADEAUX = "Cadeaux";
	public static final String INTEREST_SPORTS = "Sports";
	public static final String INTEREST_TELECOM = "T\u00ef\u00bf\u00bdl\u00ef\u00bf\u00bdcommunications";
	public static final String INTEREST_VOYAGE = "Voyage";
	/**
	 * Interest labels are compared and shown as written, so any change to their wording or spacing
	 * changes which stored value they match.
	 */
	public static final String INTEREST_CONCOURS = "Concours et Loteries";
	public static final String INTEREST_GOODIES = "Goodies";
	
}
