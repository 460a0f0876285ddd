/*
 * Turns the account held by Manager, the active subscriptions, the saved search preferences and
 * various UI actions into Firebase Analytics user properties and events, using the string
 * constants below as property names, event names, parameter keys and values. User properties all
 * go through updateUserProperty, which skips the call when the analytics instance is null or the
 * key or value is empty; updateAccountUserProperties calls updateAccountUserProperty once per
 * account property. The event methods build a Bundle from their arguments, from AppPreferences or
 * from the consent SDK and pass it to logEvent without checking the analytics instance for null,
 * so callers must pass a live FirebaseAnalytics. The class keeps no state of its own and needs no
 * call order; trackScreenView also passes the screen name to Firebase In-App Messaging.
 */
package com.m123.chat.android.library.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.DatingInformations;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.ogury.cm.OguryChoiceManager;

public class AnalyticsUtils {

    // Firebase USER PROPERTIES
    public final static String FIREBASE_USER_PROPERTY_AGE = "user_age";
    /**
     * Set only by updateSubscriptionsUserProperties; its value is either "premium" alone or a
     * space-separated list of the other subscription values below.
     */
    public final static String FIREBASE_USER_PROPERTY_ADVANTAGES_SUBSCRIPTION = "user_advantages_sub";
    /**
     * Package-private, unlike the other property names, and filled from the installed package's
     * versionName by updateAppVersionUserProperties.
     */
    final static String FIREBASE_USER_PROPERTY_APP_VERSION = "user_app_version";
    public final static String FIREBASE_USER_PROPERTY_GENDER = "user_gender";
    public final static String FIREBASE_USER_PROPERTY_COUNTRY = "user_country";
    public final static String FIREBASE_USER_PROPERTY_DEPARTMENT = "user_department";
    public final static String FIREBASE_USER_PROPERTY_WITH_PHOTO = "user_with_photo";
    public final static String FIREBASE_USER_PROPERTY_WITH_COMMENT = "user_with_comment";
    public final static String FIREBASE_USER_PROPERTY_DATING_GENDER = "user_dating_gender";
    public final static String FIREBASE_USER_PROPERTY_DATING_TYPE = "user_dating_type";

    // Firebase ADVANTAGES SUBSCRIPTION PROPERTY VALUES
    public final static String FIREBASE_USER_VALUE_ADVANTAGES_SUBSCRIPTION_PREMIUM = "premium";
    /**
     * Values for the advantages subscription property; "premium" excludes the other three, which
     * can be combined in the fixed order directcall, topmessage, nopub.
     */
    public final static String FIREBASE_USER_VALUE_ADVANTAGES_SUBSCRIPTION_DIRECTCALL = "directcall";
    public final static String FIREBASE_USER_VALUE_ADVANTAGES_SUBSCRIPTION_TOPMESSAGE = "topmessage";
    public final static String FIREBASE_USER_VALUE_ADVANTAGES_SUBSCRIPTION_NOPUB = "nopub";

    // Firebase GENDER PROPERTY VALUES
    public final static String FIREBASE_USER_VALUE_GENDER_MALE = "male";
    /**
     * Chosen by updateAccountUserProperty from User.getSex(): 0 gives "male" and any other value
     * gives "female".
     */
    public final static String FIREBASE_USER_VALUE_GENDER_FEMALE = "female";

    // Firebase DATING GENDER PROPERTY VALUES
    public final static String FIREBASE_USER_VALUE_DATING_GENDER_MALE_MALE = "male_male";
    /**
     * Each value pairs the user's own gender (first half) with the gender they are looking for
     * (second half), built from User.getSex() and DatingInformations.getSex().
     */
    public final static String FIREBASE_USER_VALUE_DATING_GENDER_MALE_FEMALE = "male_female";
    public final static String FIREBASE_USER_VALUE_DATING_GENDER_MALE_BOTH = "male_both";
    public final static String FIREBASE_USER_VALUE_DATING_GENDER_FEMALE_MALE = "female_male";
    public final static String FIREBASE_USER_VALUE_DATING_GENDER_FEMALE_FEMALE = "female_female";
    public final static String FIREBASE_USER_VALUE_DATING_GENDER_FEMALE_BOTH = "female_both";

    // Firebase DATING TYPE PROPERTY VALUES
    public final static String FIREBASE_USER_VALUE_DATING_TYPE_CHAT_FUN = "chat_fun";
    /**
     * Dating-type values for the user property; the same strings are reused by the search-criteria
     * dating values further down, so both sides of the analytics data line up.
     */
    public final static String FIREBASE_USER_VALUE_DATING_TYPE_CHAT_SERIOUS = "chat_serious";
    public final static String FIREBASE_USER_VALUE_DATING_TYPE_FUN = "fun";
    public final static String FIREBASE_USER_VALUE_DATING_TYPE_SERIOUS = "serious";
    public final static String FIREBASE_USER_VALUE_DATING_TYPE_SERIOUS_FUN = "serious_fun";
    public final static String FIREBASE_USER_VALUE_DATING_TYPE_CHAT = "chat";
    public final static String FIREBASE_USER_VALUE_DATING_TYPE_ALL = "all";

    // Firebase EVENTS (login method)
    public final static String FIREBASE_EVENT_LOGIN_METHOD_BY_AUTO_LOGIN = "auto_login";
    /**
     * Login method strings passed to trackLoginEvent; "google" and "facebook" are also used as
     * sign-up methods, and only the event name tells the two apart.
     */
    public final static String FIREBASE_EVENT_LOGIN_METHOD_BY_LOGIN_SCREEN = "screen_login";
    public final static String FIREBASE_EVENT_LOGIN_METHOD_BY_GOOGLE_CONNECTION = "google";
    public final static String FIREBASE_EVENT_LOGIN_METHOD_BY_FACEBOOK_CONNECTION = "facebook";

    // Firebase EVENTS (signup method)
    public final static String FIREBASE_EVENT_SIGN_UP_METHOD_BY_MAIL = "email";
    /**
     * Sign-up method strings passed to trackSignupEvent as the standard METHOD parameter of the
     * SIGN_UP event.
     */
    public final static String FIREBASE_EVENT_SIGN_UP_METHOD_BY_GOOGLE = "google";
    public final static String FIREBASE_EVENT_SIGN_UP_METHOD_BY_FACEBOOK = "facebook";

    // Firebase EVENTS (search criteria = search_criterion_criterion_name)
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_ALBUM = "search_criterion_album"; // Bool
    /**
     * Search-criteria parameter keys filled by trackSearchCriteriaEvent from AppPreferences; the
     * trailing comments give the Bundle type each key is stored with.
     */
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_AGE_MIN = "search_criterion_age_min"; // Int
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_AGE_MAX = "search_criterion_age_max"; // Int
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_COUNTRY_AND_DEPARTMENT = "search_criterion_country_department"; // Bool
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_COUNTRY = "search_criterion_country"; // String
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_DEPARTMENTS = "search_criterion_departments"; // String
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_DATING_TYPE = "search_criterion_dating_type"; // String
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_GENDER = "search_criterion_gender";  // String
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_PHOTO = "search_criterion_photo"; // Bool
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_NEARBY = "search_criterion_nearby"; // Bool

    // Firebase EVENTS (search criteria type)
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_DATING_VALUE_CHAT = "chat";
    /**
     * Dating-type values for the search event; which one is sent depends on the saved service type
     * and criteria type together.
     */
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_DATING_VALUE_CHAT_FUN = "chat_fun";
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_DATING_VALUE_CHAT_SERIOUS = "chat_serious";
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_DATING_VALUE_ALL = "all";
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_DATING_VALUE_FUN = "fun";
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_DATING_VALUE_SERIOUS_FUN = "serious_fun";
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_DATING_VALUE_SERIOUS = "serious";

    // Firebase EVENTS (search criteria gender)
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_GENDER_VALUE_BOTH = "both";
    /**
     * Gender values for the search event: "both", "male" and "female" map the saved criteria -1, 0
     * and 1, and "undefined" covers every other number.
     */
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_GENDER_VALUE_MALE = "male";
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_GENDER_VALUE_FEMALE = "female";
    public final static String FIREBASE_EVENT_SEARCH_PARAM_BY_GENDER_VALUE_UNDEFINED = "undefined";

    // Firebase EVENTS (rating eventParam)
    public final static String FIREBASE_EVENT_RATING_REVIEW = "rating";
    /**
     * Key of the single int parameter that trackRatingEvent attaches to the "rating" event.
     */
    public static final String FIREBASE_EVENT_RATING_REVIEW_PARAM_VALUE = "rating_value";

    // Firebase EVENTS (profile chat)
    public static final String FIREBASE_EVENT_CHAT_PROFILE = "chat_profile";
    /**
     * Key of the int swipe counter that trackChatProfileEvent attaches to the "chat_profile"
     * event.
     */
    public static final String FIREBASE_EVENT_CHAT_PROFILE_PARAM_SWIPE_COUNT = "chat_profile_swipe_count";

    // Firebase EVENTS (users)
    public static final String FIREBASE_EVENT_USERS_CLICK = "users_click";
    /**
     * The only two event names trackUsersEvent accepts; both carry the same "item_max" int
     * parameter.
     */
    public static final String FIREBASE_EVENT_SEARCHED_USERS_CLICK = "searched_users_click";
    public static final String FIREBASE_EVENT_USERS_PARAM_ITEM_MAX = "item_max";

    // Firebase EVENTS (settings)
    public static final String FIREBASE_EVENT_SETTINGS_ACCOUNT_DELETE = "settings_account_delete";
    public static final String FIREBASE_EVENT_SETTINGS_BIRTHDATE_CHANGE = "settings_birthdate_change";
    public static final String FIREBASE_EVENT_SETTINGS_DEPARTMENT_CHANGE = "settings_department_change";
    public static final String FIREBASE_EVENT_SETTINGS_PICTURE_ADD = "settings_picture_add";
    public static final String FIREBASE_EVENT_SETTINGS_NOTIFICATION_CHANGE = "settings_notification_change";
    public static final String FIREBASE_EVENT_SETTINGS_NOTIFICATION_CHANGE_PARAM_ACTIVATION = "activation";

    // Firebase EVENTS (voice messages)
    public static final String FIREBASE_EVENT_VOICE_MESSAGE_SENT = "voice_msg_sent";
    /**
     * Parameterless events logged by trackVoiceMessageSentEvent and
     * trackVoiceMessageListenedEvent.
     */
    public static final String FIREBASE_EVENT_VOICE_MESSAGE_LISTENED = "voice_msg_listened";

    // Firebase EVENTS (advantages)
    public static final String FIREBASE_EVENT_ADVANTAGES_INCENTIVE_CHAT_MESSAGE_DIRECTCALL = "adv_incentive_chat_msg_dc";
    /**
     * Incentive events chosen by trackAdvantagesIncentive, which sends at most one of these four
     * or the profile call button event per call.
     */
    public static final String FIREBASE_EVENT_ADVANTAGES_INCENTIVE_CHAT_MESSAGE_TOPMESSAGE_FEATURE_READ = "adv_incentive_chat_msg_tm_read";
    public static final String FIREBASE_EVENT_ADVANTAGES_INCENTIVE_CHAT_MESSAGE_TOPMESSAGE_FEATURE_PRIORITY = "adv_incentive_chat_msg_tm_priority";
    public static final String FIREBASE_EVENT_ADVANTAGES_INCENTIVE_CHAT_MESSAGE_NOPUB = "adv_incentive_chat_msg_np";
    public static final String FIREBASE_EVENT_PROFILE_CALL_BUTTON = "profile_call_button";

    // Firebase EVENTS (cmp)
    public static final String FIREBASE_EVENT_CMP_FULL_APPROVAL = "cmp_full_approval";
    /**
     * One event per consent answer; only the partial approval event carries parameters.
     */
    public static final String FIREBASE_EVENT_CMP_PARTIAL_APPROVAL = "cmp_partial_approval";
    public static final String FIREBASE_EVENT_CMP_NO_ANSWER = "cmp_no_answer";
    public static final String FIREBASE_EVENT_CMP_REFUSAL = "cmp_refusal";

    /**
     * Boolean parameters of the partial approval event, each paired in
     * trackChoiceManagerAnswerEvent with one TcfV2 purpose or special feature check.
     */
    public static final String FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_STORE_INFO = "cmp_partial_approval_p_store_info";
    public static final String FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_SELECT_BASIC_ADS = "cmp_partial_approval_p_select_basic_ads";
    public static final String FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_CREATE_PERSO_ADS = "cmp_partial_approval_p_create_perso_ads";
    public static final String FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_SELECT_PERSO_ADS = "cmp_partial_approval_p_select_perso_ads";
    public static final String FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_CREATE_PERSO_CONT = "cmp_partial_approval_p_create_perso_cont";
    public static final String FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_SELECT_PERSO_CONT = "cmp_partial_approval_p_select_perso_cont";
    public static final String FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_MEASURE_AD_PERF = "cmp_partial_approval_p_measure_ad_perf";
    public static final String FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_MEASURE_CONT_PERF = "cmp_partial_approval_p_measure_cont_perf";
    public static final String FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_MARKET_RESEARCH = "cmp_partial_approval_p_market_research";
    public static final String FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_DEV_PRODUCTS = "cmp_partial_approval_p_dev_products";
    public static final String FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_F_PRECISE_GEOLOC = "cmp_partial_approval_f_precise_geoloc";
    public static final String FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_F_SCAN_DEVICE = "cmp_partial_approval_f_scan_device";

    // Firebase EVENTS (forbidden access)
    public static final String FIREBASE_EVENT_FORBIDDEN_ACCESS_VPN = "forbidden_access_vpn";
    /**
     * Mutually exclusive events chosen by trackForbiddenAccessEvent; when several flags are true,
     * the first one in this order wins.
     */
    public static final String FIREBASE_EVENT_FORBIDDEN_ACCESS_AD_BLOCKER = "forbidden_access_ad_blocker";
    public static final String FIREBASE_EVENT_FORBIDDEN_ACCESS_LEGACY_ANDROID_VERSION = "forbidden_access_legacy_android_version";

    // Firebase EVENTS (messages filtering)
    public static final String FIREBASE_EVENT_MESSAGES_FILTERING_FORM = "messages_filtering_form";

    // Firebase EVENTS (other)
    public static final String FIREBASE_EVENT_APP_BACKGROUND = "background";
    /**
     * Event names picked by trackLifecycleEvent from its boolean: true logs "foreground", false
     * logs "background".
     */
    public static final String FIREBASE_EVENT_APP_FOREGROUND = "foreground";

    // Firebase FIREBASE_SCREEN_NAME
    public static final String FIREBASE_SCREEN_NAME_HOME = "Home";
    /**
     * Screen names passed to trackScreenView; each string is also used as the in-app messaging
     * trigger name, so renaming one changes which in-app messages it fires.
     */
    public static final String FIREBASE_SCREEN_NAME_DIALOGS = "Conversations";
    public static final String FIREBASE_SCREEN_NAME_CONTACTS = "Contacts";
    public static final String FIREBASE_SCREEN_NAME_NEW_MSGS = "New Messages";
    public static final String FIREBASE_SCREEN_NAME_ABOUT = "About";
    public static final String FIREBASE_SCREEN_NAME_ADVANTAGES = "Advantages";
    public static final String FIREBASE_SCREEN_NAME_CHAT = "Chat";
    public static final String FIREBASE_SCREEN_NAME_CREATE_ACCOUNT = "Create Account";
    public static final String FIREBASE_SCREEN_NAME_CREATE_ACCOUNT_FB = "Create Account (FB)";
    public static final String FIREBASE_SCREEN_NAME_CREATE_ACCOUNT_GOOGLE = "Create Account (G)";
    public static final String FIREBASE_SCREEN_NAME_INTENT_FORWARDING = "IntentForwarding";
    public static final String FIREBASE_SCREEN_NAME_LOGIN = "Log in";
    public static final String FIREBASE_SCREEN_NAME_MAP = "Map";
    public static final String FIREBASE_SCREEN_NAME_PROFILE = "Profile";
    public static final String FIREBASE_SCREEN_NAME_SEARCH = "Search";
    public static final String FIREBASE_SCREEN_NAME_SEARCHED_USERS = "SearchedUsers";
    public static final String FIREBASE_SCREEN_NAME_SETTINGS = "Settings";
    public static final String FIREBASE_SCREEN_NAME_SETTINGS_PROFILE = "Profile Settings";
    public static final String FIREBASE_SCREEN_NAME_SETTINGS_ACCOUNT = "Account Settings";
    public static final String FIREBASE_SCREEN_NAME_USERS = "Users";
    public static final String FIREBASE_SCREEN_NAME_VOICE_RECORD = "Voice Record";
    public static final String FIREBASE_SCREEN_NAME_MESSAGES_FILTERING = "Messages filtering";

    /**
     * Pushes every account-derived user property for the user held by the manager; the manager
     * itself must not be null, but a missing user simply sends nothing.
     */
    public static void updateAccountUserProperties(FirebaseAnalytics firebaseAnalytics, Manager manager) {
        // Read once so all eight properties below describe the same User object.
        final User user = manager.getUser();
        // The subscription and app-version properties are not refreshed here; they have their own
        // update methods.
        if (user != null) {
            updateAccountUserProperty(firebaseAnalytics, user, FIREBASE_USER_PROPERTY_AGE);
            updateAccountUserProperty(firebaseAnalytics, user, FIREBASE_USER_PROPERTY_GENDER);
            updateAccountUserProperty(firebaseAnalytics, user, FIREBASE_USER_PROPERTY_COUNTRY);
            updateAccountUserProperty(firebaseAnalytics, user, FIREBASE_USER_PROPERTY_DEPARTMENT);
            updateAccountUserProperty(firebaseAnalytics, user, FIREBASE_USER_PROPERTY_WITH_PHOTO);
            updateAccountUserProperty(firebaseAnalytics, user, FIREBASE_USER_PROPERTY_WITH_COMMENT);
            updateAccountUserProperty(firebaseAnalytics, user, FIREBASE_USER_PROPERTY_DATING_GENDER);
            updateAccountUserProperty(firebaseAnalytics, user, FIREBASE_USER_PROPERTY_DATING_TYPE);
        }
    }

    /**
     * Computes the value of one named account property from the user and sends it; a null
     * analytics instance, null user, empty or unknown property name, or a case with no usable
     * value leaves the token null, so nothing is sent.
     */
    public static void updateAccountUserProperty(FirebaseAnalytics firebaseAnalytics, User user, String property) {
        try {
            // Stays null unless a branch below finds a value; null or empty means the property is
            // left untouched.
            String token = null;

            // All three inputs are checked first because the switch would throw on a null property
            // and the getters would throw on a null user.
            if (firebaseAnalytics != null && user != null && !TextUtils.isEmpty(property)) {

                // Matching is on the exact property constant; any other string falls to default
                // and sends nothing.
                switch (property) {
                    case FIREBASE_USER_PROPERTY_AGE:
                        // Ages of zero or below are treated as unknown and skipped; an age of 27
                        // is sent as the string "27".
                        if (user.getAge() > 0) {
                            token = Integer.toString(user.getAge());
                        }
                        break;
                    case FIREBASE_USER_PROPERTY_GENDER:
                        // Always yields a value, so the gender property is sent on every call:
                        // getSex() 0 gives "male", 1 or any other number gives "female".
                        token = user.getSex() == 0 ? FIREBASE_USER_VALUE_GENDER_MALE : FIREBASE_USER_VALUE_GENDER_FEMALE;
                        break;
                    case FIREBASE_USER_PROPERTY_COUNTRY:
                        // Country and department are passed through as stored and only sent when
                        // non-empty.
                        if (!TextUtils.isEmpty(user.getCountry())) {
                            token = user.getCountry();
                        }
                        break;
                    case FIREBASE_USER_PROPERTY_DEPARTMENT:
                        if (!TextUtils.isEmpty(user.getDepartment())) {
                            token = user.getDepartment();
                        }
                        break;
                    case FIREBASE_USER_PROPERTY_WITH_PHOTO:
                        // Sent as the string "true" when the user has content and "false"
                        // otherwise; both are non-empty, so this property is always set.
                        token = Boolean.valueOf(user.getContent() != null).toString();
                        break;
                    case FIREBASE_USER_PROPERTY_WITH_COMMENT:
                        // Same pattern as the photo flag, based on whether the comment text is
                        // non-empty.
                        token = Boolean.valueOf(!TextUtils.isEmpty(user.getComment())).toString();
                        break;
                    case FIREBASE_USER_PROPERTY_DATING_GENDER:
                        // Needs both the dating information and its sex value; if either is null,
                        // no dating gender is sent.
                        final DatingInformations mDatingInformations = user.getDatingInformations();
                        if (mDatingInformations != null && mDatingInformations.getSex() != null) {
                            // Dating sex 1, 2 and 3 mean seeking male, female and both; the user's
                            // own sex picks the prefix, so user sex 0 with dating sex 2 gives
                            // "male_female", while user sex 1 with dating sex 3 gives
                            // "female_both".
                            switch (mDatingInformations.getSex()) {
                                case 1:
                                    token = (user.getSex() == 0) ? FIREBASE_USER_VALUE_DATING_GENDER_MALE_MALE : FIREBASE_USER_VALUE_DATING_GENDER_FEMALE_MALE;
                                    break;
                                case 2:
                                    token = (user.getSex() == 0) ? FIREBASE_USER_VALUE_DATING_GENDER_MALE_FEMALE : FIREBASE_USER_VALUE_DATING_GENDER_FEMALE_FEMALE;
                                    break;
                                case 3:
                                    token = (user.getSex() == 0) ? FIREBASE_USER_VALUE_DATING_GENDER_MALE_BOTH : FIREBASE_USER_VALUE_DATING_GENDER_FEMALE_BOTH;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case FIREBASE_USER_PROPERTY_DATING_TYPE:
                        // The service type decides whether dating information is consulted at all.
                        switch (user.getServiceType()) {
                            // Service type 1 maps straight to "chat" without reading dating
                            // information.
                            case 1:
                                token = FIREBASE_USER_VALUE_DATING_TYPE_CHAT;
                                break;
                            // Service type 2 uses the dating type alone: 1 gives "fun", 2 gives
                            // "serious", 3 gives "serious_fun"; other numbers or missing dating
                            // information send nothing.
                            case 2:
                                final DatingInformations mDatingInformationsTwo = user.getDatingInformations();
                                if (mDatingInformationsTwo != null) {
                                    switch (mDatingInformationsTwo.getType()) {
                                        case 3:
                                            token = FIREBASE_USER_VALUE_DATING_TYPE_SERIOUS_FUN;
                                            break;
                                        case 1:
                                            token = FIREBASE_USER_VALUE_DATING_TYPE_FUN;
                                            break;
                                        case 2:
                                            token = FIREBASE_USER_VALUE_DATING_TYPE_SERIOUS;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            // Service type 3 combines chat with the dating type: 1 gives
                            // "chat_fun", 2 gives "chat_serious", 3 gives "all".
                            case 3:
                                final DatingInformations mDatingInformationsTree = user.getDatingInformations();
                                if (mDatingInformationsTree != null) {
                                    switch (mDatingInformationsTree.getType()) {
                                        case 1:
                                            token = FIREBASE_USER_VALUE_DATING_TYPE_CHAT_FUN;
                                            break;
                                        case 2:
                                            token = FIREBASE_USER_VALUE_DATING_TYPE_CHAT_SERIOUS;
                                            break;
                                        case 3:
                                            token = FIREBASE_USER_VALUE_DATING_TYPE_ALL;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }

            // Any exception raised while reading the user or setting the property is caught below
            // and ignored, so one failing property does not stop updateAccountUserProperties from
            // sending the rest.
            if (!TextUtils.isEmpty(token)) {
                updateUserProperty(firebaseAnalytics, property, token);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the advantages subscription property from the manager's subscription checks; with no
     * active subscription nothing is sent, so this method never clears a value sent earlier.
     */
    public static void updateSubscriptionsUserProperties(FirebaseAnalytics firebaseAnalytics, Manager manager) {
        String subscriptions = null;

        // A premium subscription wins outright: the other three subscriptions are not checked and
        // the value is just "premium".
        if (manager.isSubscribed(ChatApplication.getInstance().getString(R.string.PP_SUBSCRIPTION_ID))) {
            subscriptions = FIREBASE_USER_VALUE_ADVANTAGES_SUBSCRIPTION_PREMIUM;
        } else {
            // The remaining checks are independent and append in a fixed order, so voice plus
            // no-ads gives "directcall nopub" and all three give "directcall topmessage nopub".
            if (manager.isSubscribed(ChatApplication.getInstance().getString(R.string.VOICE_SUBSCRIPTION_ID))) {
                subscriptions = FIREBASE_USER_VALUE_ADVANTAGES_SUBSCRIPTION_DIRECTCALL;
            }

            // Adds a space separator only when an earlier subscription already produced a value.
            if (manager.isSubscribed(ChatApplication.getInstance().getString(R.string.TM_SUBSCRIPTION_ID))) {
                subscriptions = !TextUtils.isEmpty(subscriptions) ?
                        subscriptions + " " + FIREBASE_USER_VALUE_ADVANTAGES_SUBSCRIPTION_TOPMESSAGE :
                        FIREBASE_USER_VALUE_ADVANTAGES_SUBSCRIPTION_TOPMESSAGE;
            }

            // Same joining rule as above, written with the ternary branches the other way round.
            if (manager.isSubscribed(ChatApplication.getInstance().getString(R.string.NA_SUBSCRIPTION_ID))) {
                subscriptions = TextUtils.isEmpty(subscriptions) ?
                        FIREBASE_USER_VALUE_ADVANTAGES_SUBSCRIPTION_NOPUB :
                        subscriptions + " " + FIREBASE_USER_VALUE_ADVANTAGES_SUBSCRIPTION_NOPUB;
            }
        }

        // Null stays unsent; updateUserProperty would also drop an empty string.
        if (!TextUtils.isEmpty(subscriptions)) {
            updateUserProperty(firebaseAnalytics, FIREBASE_USER_PROPERTY_ADVANTAGES_SUBSCRIPTION, subscriptions);
        }
    }

    /**
     * Sends the versionName of the named installed package; a package that cannot be found is
     * ignored and nothing is sent.
     */
    public static void updateAppVersionUserProperties(FirebaseAnalytics firebaseAnalytics, String packageName) {
        PackageInfo pkgInfo = null;

        try {
            // Flags 0 ask for basic package information only, which is enough to read versionName.
            pkgInfo = ChatApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // A null versionName also sends nothing, because updateUserProperty rejects empty values.
        if (pkgInfo != null) {
            updateUserProperty(firebaseAnalytics, FIREBASE_USER_PROPERTY_APP_VERSION, pkgInfo.versionName);
        }
    }

    /**
     * Single place where user properties reach Firebase; every other property method in this class
     * ends here.
     */
    public static void updateUserProperty(FirebaseAnalytics firebaseAnalytics, String key, String value) {
        // Skips the call instead of sending a null or empty key or value.
        if (firebaseAnalytics != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            firebaseAnalytics.setUserProperty(key, value);
        }
    }

    /**
     * Logs one consent event for the given answer; a null answer, or an answer that matches none
     * of the four cases, logs nothing.
     */
    public static void trackChoiceManagerAnswerEvent(final FirebaseAnalytics firebaseAnalytics,
                                                     final OguryChoiceManager.Answer answer) {
        if (answer != null) {
            switch (answer) {
                // Full approval, no answer and refusal are logged without parameters.
                case FULL_APPROVAL:
                    firebaseAnalytics.logEvent(FIREBASE_EVENT_CMP_FULL_APPROVAL, null);
                    break;
                // Partial approval attaches twelve booleans: ten purpose checks and two
                // special-feature checks.
                case PARTIAL_APPROVAL:
                    // Each value is read from OguryChoiceManager.TcfV2 at the time of this call,
                    // so it describes consent as stored right now.
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean(FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_STORE_INFO, OguryChoiceManager.TcfV2.isPurposeAccepted(2));
                    bundle.putBoolean(FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_SELECT_BASIC_ADS, OguryChoiceManager.TcfV2.isPurposeAccepted(4));
                    bundle.putBoolean(FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_CREATE_PERSO_ADS, OguryChoiceManager.TcfV2.isPurposeAccepted(8));
                    bundle.putBoolean(FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_SELECT_PERSO_ADS, OguryChoiceManager.TcfV2.isPurposeAccepted(16));
                    bundle.putBoolean(FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_CREATE_PERSO_CONT, OguryChoiceManager.TcfV2.isPurposeAccepted(32));
                    bundle.putBoolean(FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_SELECT_PERSO_CONT, OguryChoiceManager.TcfV2.isPurposeAccepted(64));
                    bundle.putBoolean(FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_MEASURE_AD_PERF, OguryChoiceManager.TcfV2.isPurposeAccepted(128));
                    bundle.putBoolean(FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_MEASURE_CONT_PERF, OguryChoiceManager.TcfV2.isPurposeAccepted(256));
                    bundle.putBoolean(FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_MARKET_RESEARCH, OguryChoiceManager.TcfV2.isPurposeAccepted(512));
                    bundle.putBoolean(FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_P_DEV_PRODUCTS, OguryChoiceManager.TcfV2.isPurposeAccepted(1024));
                    bundle.putBoolean(FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_F_PRECISE_GEOLOC, OguryChoiceManager.TcfV2.isSpecialFeatureAccepted(2));
                    bundle.putBoolean(FIREBASE_EVENT_CMP_PARTIAL_APPROVAL_PARAM_F_SCAN_DEVICE, OguryChoiceManager.TcfV2.isSpecialFeatureAccepted(4));
                    // Logged once, after all twelve flags are in the bundle.
                    firebaseAnalytics.logEvent(FIREBASE_EVENT_CMP_PARTIAL_APPROVAL, bundle);
                    break;
                case NO_ANSWER:
                    firebaseAnalytics.logEvent(FIREBASE_EVENT_CMP_NO_ANSWER, null);
                    break;
                case REFUSAL:
                    firebaseAnalytics.logEvent(FIREBASE_EVENT_CMP_REFUSAL, null);
                    break;
            }
        }
    }

    /**
     * Uses the standard SIGN_UP event with the method in the standard METHOD parameter, normally
     * one of the sign-up method constants above.
     */
    public static void trackSignupEvent(FirebaseAnalytics firebaseAnalytics, String signupMethod) {
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, signupMethod);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    /**
     * Uses the standard LOGIN event with the method in the standard METHOD parameter, normally one
     * of the login method constants above.
     */
    public static void trackLoginEvent(FirebaseAnalytics firebaseAnalytics, String loginMethod) {
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, loginMethod);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    /**
     * Snapshots the saved search criteria from AppPreferences into one standard SEARCH event.
     */
    public static void trackSearchCriteriaEvent(FirebaseAnalytics firebaseAnalytics, AppPreferences appPreferences) {
        final Bundle bundle = new Bundle();

        // The gender criterion is stored as a string and must parse as an integer; otherwise
        // parseInt throws and no search event is logged.
        final int gender = Integer.parseInt(appPreferences.getStringPrefs("PREFERENCES_CRITERIA_SEX"));
        // -1, 0 and 1 map to "both", "male" and "female", and any other number is still sent as
        // "undefined", so the gender parameter is always present.
        switch (gender) {
            case -1:
                bundle.putString(FIREBASE_EVENT_SEARCH_PARAM_BY_GENDER, FIREBASE_EVENT_SEARCH_PARAM_BY_GENDER_VALUE_BOTH);
                break;
            case 0:
                bundle.putString(FIREBASE_EVENT_SEARCH_PARAM_BY_GENDER, FIREBASE_EVENT_SEARCH_PARAM_BY_GENDER_VALUE_MALE);
                break;
            case 1:
                bundle.putString(FIREBASE_EVENT_SEARCH_PARAM_BY_GENDER, FIREBASE_EVENT_SEARCH_PARAM_BY_GENDER_VALUE_FEMALE);
                break;
            default:
                bundle.putString(FIREBASE_EVENT_SEARCH_PARAM_BY_GENDER, FIREBASE_EVENT_SEARCH_PARAM_BY_GENDER_VALUE_UNDEFINED);
                break;
        }

        // Both location flags are sent as booleans whatever the saved country and department
        // values are.
        bundle.putBoolean(FIREBASE_EVENT_SEARCH_PARAM_BY_NEARBY, appPreferences.getBooleanPrefs("PREFERENCES_CRITERIA_BYDISTANCE"));
        bundle.putBoolean(FIREBASE_EVENT_SEARCH_PARAM_BY_COUNTRY_AND_DEPARTMENT, appPreferences.getBooleanPrefs("PREFERENCES_CRITERIA_BYCOUNTRYANDDPT"));
        // Country and department strings are copied as stored, with no emptiness check.
        bundle.putString(FIREBASE_EVENT_SEARCH_PARAM_BY_COUNTRY, appPreferences.getStringPrefs("PREFERENCES_CRITERIA_COUNTRY_IOS3"));
        bundle.putString(FIREBASE_EVENT_SEARCH_PARAM_BY_DEPARTMENTS, appPreferences.getStringPrefs("PREFERENCES_CRITERIA_DEPARTMENT_IDENTIFIER"));
        // Age bounds are sent as stored ints, with no check that min is not above max.
        bundle.putInt(FIREBASE_EVENT_SEARCH_PARAM_BY_AGE_MIN, appPreferences.getIntPrefs("PREFERENCES_CRITERIA_MINAGE"));
        bundle.putInt(FIREBASE_EVENT_SEARCH_PARAM_BY_AGE_MAX, appPreferences.getIntPrefs("PREFERENCES_CRITERIA_MAXAGE"));

        // Stays null when no case matches, in which case the dating type parameter is left out of
        // the bundle.
        String datingType = null;
        final int serviceType = appPreferences.getIntPrefs("PREFERENCES_SERVICE_TYPE");
        final int criteriaType = appPreferences.getIntPrefs("PREFERENCES_CRITERIA_TYPE");
        // Same mapping as the dating type user property, but read from preferences: service 1 is
        // "chat" whatever the criteria type; for example, service 3 with criteria 2 gives
        // "chat_serious".
        switch (serviceType) {
            case 1:
                datingType = FIREBASE_EVENT_SEARCH_PARAM_BY_DATING_VALUE_CHAT;
                break;
            case 2:
                // Service type 2: criteria 1, 2 and 3 give "fun", "serious" and "serious_fun".
                switch (criteriaType) {
                    case 1:
                        datingType = FIREBASE_EVENT_SEARCH_PARAM_BY_DATING_VALUE_FUN;
                        break;
                    case 2:
                        datingType = FIREBASE_EVENT_SEARCH_PARAM_BY_DATING_VALUE_SERIOUS;
                        break;
                    case 3:
                        datingType = FIREBASE_EVENT_SEARCH_PARAM_BY_DATING_VALUE_SERIOUS_FUN;
                        break;
                }
                break;
            case 3:
                // Service type 3: criteria 1, 2 and 3 give "chat_fun", "chat_serious" and "all".
                switch (criteriaType) {
                    case 1:
                        datingType = FIREBASE_EVENT_SEARCH_PARAM_BY_DATING_VALUE_CHAT_FUN;
                        break;
                    case 2:
                        datingType = FIREBASE_EVENT_SEARCH_PARAM_BY_DATING_VALUE_CHAT_SERIOUS;
                        break;
                    case 3:
                        datingType = FIREBASE_EVENT_SEARCH_PARAM_BY_DATING_VALUE_ALL;
                        break;
                }
                break;
        }

        // Only a matched dating type is added, so a search with an unknown service or criteria
        // type still logs, just without this key.
        if (!TextUtils.isEmpty(datingType)) {
            bundle.putString(FIREBASE_EVENT_SEARCH_PARAM_BY_DATING_TYPE, datingType);
        }

        // Photo and album filters are the last two booleans added before logging.
        bundle.putBoolean(FIREBASE_EVENT_SEARCH_PARAM_BY_PHOTO, appPreferences.getBooleanPrefs("PREFERENCES_CRITERIA_PROFIL_PICTURE"));
        bundle.putBoolean(FIREBASE_EVENT_SEARCH_PARAM_BY_ALBUM, appPreferences.getBooleanPrefs("PREFERENCES_CRITERIA_NLY_WITH_ALBUMS"));

        // Logged under the standard SEARCH event name with all the criteria above in one bundle.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }

    /**
     * Sends the rating as an int parameter with no range check, so any value the caller passes is
     * logged as is.
     */
    public static void trackRatingEvent(FirebaseAnalytics firebaseAnalytics, final int ratingValue) {
        final Bundle bundle = new Bundle();
        bundle.putInt(FIREBASE_EVENT_RATING_REVIEW_PARAM_VALUE, ratingValue);
        firebaseAnalytics.logEvent(FIREBASE_EVENT_RATING_REVIEW, bundle);
    }

    /**
     * Logs a parameterless lifecycle event; the caller decides which transition it reports.
     */
    public static void trackLifecycleEvent(FirebaseAnalytics firebaseAnalytics, final boolean foreground) {
        firebaseAnalytics.logEvent(foreground ? FIREBASE_EVENT_APP_FOREGROUND : FIREBASE_EVENT_APP_BACKGROUND, null);
    }

    /**
     * Logs at most one incentive event: the flags are tested in the order direct call, top message
     * priority, top message read, no-ads, profile call, and the first true one wins, so priority
     * plus no-ads logs only the priority event.
     */
    public static void trackAdvantagesIncentive(FirebaseAnalytics firebaseAnalytics, boolean incentiveDC, boolean incentiveTMPriority,
                                                boolean incentiveTMRead, boolean incentiveNP, boolean incentiveProfileCall) {
        // Stays null when every flag is false, in which case nothing is logged.
        String event = null;
        if (incentiveDC) {
            event = FIREBASE_EVENT_ADVANTAGES_INCENTIVE_CHAT_MESSAGE_DIRECTCALL;
        } else if (incentiveTMPriority) {
            event = FIREBASE_EVENT_ADVANTAGES_INCENTIVE_CHAT_MESSAGE_TOPMESSAGE_FEATURE_PRIORITY;
        } else if (incentiveTMRead) {
            event = FIREBASE_EVENT_ADVANTAGES_INCENTIVE_CHAT_MESSAGE_TOPMESSAGE_FEATURE_READ;
        } else if (incentiveNP) {
            event = FIREBASE_EVENT_ADVANTAGES_INCENTIVE_CHAT_MESSAGE_NOPUB;
        } else if (incentiveProfileCall) {
            event = FIREBASE_EVENT_PROFILE_CALL_BUTTON;
        }

        // Null check instead of an emptiness check, because every assigned value is a non-empty
        // constant.
        if (event != null) {
            firebaseAnalytics.logEvent(event, null);
        }
    }

    /**
     * Logs the chat profile event with the caller's swipe count as an int parameter.
     */
    public static void trackChatProfileEvent(FirebaseAnalytics firebaseAnalytics, int swipeCount) {
        final Bundle bundle = new Bundle();
        bundle.putInt(FIREBASE_EVENT_CHAT_PROFILE_PARAM_SWIPE_COUNT, swipeCount);
        firebaseAnalytics.logEvent(FIREBASE_EVENT_CHAT_PROFILE, bundle);
    }

    /**
     * Logs a users click event with the maximum item count; any event name other than the two
     * accepted ones is dropped silently.
     */
    public static void trackUsersEvent(FirebaseAnalytics firebaseAnalytics, String event, int maxItem) {
        // TextUtils.equals handles a null event name without throwing; null simply matches neither
        // constant.
        if (TextUtils.equals(event, FIREBASE_EVENT_USERS_CLICK) || TextUtils.equals(event, FIREBASE_EVENT_SEARCHED_USERS_CLICK)) {
            final Bundle bundle = new Bundle();
            bundle.putInt(FIREBASE_EVENT_USERS_PARAM_ITEM_MAX, maxItem);
            firebaseAnalytics.logEvent(event, bundle);
        }
    }

    /**
     * Logs the standard SCREEN_VIEW event with the given name and class, then fires an in-app
     * messaging trigger named after the screen.
     */
    public static void trackScreenView(FirebaseAnalytics firebaseAnalytics, String screenName, String screenClass) {
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
        // The screen view is logged first; the in-app messaging trigger below uses the same
        // screenName string, so a screen name constant doubles as a trigger name.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        // trigger in-app messaging event
        FirebaseInAppMessaging.getInstance().triggerEvent(screenName);
    }

    /**
     * Parameterless event for a sent voice message.
     */
    public static void trackVoiceMessageSentEvent(FirebaseAnalytics firebaseAnalytics) {
        firebaseAnalytics.logEvent(FIREBASE_EVENT_VOICE_MESSAGE_SENT, null);
    }

    /**
     * Parameterless event for a voice message that was listened to.
     */
    public static void trackVoiceMessageListenedEvent(FirebaseAnalytics firebaseAnalytics) {
        firebaseAnalytics.logEvent(FIREBASE_EVENT_VOICE_MESSAGE_LISTENED, null);
    }

    /**
     * Parameterless event for the messages filtering form.
     */
    public static void trackMessagesFilteringFormListenedEvent(FirebaseAnalytics firebaseAnalytics) {
        firebaseAnalytics.logEvent(FIREBASE_EVENT_MESSAGES_FILTERING_FORM, null);
    }

    /**
     * Logs at most one forbidden access event, chosen in the order VPN, ad blocker, legacy Android
     * version; when all three flags are false nothing is logged.
     */
    public static void trackForbiddenAccessEvent(FirebaseAnalytics firebaseAnalytics, boolean hasVPN, boolean hasAdBlocker,
                                                 boolean hasLegacyAndroidVersion) {
        String event = null;

        if (hasVPN) {
            event = FIREBASE_EVENT_FORBIDDEN_ACCESS_VPN;
        } else if (hasAdBlocker) {
            event = FIREBASE_EVENT_FORBIDDEN_ACCESS_AD_BLOCKER;
        } else if (hasLegacyAndroidVersion) {
            event = FIREBASE_EVENT_FORBIDDEN_ACCESS_LEGACY_ANDROID_VERSION;
        }

        // An emptiness check here where trackAdvantagesIncentive uses a null check; both skip
        // logging when no flag was true.
        if (!TextUtils.isEmpty(event)) {
            firebaseAnalytics.logEvent(event, null);
        }
    }

}
