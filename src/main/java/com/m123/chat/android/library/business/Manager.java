package com.m123.chat.android.library.business;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Handler;
import android.text.TextUtils;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.CallResult;
import com.m123.chat.android.library.bean.Configuration;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.Country;
import com.m123.chat.android.library.bean.CriteriaUser;
import com.m123.chat.android.library.bean.DatingInformations;
import com.m123.chat.android.library.bean.Department;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.Message;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.bean.UserIdentifiers;
import com.m123.chat.android.library.bean.UserLocation;
import com.m123.chat.android.library.bean.rtdn.LastRTDNProductState;
import com.m123.chat.android.library.billing.BillingSkuDetails;
import com.m123.chat.android.library.billing.BillingUtils;
import com.m123.chat.android.library.business.selector.SelectorDialog;
import com.m123.chat.android.library.http.GetConfiguration;
import com.m123.chat.android.library.http.GetCountries;
import com.m123.chat.android.library.http.GetDepartments;
import com.m123.chat.android.library.http.IsAllowedToConnect;
import com.m123.chat.android.library.http.IsIPAddressBlocked;
import com.m123.chat.android.library.http.Localization;
import com.m123.chat.android.library.http.SendMailHotline;
import com.m123.chat.android.library.http.contact.AddContact;
import com.m123.chat.android.library.http.contact.DeleteContact;
import com.m123.chat.android.library.http.contact.GetContacts;
import com.m123.chat.android.library.http.live.ConnectToLive;
import com.m123.chat.android.library.http.live.DeleteDescriptionProfile;
import com.m123.chat.android.library.http.live.GetUserToLive;
import com.m123.chat.android.library.http.live.UpdateGPSCoordinatesToLive;
import com.m123.chat.android.library.http.live.message.DeleteDialog;
import com.m123.chat.android.library.http.live.message.GetMessages;
import com.m123.chat.android.library.http.live.message.GetNewMessagesCounter;
import com.m123.chat.android.library.http.live.message.MarkMessageAsRead;
import com.m123.chat.android.library.http.live.message.ReportAbuseMessageToModeration;
import com.m123.chat.android.library.http.live.message.SendMessage;
import com.m123.chat.android.library.http.npds.IsNpdsUserMatchChannel;
import com.m123.chat.android.library.http.profile.ActivationProfileReminderCount;
import com.m123.chat.android.library.http.profile.CheckDnsForEmail;
import com.m123.chat.android.library.http.profile.CreateProfile;
import com.m123.chat.android.library.http.profile.DeletePictureProfile;
import com.m123.chat.android.library.http.profile.DeleteProfile;
import com.m123.chat.android.library.http.profile.GetLastRegisteredProfiles;
import com.m123.chat.android.library.http.profile.GetPictureProfileCensored;
import com.m123.chat.android.library.http.profile.GetProfile;
import com.m123.chat.android.library.http.profile.GetProfileId;
import com.m123.chat.android.library.http.profile.GetProfileIdentifiers;
import com.m123.chat.android.library.http.profile.GetProfileState;
import com.m123.chat.android.library.http.profile.GetProfiles;
import com.m123.chat.android.library.http.profile.GetProfilesCount;
import com.m123.chat.android.library.http.profile.GetWomanFollowers;
import com.m123.chat.android.library.http.profile.IsEmailDomainValid;
import com.m123.chat.android.library.http.profile.LoginProfile;
import com.m123.chat.android.library.http.profile.LogoutProfile;
import com.m123.chat.android.library.http.profile.ReportAbuseToModeration;
import com.m123.chat.android.library.http.profile.SendIdentifiersProfile;
import com.m123.chat.android.library.http.profile.UpdatePersonalInformationsProfile;
import com.m123.chat.android.library.http.profile.UpdateProfile;
import com.m123.chat.android.library.http.profile.UploadContent;
import com.m123.chat.android.library.http.profile.album.DeclareContentToPictureProfile;
import com.m123.chat.android.library.http.profile.album.DeleteContentAlbum;
import com.m123.chat.android.library.http.profile.album.MoveContentAlbum;
import com.m123.chat.android.library.http.rtdn.GetLastRTDNProductsState;
import com.m123.chat.android.library.http.rtdn.SetRTDNPurchaseToken;
import com.m123.chat.android.library.utils.ConnectivityUtils;
import com.m123.chat.android.library.utils.GPSUtils;
import com.m123.chat.android.library.utils.MobileUtils;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.utils.result.ChatResult;
import com.m123.chat.android.library.utils.result.Ignored;
import com.m123.chat.android.library.view.PictureLoader;
import com.urbanairship.UAirship;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Business Class : implement all features
 */
@SuppressWarnings("unused")
public class Manager {

    private String configurationId;
    private List<Content> contentsUploaded = null;
    private LinkedHashMap<String, BillingSkuDetails> billingSkusDetails;
    private Configuration configuration;
    private boolean newMsgInCurrentDialog = false;
    private int nbNewMessagesFiltered = 0;
    private ArrayList<Country> countries;
    private ArrayList<Department> departments;
    private String sessionIdentifier = null;
    /**
     * New Followers for woman
     */
    private int nbNewFollowers = 0;
    /**
     * List of buddies
     */
    private final ArrayList<String> buddies = new ArrayList<>();
    /**
     * List of blocked users
     */
    private final ArrayList<String> blockedUsers = new ArrayList<>();
    /**
     * the current dialog
     */
    private Dialog currentDialog = null;
    /**
     * Current instance of user
     */
    private User user;
    /**
     * List of dialogs : for each user (persistentID : Dialog)
     */
    private final Hashtable<String, Dialog> dialogs = new Hashtable<>();
    /**
     * List of users according to list criteria
     */
    private ArrayList<User> profilesByCriteria;
    /**
     * Last profile of the last page loaded for each gender, where the next page of that gender goes on
     */
    private final Hashtable<Integer, User> lastProfilesByGender = new Hashtable<>();
    /**
     * User location
     */
    private UserLocation userLocation;
    /**
     * User from SNS connection
     */
    private boolean userFromSns = false;

    /**
     * Constructor
     *
     * @param configurationId configuration identifier
     */
    public Manager(String configurationId) {
        this.configurationId = configurationId;
        setBillingSkusDetails();
    }

    /**
     * Check DNS & Domain Email Valid
     *
     * @param emailAddress email address
     * @return True if DNS && Domain Email are valid
     */
    public boolean checkDnsAndDomainEmailValid(String emailAddress) {
        CheckDnsForEmail checkDNSProfile = new CheckDnsForEmail(configurationId, emailAddress);
        checkDNSProfile.synchronousSend();
        if (checkDNSProfile.isDnsValid()) {
            IsEmailDomainValid isEmailDomainValid = new IsEmailDomainValid(configurationId, emailAddress);
            isEmailDomainValid.synchronousSend();
            return isEmailDomainValid.isDomainValid();
        }
        return false;
    }

    /**
     * Create new user & its profile
     *
     * @param login          user nickname
     * @param password       user password
     * @param email          user email address
     * @param sex            man or woman
     * @param dateNaissance  birthday
     * @param country        country code
     * @param department     department code
     * @param sendMailWSite  accept or not to receive mails from Website
     * @param size           Taille
     * @param millinery      Poids
     * @param idRole         id role selection
     * @param optinPartner   option Partners
     * @return CreateProfile
     */
    public CreateProfile createProfile(String login, String password, String email, int sex, Date dateNaissance,
                                       String country, String department, boolean sendMailWSite,
                                       int size, int millinery, int idRole, boolean optinPartner) {
        CreateProfile createProfile = new CreateProfile(configurationId, login, password, email, sex, dateNaissance,
                country, department, sendMailWSite, size, millinery, idRole, optinPartner);
        createProfile.synchronousSend();
        return createProfile;
    }

    /**
     * Check if mandatory parameters is not null and try to login.
     * If mandatory parameters are correct, connect the user to Live
     *
     * @param appPreferences app preferences
     * @param allowAutologin If true : sign in only when auto login is enabled in the preferences
     * @return CallResult (empty status = nothing done)
     */
    public Single<CallResult> signInUser(final AppPreferences appPreferences, final boolean allowAutologin, final String userGuid) {
        if (!TextUtils.isEmpty(userGuid)) {
            return getConfigurationApplicationSingle().flatMap(new Function<CallResult, SingleSource<CallResult>>() {
                @Override
                public SingleSource<CallResult> apply(CallResult callResult) throws Exception {
                    if (callResult.isSuccess()) {
                        String login = appPreferences.getStringPrefs("PREFERENCES_LOGIN");
                        UserIdentifiers userIdentifiers = new UserIdentifiers(login, null);
                        return signInUser(userIdentifiers, userGuid);
                    }
                    return Single.just(callResult);
                }
            });
        } else {
            return getConfigurationApplicationSingle().flatMap(new Function<CallResult, SingleSource<CallResult>>() {
                @Override
                public SingleSource<CallResult> apply(CallResult callResult) throws Exception {
                    if (callResult.isSuccess()) {
                        if (!(allowAutologin && !appPreferences.getBooleanPrefs("PREFERENCES_AUTO_LOGIN"))) {
                            String login = appPreferences.getStringPrefs("PREFERENCES_LOGIN");
                            String password = appPreferences.getStringPrefs("PREFERENCES_PASSWORD");
                            if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
                                UserIdentifiers userIdentifiers = new UserIdentifiers(login, password);
                                return signInUser(userIdentifiers, null);
                            } else return Single.just(CallResult.empty());
                        } else return Single.just(CallResult.withResult(Constants.ACTION_VIP_ENTRANCE));
                    }
                    return Single.just(callResult);
                }
            });
        }
    }

    /**
     * Log in user according to given identifiers, get his profile and connect the user to Live
     *
     * @param userIdentifiers User's identifiers to login
     * @return CallResult (empty status = nothing done)
     */
    public Single<CallResult> signInUser(final UserIdentifiers userIdentifiers, final String userGuid) {
        return Single.fromCallable(new Callable<CallResult>() {
            @Override
            public CallResult call() throws Exception {
                try {
                    int errorCode;
                    if (!TextUtils.isEmpty(userGuid)) {
                        errorCode = login(userGuid, userIdentifiers);
                    } else {
                        errorCode = login(userIdentifiers.getNickname(), userIdentifiers.getPassword());
                    }
                    if (errorCode == 0) {
                        return connectUser();
                    } else {
                        return CallResult.withResult(errorCode);
                    }
                } catch (Exception e) {
                    return CallResult.withResult(Constants.HTTP_RESPONSE_CODE_FAILURE);
                }
            }
        });
    }

    /**
     * Get the configuration related to passed configurationId
     *
     * @return CallResult (empty status = nothing done)
     */
    public Single<CallResult> getConfigurationApplicationSingle() {
        return Single.fromCallable(new Callable<CallResult>() {
            @Override
            public CallResult call() throws Exception {
                int errorCode = getConfigurationApplication();
                return configuration == null ? CallResult.withResult(Constants.HTTP_RESPONSE_NO_CONFIGURATION) : CallResult.withResult(errorCode);
            }
        });
    }

    /**
     * helper to connect the user to Live
     *
     * @return the result of connection with value : 0 everything is ok, otherwise : 1
     */
    private CallResult connectUser() {
        int errorCode = connectToLive(getLatitude(), getLongitude());
        if (errorCode == 0) {
            return CallResult.success();
        } else {
            return CallResult.withResult(Constants.HTTP_RESPONSE_CODE_FAILURE);
        }
    }

    /**
     * Get user's identifiers from Data Base and verify his login
     *
     * @param guid      User's guid
     * @param userIdentifiers {@link UserIdentifiers} User's identifiers to login
     * @return the result of login with value : 0 everything is ok, otherwise : error code
     */
    public int login(String guid, UserIdentifiers userIdentifiers) {
        GetProfileId getProfileId = new GetProfileId(configurationId, guid,
                userIdentifiers != null && !TextUtils.isEmpty(userIdentifiers.getNickname()) ? userIdentifiers.getNickname() : null);
        getProfileId.synchronousSend();
        if (getProfileId.isCodeOk()) {
            return login(getProfileId.getUserId());
        } else {
            return getProfileId.getErrorCode();
        }
    }

    /**
     * Verify user's login
     *
     * @param login    User nickname to login
     * @param password User password to login
     * @return the result of login with value : 0 everything is ok, otherwise : error code
     */
    public int login(String login, String password) {
        String npdsChanId = null;
        AppPreferences aPrefs = new AppPreferences(ChatApplication.getContext());
        if (configuration.isAllowNpdsRequest()) {
            npdsChanId = UAirship.shared().getChannel().getId();
            aPrefs.setStringPrefs("PREFS_NPDS_CHANNEL_ID", npdsChanId);
        }
        LoginProfile loginProfile = new LoginProfile(configurationId, login, password, npdsChanId);
        int errorCode = login(loginProfile);
        if (errorCode == 0) {
            aPrefs.setStringPrefs("PREFERENCES_LOGIN", login);
            aPrefs.setStringPrefs("PREFERENCES_PASSWORD", password);
            aPrefs.setBooleanPrefs("PREFERENCES_AUTO_LOGIN", true);
        }
        return errorCode;
    }

    /**
     * Private method - Verify user's login
     *
     * @param guestId - White Label User Id
     * @return the result of login with value : 0 everything is ok, otherwise : error code
     */
    private int login(int guestId) {
        String npdsChanId = null;
        if (configuration.isAllowNpdsRequest()) {
            npdsChanId = UAirship.shared().getChannel().getId();
        }
        LoginProfile loginProfile = new LoginProfile(configurationId, guestId, npdsChanId);
        return login(loginProfile);
    }

    /**
     * Private method - Verify user's login
     *
     * @param loginProfile {@link LoginProfile}
     * @return the result of login with value : 0 everything is ok, otherwise : error code
     */
    private int login(LoginProfile loginProfile) {
        loginProfile.synchronousSend();
        user = buildUser(loginProfile.getUser());
        ArrayList<User> buddyList = loginProfile.getBuddyList();
        buddies.clear();
        if (buddyList != null && buddyList.size() > 0) {
            for (User usr : buddyList) {
                buddies.add(usr.getPersistentId());
            }
        }
        ArrayList<User> blackList = loginProfile.getBlackList();
        blockedUsers.clear();
        if (blackList != null && blackList.size() > 0) {
            for (User usr : blackList) {
                blockedUsers.add(usr.getPersistentId());
            }
        }
        nbNewFollowers = loginProfile.getNbNewFollowers();
        sessionIdentifier = loginProfile.getSessionIdentifier();
        AppPreferences aPrefs = new AppPreferences(ChatApplication.getContext());
        aPrefs.setStringPrefs("PREFERENCES_SESSION_ID", sessionIdentifier);
        return loginProfile.getErrorCode();
    }

    /**
     * Verify if the given user matches the given NPDS channel
     *
     * @param userGuid  user guid
     * @param channelId channel identification
     * @return true if everything is ok ; false otherwise.
     */
    public boolean isNpdsUserMatchChannel(String userGuid, String channelId) {
        IsNpdsUserMatchChannel isNpdsUserMatchChannel = new IsNpdsUserMatchChannel(configurationId, userGuid, channelId);
        isNpdsUserMatchChannel.synchronousSend();
        return isNpdsUserMatchChannel.isCodeOk() && isNpdsUserMatchChannel.isMatch();
    }

    /**
     * Verify user's location
     *
     * @param locationManager locationManager
     */
    public void refreshLocation(LocationManager locationManager) {
        userLocation = UserLocation.getLocation(locationManager);
    }

    /**
     * Get the activation reminder count of the profile
     *
     * @return the count, 0 if not available
     */
    public int getActivationProfileReminderCount() {
        ActivationProfileReminderCount activationProfileReminderCount = new ActivationProfileReminderCount(configurationId, sessionIdentifier);
        activationProfileReminderCount.synchronousSend();
        return (activationProfileReminderCount.getCount() != null) ? activationProfileReminderCount.getCount() : 0;
    }

    /**
     * Save portrait picture of current user
     *
     * @param bImage New Avatar Image
     * @return the result of upload
     */
    public int uploadPictureProfile(Bitmap bImage) {
        contentsUploaded = null;
        UploadContent uploadContent = new UploadContent(configurationId, sessionIdentifier);
        uploadContent.uploadContent(bImage);
        contentsUploaded = uploadContent.getContents();
        return uploadContent.getErrorCode();
    }

    /**
     * Delete the profile picture
     *
     * @return error code of the request
     */
    public int deleteProfilePicture() {
        DeletePictureProfile deletePictureProfile = new DeletePictureProfile(configurationId, sessionIdentifier);
        deletePictureProfile.synchronousSend();
        return deletePictureProfile.getErrorCode();
    }

    /**
     * Update the description of the profile
     *
     * @param newDescription new description
     * @return error code of the request
     */
    public int updateDescriptionProfile(String newDescription) {
        UpdateProfile updateProfile = new UpdateProfile(configurationId, sessionIdentifier,
                -1, null, null, null, null, newDescription);
        updateProfile.synchronousSend();
        int errorCode = updateProfile.getErrorCode();
        if (errorCode == 0) {
            user.setComment(newDescription);
        }
        return errorCode;
    }

    /**
     * Delete description in profile and in current user instance
     *
     * @return error code of the request
     */
    public int deleteDescription() {
        DeleteDescriptionProfile deleteDescription = new DeleteDescriptionProfile(configurationId, sessionIdentifier);
        deleteDescription.synchronousSend();
        int errorCode = deleteDescription.getErrorCode();
        if (errorCode == 0) {
            user.setComment("");
        }
        return errorCode;
    }

    /**
     * Update personal information
     *
     * @param idSubject   Sujet
     * @param looking     Orientation Sexuelle
     * @param sex         Sexe
     * @param millinery   Poids (en Kg)
     * @param size        Taille (en Cm)
     * @return error code of the request
     */
    public int updatePersonalInformationsProfile(int idSubject, int looking, int sex, int millinery, int size) {
        UpdatePersonalInformationsProfile updatePersonalInformationsProfile = new UpdatePersonalInformationsProfile(configurationId, sessionIdentifier, idSubject, looking, sex, millinery, size);
        updatePersonalInformationsProfile.synchronousSend();
        int errorCode = updatePersonalInformationsProfile.getErrorCode();
        if (errorCode == 0) {
            user.setServiceType(idSubject);
            DatingInformations datingInformations = new DatingInformations();
            datingInformations.setSex(sex);
            datingInformations.setType(looking);
            user.setDatingInformations(datingInformations);
            user.setHeight(size);
            user.setWeight(millinery);
        }
        return errorCode;
    }

    /**
     * Update Profile with datas of settings account page
     *
     * @param sex          Sex of user
     * @param dateOfBirth  Birthday
     * @param country      {@link User#country}
     * @param department   {@link User#department}
     * @param password     new password
     * @param countryName  {@link User#countryLabel}
     * @param depName      {@link User#departmentLabel}
     * @return error code of the request
     */
    public int updateSettingsAccount(int sex, Date dateOfBirth, String country, String department, String password, String countryName, String depName) {
        // update settings account
        UpdateProfile updateProfile = new UpdateProfile(configurationId, sessionIdentifier, sex, dateOfBirth, country, department, password, null);
        updateProfile.synchronousSend();
        int errorCode = updateProfile.getErrorCode();
        if (errorCode == 0) {
            // on met à jour en local que si la MAJ en base a réussie
            user.setSex(sex);
            user.setBirthDate(dateOfBirth);
            user.setCountry(country);
            user.setCountryLabel(countryName);
            user.setDepartment(department);
            user.setDepartmentLabel(depName);
        }
        return errorCode;
    }

    /**
     * Disconnect the user from Live
     */
    public void logout() {
        if (!TextUtils.isEmpty(sessionIdentifier)) {
            LogoutProfile logoutProfile = new LogoutProfile(configurationId, sessionIdentifier);
            logoutProfile.synchronousSend();
        }
    }

    /**
     * Send mail to the user to remember him its identifiers
     *
     * @param email The mail of the user
     * @return error code of the request
     */
    public int sendIdentifiers(String email) {
        SendIdentifiersProfile sendIdentifiersProfile = new SendIdentifiersProfile(configurationId, email);
        sendIdentifiersProfile.synchronousSend();
        return sendIdentifiersProfile.getErrorCode();
    }

    /**
     * Delete the user account.
     *
     * @return error code of the request
     */
    public int deleteProfile() {
        DeleteProfile deleteProfile = new DeleteProfile(configurationId, sessionIdentifier);
        deleteProfile.synchronousSend();
        return deleteProfile.getErrorCode();
    }

    /**
     * Returns the current user's profile state
     *
     * @return profile state, 0 if the user has no profile
     */
    public int getMyProfileState() {
        int status = 0;
        if (user != null && user.getProfileId() != null) {
            GetProfileState profileState = new GetProfileState(configurationId, sessionIdentifier, user.getProfileId());
            profileState.synchronousSend();
            status = profileState.getState();
        }
        return status;
    }

    /**
     * Check if profile picture is censored
     *
     * @return true if censored, otherwise false
     */
    public boolean isProfilePictureCensored() {
        GetPictureProfileCensored getPictureProfileCensored = new GetPictureProfileCensored(configurationId, sessionIdentifier);
        getPictureProfileCensored.synchronousSend();
        return getPictureProfileCensored.getCensored();
    }

    /**
     * Get up-to-date data of a user
     *
     * @param userTmp User to update
     * @return User, null if the user has no persistent id
     */
    public User getUserData(User userTmp) {
        User userData = null;
        if (!TextUtils.isEmpty(userTmp.getPersistentId())) {
            if (UserUtils.getProfileId(userTmp.getPersistentId()) > 0) {
                userData = buildUser(getProfileVIPUser(userTmp));
            } else {
                userData = buildUser(getUserToLive(userTmp.getPersistentId()));
            }
        }
        return userData;
    }

    /**
     * get VIP user
     *
     * @param userTmp User to update
     * @return User
     */
    public User getProfileVIPUser(User userTmp) {
        if (userTmp.getProfileId() != null && userTmp.getProfileId() > 0) {
            GetProfile getProfile = new GetProfile(configurationId, sessionIdentifier, userTmp.getProfileId(), true, true, false);
            getProfile.synchronousSend();

            User userData = getProfile.getUser();
            if (userData != null) {
                // Update all infos for user
                userTmp.setConnected(userData.getConnected());
                if (!userTmp.getConnected()) {
                    // Retrieve last activity only if the user is offline
                    userTmp.setComment(userData.getComment());
                }
                userTmp.setInterests(userData.getInterests());
                userTmp.setWithImagesInAlbums(userData.getWithImagesInAlbums());
                userTmp.setContent(userData.getContent());
                userTmp.setAlbums(userData.getAlbums());
                // check if userData = user
                if (user.equals(userData)) {
                    // Update all infos for user
                    user.setConnected(userData.getConnected());
                    if (!user.getConnected()) {
                        // Retrieve last activity only if the user is offline
                        user.setComment(userData.getComment());
                    }
                    user.setInterests(userData.getInterests());
                    user.setWithImagesInAlbums(userData.getWithImagesInAlbums());
                    user.setContent(userData.getContent());
                    user.setAlbums(userData.getAlbums());
                }
            }
        }
        return userTmp;
    }

    /**
     * Get user personal information and albums by profile id
     *
     * @param profileId profile Id
     * @return user Return null if an error occurs.
     */
    public User getProfileVIPUser(int profileId) {
        GetProfile getProfile = new GetProfile(configurationId, sessionIdentifier, profileId, false, false, false);
        getProfile.synchronousSend();
        User user = getProfile.getUser();
        if (user != null) return buildUser(user);
        return null;
    }

    /**
     * Get user identifiers
     *
     * @param nickName nickName
     * @return User identifiers
     */
    public UserIdentifiers getProfileIdentifiers(String nickName) {
        GetProfileIdentifiers getProfileIdentifiers = new GetProfileIdentifiers(configurationId, nickName);
        getProfileIdentifiers.synchronousSend();
        return getProfileIdentifiers.isCodeOk() ? new UserIdentifiers(getProfileIdentifiers.getPseudo(), getProfileIdentifiers.getPassword()) : null;
    }

    /**
     * move the multimedia content from the specified album into the new album
     *
     * @param content   Content to move
     * @param newAlbumId Id of new album
     */
    public void moveContentAlbum(Content content, int newAlbumId) {
        user.moveContentAlbum(content, newAlbumId);
        MoveContentAlbum moveContentAlbum = new MoveContentAlbum(configurationId, sessionIdentifier, user.getProfileId(), content.getDatabaseId(), newAlbumId, (content.getType() + 1));
        moveContentAlbum.synchronousSend();
    }

    /**
     * delete the multimedia content from the specified album
     *
     * @param content Content to Delete
     */
    public void removeContentAlbum(Content content) {
        DeleteContentAlbum deleteContentAlbum = new DeleteContentAlbum(configurationId, sessionIdentifier, content.getDatabaseId());
        deleteContentAlbum.asynchronousSend();
        user.removeContentAlbum(content);
    }

    /**
     * Declare the content on the image profile
     *
     * @param content Profile Image Content
     * @return Error Code
     */
    public int declareContentToPictureProfile(Content content) {
        DeclareContentToPictureProfile declareContentToPictureProfile = new DeclareContentToPictureProfile(configurationId, sessionIdentifier, content);
        declareContentToPictureProfile.synchronousSend();
        if (contentsUploaded == null)
            contentsUploaded = new ArrayList<>();
        if (declareContentToPictureProfile.isCodeOk())
            contentsUploaded.add(0, declareContentToPictureProfile.getContent());
        return declareContentToPictureProfile.getErrorCode();
    }

    /**
     * Saves the image passed as argument to the server in the specified album
     *
     * @param image        Image
     * @param albumId id of the album
     * @param accessRight access Right
     * @return error code of the request
     */
    public int uploadAlbumImage(Bitmap image, int albumId, int accessRight) {
        contentsUploaded = null;
        UploadContent uploadContent = new UploadContent(configurationId, sessionIdentifier, user.getProfileId(), albumId, accessRight);
        uploadContent.uploadContent(image);
        contentsUploaded = uploadContent.getContents();
        return uploadContent.getErrorCode();
    }

    /**
     * Saves the sound
     *
     * @param desc  description of the sound
     * @param fichier file
     * @return error code of the request
     */
    public int uploadSound(String desc, File fichier) {
        contentsUploaded = null;
        UploadContent uploadContent = new UploadContent(configurationId, sessionIdentifier, Constants.CONTENT_TYPE_SOUND);
        uploadContent.uploadSoundContent(desc, fichier);
        contentsUploaded = uploadContent.getContents();
        return uploadContent.getErrorCode();
    }

    /**
     * Connect user to Live and refresh Latitude and Longitude
     *
     * @return the result of connection with value : 0 everything is ok, otherwise : error code
     */
    private int connectToLive() {
        if (user != null) {
            return connectToLive(user.getLatitude(), user.getLongitude());
        } else return connectToLive(null, null);
    }

    /**
     * Connect user to Live and refresh Latitude and Longitude
     *
     * @param latitude  Latitude
     * @param longitude Longitude
     * @return the result of connection with value : 0 everything is ok, otherwise : error code
     */
    public int connectToLive(String latitude, String longitude) {
        if (latitude != null && user != null) {
            user.setLatitude(latitude);
        }
        if (longitude != null && user != null) {
            user.setLongitude(longitude);
        }
        ConnectToLive userConnectToLive = new ConnectToLive(configurationId, sessionIdentifier, latitude, longitude, MobileUtils.getMobileIdentifier());
        userConnectToLive.synchronousSend();
        if (user != null)
            user.setVolatileId(userConnectToLive.getVolatileId());
        return userConnectToLive.getErrorCode();
    }

    /**
     * Refresh user GPS coordinate on the server
     *
     * @param latitude  Latitude
     * @param longitude Longitude
     */
    public void updateUserGPSCoordinate(double latitude, double longitude) {
        String coordinate = latitude + ";" + longitude;
        UpdateGPSCoordinatesToLive updateGPSCoordinatesToLive = new UpdateGPSCoordinatesToLive(configurationId, sessionIdentifier, coordinate);
        updateGPSCoordinatesToLive.synchronousSend();
    }

    /**
     * get informations of user connected on Live platform
     *
     * @param persistentId persistent user id
     * @return information of user, null if not available
     */
    public User getUserToLive(String persistentId) {
        GetUserToLive getUserToLive = new GetUserToLive(configurationId, sessionIdentifier, persistentId);
        getUserToLive.synchronousSend();
        return getUserToLive.getUser();
    }

    /**
     * Count the profiles matching the criteria
     *
     * @param criteria Criteria
     * @return number of profiles, -1 on error
     */
    public int getProfilesCount(CriteriaUser criteria) {
        GetProfilesCount getProfilesCount = new GetProfilesCount(configurationId, sessionIdentifier, criteria);
        getProfilesCount.synchronousSend();
        return getProfilesCount.getErrorCode() != 0 ? -1 : getProfilesCount.getCount();
    }

    /**
     * Load the profiles matching the criteria into {@link #getProfilesByCriteria()}
     *
     * @param offset   Offset
     * @param criteria Criteria
     * @return error code of the request, -100 if the list already exceeds the maximum
     */
    public int getProfiles(int offset, CriteriaUser criteria) {
        // first page : "F", next pages : "N" with the connection date of the last loaded profile of the same gender
        String photo = "F";
        if (offset != 0) {
            photo = "N";
        }
        String lastConnection = null;
        if (photo.equalsIgnoreCase("N")) {
            Date lastConnectionDate = null;
            User lastProfile = lastProfilesByGender.get(criteria.getGender());
            if (lastProfile != null) {
                lastConnectionDate = lastProfile.getConnectionDate();
            }
            if (lastConnectionDate != null)
                lastConnection = Constants.HTTP_TIME_FORMATER.format(lastConnectionDate);
        }
        GetProfiles getProfiles = new GetProfiles(configurationId, sessionIdentifier, offset, photo, lastConnection, criteria);
        getProfiles.synchronousSend();
        int errorCode = getProfiles.getErrorCode();
        if (offset == 0) {
            if (profilesByCriteria != null && profilesByCriteria.size() > 0)
                profilesByCriteria.clear();
            lastProfilesByGender.remove(criteria.getGender());
        }
        if (errorCode == 0) {
            ArrayList<User> usersTemp = getProfiles.getUsers();
            if (profilesByCriteria != null && profilesByCriteria.size() > criteria.getMax()) {
                return -100;
            }
            if (usersTemp != null && usersTemp.size() > 0) {
                // Update CountryLabel
                for (int i = 0; i < usersTemp.size(); i++) {
                    usersTemp.set(i, updateCountryLabelUser(usersTemp.get(i)));
                }
                profilesByCriteria = usersTemp;
                lastProfilesByGender.put(criteria.getGender(), usersTemp.get(usersTemp.size() - 1));
            } else {
                profilesByCriteria = null;
                lastProfilesByGender.remove(criteria.getGender());
            }
        }
        return getProfiles.getErrorCode();
    }

    /**
     * Get last registered profiles
     *
     * @param gender 0 : men / 1 : women
     * @return List of last registered users, connected ones first
     */
    public ArrayList<User> getLastRegisteredProfiles(int gender) {
        GetLastRegisteredProfiles getLastRegisteredProfiles = new GetLastRegisteredProfiles(configurationId, sessionIdentifier, gender);
        getLastRegisteredProfiles.synchronousSend();
        if (getLastRegisteredProfiles.isCodeOk()) {
            ArrayList<User> userGetLastRegisteredProfilesList = getLastRegisteredProfiles.getUsers();
            if (userGetLastRegisteredProfilesList != null && userGetLastRegisteredProfilesList.size() > 0) {
                ArrayList<User> userList = new ArrayList<>();
                for (User tmpUser : userGetLastRegisteredProfilesList) {
                    if (tmpUser.getConnected() != null && tmpUser.getConnected()) {
                        userList.add(0, updateCountryLabelUser(tmpUser));
                    } else {
                        userList.add(updateCountryLabelUser(tmpUser));
                    }
                }
                return userList;
            }
        }
        return null;
    }

    /**
     * Get the followers of the current user, connected ones first
     *
     * @return ArrayList<Users>
     */
    public ArrayList<User> getWomanFollowers() {
        GetWomanFollowers getWomanFollowers = new GetWomanFollowers(configurationId, sessionIdentifier);
        getWomanFollowers.synchronousSend();
        if (getWomanFollowers.isCodeOk()) {
            ArrayList<User> userFollowersList = getWomanFollowers.getUsers();
            if (userFollowersList != null && userFollowersList.size() > 0) {
                ArrayList<User> userList = new ArrayList<>();
                for (User tmpUser : userFollowersList) {
                    if (tmpUser.getConnected() != null && tmpUser.getConnected()) {
                        userList.add(0, updateCountryLabelUser(tmpUser));
                    } else {
                        userList.add(updateCountryLabelUser(tmpUser));
                    }
                }
                return userList;
            }
        }
        return null;
    }

    /**
     * Reconnect a user who has been disconnected from Live
     *
     * @param activity     class managing activity
     * @param pictureLoader picture loader
     */
    public void reconnectUser(Activity activity, PictureLoader pictureLoader) {
        AppPreferences appPreferences = new AppPreferences(ChatApplication.getContext());
        String login = appPreferences.getStringPrefs("PREFERENCES_LOGIN");
        String password = appPreferences.getStringPrefs("PREFERENCES_PASSWORD");
        int errorCode = login(login, password);
        if (errorCode == 0) {
            errorCode = connectToLive();
        }
        // error
        if (errorCode != 0) {
            destroy();
            if (pictureLoader != null) {
                pictureLoader.shutdown();
            }
            // close current activity
            activity.finish();
        }
    }

    /**
     * Compute the number of new messages
     *
     * @return number of new messages
     */
    public ChatResult<Integer> getNewMessagesCounter() {
        if (!TextUtils.isEmpty(sessionIdentifier)) {
            GetNewMessagesCounter getNewMessagesCounter = new GetNewMessagesCounter(configurationId, sessionIdentifier);
            getNewMessagesCounter.synchronousSend();
            return getNewMessagesCounter.getResult();
        }
        return Ignored.instance;
    }

    /**
     * Get new messages
     *
     * @return List of new messages
     */
    public ChatResult<ArrayList<Dialog>> getNewMessages() {
        if (ConnectivityUtils.isConnectedAndAvailable()) {
            GetMessages getMessages = new GetMessages(configurationId, sessionIdentifier, !configuration.isAllowOffline());
            getMessages.synchronousSend();
            return getMessages.getResult();
        }
        return Ignored.instance;
    }

    /**
     * Send message to the other user
     *
     * @param handler handler to manage result of sending
     * @param message message
     * @param content Content to send with message
     */
    public void sendMessage(Handler handler, String message, Content content) {
        if (currentDialog != null && currentDialog.getOtherUser() != null) {
            User destinationUser = currentDialog.getOtherUser();
            if (destinationUser != null) {
                List<Message> messages = currentDialog.getMessages();
                long refMessageId = 0;
                if (messages != null && messages.size() > 0) {
                    Message refMessage = messages.get(messages.size() - 1);
                    if (refMessage != null && refMessage.getId() != null) {
                        refMessageId = refMessage.getId();
                    }
                }
                // Check Subscription to set status
                boolean isAppSubscribed = isSubscribed(ChatApplication.getInstance()
                        .getString(R.string.PP_SUBSCRIPTION_ID));
                boolean isTmSubscribed = isSubscribed(ChatApplication.getInstance()
                        .getString(R.string.TM_SUBSCRIPTION_ID));
                short subscriptionLevel = (short) (isAppSubscribed || isTmSubscribed ? 1 : 0);

                SendMessage sendMessage;
                sendMessage = new SendMessage(configurationId, handler, sessionIdentifier, destinationUser.getVolatileId() != null ? destinationUser.getVolatileId() : null, destinationUser.getPersistentId(), message, refMessageId, content, destinationUser.getNickname(), subscriptionLevel);
                sendMessage.asynchronousSend();
            }
        }
    }

    /**
     * Send message to the other user
     *
     * @param handler handler to manage result of sending
     * @param message message
     * @param toUser  user to send message
     */
    public void sendMessage(Handler handler, String message, User toUser) {
        if (toUser != null) {
            long refMessageId = 0;
            Dialog dialog = getDialog(toUser.getPersistentId());
            if (dialog != null) {
                List<Message> messages = dialog.getMessages();
                if (messages != null && messages.size() > 0) {
                    Message refMessage = messages.get(messages.size() - 1);
                    if (refMessage != null && refMessage.getId() != null && refMessage.getId() > 0) {
                        refMessageId = refMessage.getId();
                    }
                }
            }
            SendMessage sendMessage = new SendMessage(configurationId, handler, sessionIdentifier, toUser.getVolatileId() != null ? toUser.getVolatileId() : 0, null, message, refMessageId, null, toUser.getNickname(), (short) 0, user.getPersistentId());
            sendMessage.asynchronousSend();
        }
    }

    /**
     * Mark the message as read
     *
     * @param messageId Message Id
     */

    public void markMessageAsRead(long messageId) {
        MarkMessageAsRead markMessageAsRead = new MarkMessageAsRead(configurationId, sessionIdentifier, messageId);
        markMessageAsRead.asynchronousSend();
    }

    /**
     * Update list of dialogues with a new list
     *
     * @param dialogs Dialog list
     * @return number of messages unread in all dialogs
     */
    public int updateDialogs(List<Dialog> dialogs) {
        if (dialogs != null && dialogs.size() > 0) {
            for (Dialog dialog : dialogs) {
                User dialogData = buildUser(dialog.getOtherUser());
                if (dialogData != null) {
                    Dialog tmpDialog = getDialog(dialogData.getPersistentId());
                    if (tmpDialog == null) {
                        // new dialog
                        dialog.setOtherUser(dialogData);
                        dialog.setMessagesReadStatus();
                        addDialog(dialogData.getPersistentId(), dialog);
                    } else {
                        // merge messages dialog
                        for (Message message : dialog.getMessages()) {
                            if (!tmpDialog.getMessages().contains(message)) {
                                // new message
                                tmpDialog.getMessages().add(message);
                            } else {
                                // update status message
                                int index = tmpDialog.getMessages().indexOf(message);
                                if (index >= 0) {
                                    tmpDialog.getMessages().get(index).setPropertyMessageStateRead(message.getPropertyMessageStateRead());
                                    tmpDialog.getMessages().get(index).setIsRead(message.getIsRead());
                                }
                            }
                        }
                        tmpDialog.setMessagesReadStatus();
                        addDialog(dialogData.getPersistentId(), tmpDialog);
                    }
                }
            }
        }
        int nbMessageUnread = 0;
        if (this.dialogs.size() > 0) {
            for (String persistentId : this.dialogs.keySet()) {
                Dialog dialog = getDialog(persistentId);
                if (dialog != null) {
                    User dialogData = dialog.getOtherUser();
                    if (dialogData != null && (configuration.isAllowOffline() || dialogData.getConnected())) {
                        if (currentDialog == null || currentDialog.getOtherUser() == null || !currentDialog.getOtherUser().getPersistentId().equals(dialogData.getPersistentId())) {
                            nbMessageUnread += dialog.getNumberOfUnreadMessage(user);
                        }
                        if (currentDialog != null && currentDialog.getOtherUser() != null && currentDialog.getOtherUser().getPersistentId().equals(dialogData.getPersistentId())) {
                            newMsgInCurrentDialog = dialog.getNumberOfUnreadMessage(user) > 0;
                        }
                    }
                }
            }
        }
        // nombre de message non lu dans la liste des dialogues
        return Math.max(nbMessageUnread, 0);
    }

    /**
     * get Dialog for a otherUser
     *
     * @param otherUser user
     * @return Dialog for the other user in parameter or a new empty Dialog
     */
    public Dialog getDialog(User otherUser) {
        Dialog dialog = null;
        if (otherUser != null) {
            dialog = getDialog(otherUser.getPersistentId());
        }
        if (dialog == null) {
            dialog = new Dialog();
            dialog.setOtherUser(otherUser);
        }
        return dialog;
    }

    /**
     * Delete a dialog
     *
     * @param otherUser user
     * @param handler   handler to manage result of deleting
     */
    public void deleteDialog(User otherUser, Handler handler) {
        String persistentId = otherUser.getPersistentId();
        if (persistentId != null && persistentId.length() > 0) {
            // delete current dialog (if exists)
            Dialog tmpDialog = dialogs.get(persistentId);
            if (tmpDialog != null) {
                synchronized (dialogs) {
                    dialogs.remove(persistentId);
                }
                // delete asynch the list of dialogs (in the background)
                List<String> buddies = new ArrayList<>();
                buddies.add(persistentId);

                DeleteDialog deleteDialog = new DeleteDialog(configurationId, sessionIdentifier, buddies);
                deleteDialog.asynchronousSend();
                if (handler != null) {
                    android.os.Message msg = new android.os.Message();
                    msg.what = Constants.NOTIFICATION_DIALOG_DELETED;
                    msg.obj = tmpDialog;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * @return List of dialogs with new messages
     */
    private ArrayList<Dialog> getDialogsWithNewMessages() {
        ArrayList<Dialog> dialogsWithMsg = null;
        if (dialogs.size() > 0) {
            for (String persistentId : dialogs.keySet()) {
                Dialog dialog = getDialog(persistentId);
                if ((dialog.getNumberOfUnreadMessage(user) > 0) && (configuration.isAllowOffline() || dialog.getOtherUser().getConnected())) {
                    if (dialogsWithMsg == null) {
                        dialogsWithMsg = new ArrayList<>();
                    }
                    // add the dialogs with priority message to top of list
                    if (dialog.isLastMessageIsPriority()) {
                        dialogsWithMsg.add(0, dialog);
                    } else {
                        dialogsWithMsg.add(dialog);
                    }
                }
            }
        }
        return dialogsWithMsg;
    }

    /**
     * @return List of dialogs with new messages
     */
    public ArrayList<Dialog> getDialogsFilteredWithNewMessages() {
        ArrayList<Dialog> dialogsWithMsg = getDialogsWithNewMessages();
        nbNewMessagesFiltered = 0;
        ArrayList<Dialog> listDialogsFiltered = null;
        if (dialogsWithMsg != null && dialogsWithMsg.size() > 0) {
            SelectorDialog selectorDialog = new SelectorDialog();
            for (Dialog dialog : dialogsWithMsg) {
                if (selectorDialog.accept(dialog)) {
                    if (listDialogsFiltered == null) {
                        listDialogsFiltered = new ArrayList<>();
                    }
                    listDialogsFiltered.add(dialog);
                }
            }
        }
        if (listDialogsFiltered != null && listDialogsFiltered.size() > 0) {
            ArrayList<Dialog> presentDialogs = new ArrayList<>();
            ArrayList<Dialog> lastMsgPropertyDialogs = null;
            for (Dialog dialog : listDialogsFiltered) {
                nbNewMessagesFiltered += dialog.getNumberOfUnreadMessage(user);
                // add the dialogs with last priority message to top of list
                if (dialog.isLastMessageIsPriority()) {
                    if (lastMsgPropertyDialogs == null) {
                        lastMsgPropertyDialogs = new ArrayList<>();
                    }
                    lastMsgPropertyDialogs.add(0, dialog);
                } else if (dialog.getOtherUser().getConnected()) {
                    // add the dialogs connected users
                    presentDialogs.add(0, dialog);
                } else if (configuration.isAllowOffline()) {
                    // if offline is allowed add the dialogs disconnected users
                    presentDialogs.add(dialog);
                }
            }
            if (lastMsgPropertyDialogs != null) {
                presentDialogs.addAll(0, lastMsgPropertyDialogs);
            }
            listDialogsFiltered = presentDialogs;
        }
        return listDialogsFiltered;
    }

    /**
     * @return Total number of dialogs
     */
    public int getDialogsCounter() {
        int nbDialogs = 0;

        if (dialogs.size() > 0) {

            for (String persistentId : dialogs.keySet()) {
                Dialog dialog = getDialog(persistentId);
                if (dialog != null && dialog.getOtherUser() != null && dialog.isAtLeastOneMessageSent(user) && (configuration.isAllowOffline() || dialog.getOtherUser().getConnected())) {
                    nbDialogs++;
                }
            }
        }
        return nbDialogs;
    }

    /**
     * get dialogues (conversations in progress) ordered by the existence or not of unread messages
     *
     * @return list of dialogues in progress, those with unread messages first
     */
    public ArrayList<Dialog> getDialogsInProgressOrderedByNewMessages() {
        ArrayList<Dialog> dialogsInProgress = null;
        ArrayList<Dialog> dialogsInProgressWithNewMessage = null;
        ArrayList<Dialog> dialogsInProgressWithoutNewMessage = null;
        if (dialogs.size() > 0) {
            dialogsInProgress = new ArrayList<>();
            dialogsInProgressWithNewMessage = new ArrayList<>();
            dialogsInProgressWithoutNewMessage = new ArrayList<>();
            for (String persistentId : dialogs.keySet()) {
                Dialog dialog = getDialog(persistentId);
                if (dialog.isAtLeastOneMessageSent(user)) {
                    if (dialog.getNumberOfUnreadMessage(user) > 0) {
                        if (dialog.getOtherUser().getConnected()) {
                            dialogsInProgressWithNewMessage.add(0, dialog);
                        } else {
                            if (configuration.isAllowOffline()) {
                                // if offline is allowed add the dialogs disconnected users
                                dialogsInProgressWithNewMessage.add(dialog);
                            }
                        }
                    } else {
                        if (dialog.getOtherUser().getConnected())
                            dialogsInProgressWithoutNewMessage.add(0, dialog);
                        else if (configuration.isAllowOffline())
                            dialogsInProgressWithoutNewMessage.add(dialog);
                    }
                }
            }
        }
        if (dialogsInProgress != null) {
            dialogsInProgress.addAll(0, dialogsInProgressWithNewMessage);
            dialogsInProgress.addAll(dialogsInProgressWithoutNewMessage);
        }
        return dialogsInProgress;
    }

    /**
     * Report message as an abusive content to Live
     *
     * @param message The message on which is declared the report
     * @param info    The reason for reporting
     */
    public void reportAbuseMessageToModeration(Message message, String info) {
        ReportAbuseMessageToModeration reportAbuseMessageToModeration = new ReportAbuseMessageToModeration(configurationId, sessionIdentifier, message.getId(), info);
        reportAbuseMessageToModeration.asynchronousSend();

        String persistentId = message.getSenderPersistentIdentification();
        if (!isBlocked(persistentId))
            blockedUsers.add(persistentId);
        if (isBuddy(persistentId))
            buddies.remove(persistentId);
        Dialog dialog = getDialog(persistentId);
        if (dialog != null) {
            dialogs.remove(persistentId);
        }
    }

    /**
     * Report User and his profile picture as an abusive content to Live
     *
     * @param reportedUser  The user on which is declared the report
     * @param pictureProfil profile picture to report
     */
    public void reportAbuseToModeration(User reportedUser, Content pictureProfil) {
        if (reportedUser.getVolatileId() == null || reportedUser.getVolatileId() > 0) {
            ReportAbuseToModeration reportAbuseToModeration = new ReportAbuseToModeration(configurationId, sessionIdentifier, user.getPersistentId(), reportedUser, pictureProfil);
            reportAbuseToModeration.asynchronousSend();
        }
    }

    /**
     * get contacts
     *
     * @param contactType contact type 0 = buddy, 1 = block user
     * @return contact List
     */
    public ArrayList<User> getContacts(int contactType) {
        // get contact
        GetContacts getContacts = new GetContacts(configurationId, sessionIdentifier, contactType);
        getContacts.synchronousSend();
        ArrayList<User> mailboxUsers = null;
        if (getContacts.isCodeOk()) {
            mailboxUsers = getContacts.getUsers();
            if (mailboxUsers != null && mailboxUsers.size() > 0) {
                // Update CountryLabel
                for (int i = 0; i < mailboxUsers.size(); i++) {
                    mailboxUsers.set(i, updateCountryLabelUser(mailboxUsers.get(i)));
                }
            } else {
                mailboxUsers = null;
                if (contactType == 1)
                    blockedUsers.clear();
                else if (contactType == 0)
                    buddies.clear();
            }
        }
        // update and current user
        if (mailboxUsers != null) {
            if (contactType == 1) {
                if (blockedUsers.size() > 0) {
                    // clear existing list
                    blockedUsers.clear();
                }
                for (User usr : mailboxUsers) {
                    blockedUsers.add(usr.getPersistentId());
                }
            } else if (contactType == 0) {
                if (buddies.size() > 0) {
                    // clear existing list
                    buddies.clear();
                }
                for (User usr : mailboxUsers) {
                    buddies.add(usr.getPersistentId());
                }
            }
        }
        return mailboxUsers;
    }

    /**
     * add contacts
     *
     * @param contactType contact type 0 = buddy, 1 = block user
     * @param toUser      user to add
     */
    public void addContact(int contactType, User toUser) {
        switch (contactType) {
            case 1:
                // remove if in buddy list user
                if (isBuddy(toUser.getPersistentId())) {
                    removeContact(0, toUser, null, 0);
                }
                break;
            case 0:
                // remove if in block list user
                if (isBlocked(toUser.getPersistentId())) {
                    removeContact(1, toUser, null, 0);
                }
                break;
        }
        // add contact
        AddContact addContact;
        addContact = new AddContact(configurationId, sessionIdentifier, contactType, toUser.getProfileId() != null ? toUser.getProfileId() : 0, toUser.getVolatileId() != null ? toUser.getVolatileId() : 0);
        addContact.synchronousSend();
        if (addContact.isCodeOk()) {
            // update list
            switch (contactType) {
                case 1:
                    blockedUsers.add(toUser.getPersistentId());
                    break;
                case 0:
                    buddies.add(toUser.getPersistentId());
                    break;
            }

        }
    }

    /**
     * remove contacts
     *
     * @param contactType   contact type 0 = buddy, 1 = block user
     * @param toUser        user to remove
     * @param handler       handler to manage result of contact
     * @param messageResult message to send
     */
    public void removeContact(int contactType, User toUser, Handler handler, int messageResult) {
        // update list
        if (toUser != null && !TextUtils.isEmpty(toUser.getPersistentId())) {
            switch (contactType) {
                case 1:
                    if (blockedUsers.size() > 0) {
                        synchronized (blockedUsers) {
                            blockedUsers.remove(toUser.getPersistentId());
                        }
                    }
                    break;
                case 0:
                    if (buddies.size() > 0) {
                        synchronized (buddies) {
                            buddies.remove(toUser.getPersistentId());
                        }
                    }
                    break;
            }
        }
        if (handler != null) {
            android.os.Message msg = new android.os.Message();
            msg.what = messageResult;
            msg.obj = toUser;
            handler.sendMessage(msg);
        }
        if (toUser != null && toUser.isVip()) {
            // make disconnection from contact
            DeleteContact deleteContact = new DeleteContact(configurationId, sessionIdentifier, contactType, UserUtils.getProfileId(toUser.getPersistentId()));
            deleteContact.asynchronousSend();
        }
    }

    /**
     * Set product details by adding each SKU from the subscription list (configured) to the HashMap
     * The key value is the SKU of the product
     */
    private void setBillingSkusDetails() {
        if (billingSkusDetails == null) {
            billingSkusDetails = BillingUtils.getSubscriptionBillingSkusDetails();
        }
    }

    /**
     * @return true if we provide advantage on the app
     */
    public boolean isAdvantageAvailableOnApp() {
        return !TextUtils.isEmpty(ChatApplication.getInstance()
                .getString(R.string.PP_SUBSCRIPTION_ID));
    }

    /**
     * Check from the HashMap if current subscription id in parameter has been paid
     *
     * @param subscriptionId the current subscriptionId to follow
     * @return True if the subscription is verified
     */
    public boolean isSubscribed(String subscriptionId) {
        return billingSkusDetails != null && billingSkusDetails.containsKey(subscriptionId)
                && Objects.requireNonNull(billingSkusDetails.get(subscriptionId)).isSubscribed();
    }

    /**
     * Update the advantage in the inner hashMap list of the {@link Manager}.
     * This hash map is used in the whole lifecycle of the app.
     *
     * @param id        The id of the purchase which was just purchased.
     * @param available The state of the purchase.
     */
    public void updateSubscribed(String id, boolean available) {
        if (billingSkusDetails != null && billingSkusDetails.containsKey(id)) {
            Objects.requireNonNull(billingSkusDetails.get(id)).setSubscribed(available);
        }
    }

    /**
     * Checks if the voice, TM and NA subscriptions are all subscribed.
     *
     * @return {@link Boolean#TRUE} if {@link Manager#isSubscribed(String)} for all three subscriptions are true,
     * otherwise, {@link Boolean#FALSE}
     */
    public boolean isAllSimpleAdvantagesSubscribed() {
        return isSubscribed(ChatApplication.getInstance().getString(R.string.VOICE_SUBSCRIPTION_ID)) &&
                isSubscribed(ChatApplication.getInstance().getString(R.string.TM_SUBSCRIPTION_ID)) &&
                isSubscribed(ChatApplication.getInstance().getString(R.string.NA_SUBSCRIPTION_ID));
    }

    /**
     * Checks among all advantages if the one which used to permit all advantages is subscribed otherwise
     * To check if the user can chat
     *
     * @return {@link Boolean#TRUE} if {@link Manager#isSubscribed(String)} for one of the subscription is true,
     * otherwise, {@link Boolean#FALSE}
     */
    public boolean isAtLeastOneAdvantageSubscribed() {
        return isSubscribed(ChatApplication.getInstance().getString(R.string.PP_SUBSCRIPTION_ID)) || isAtLeastOneSimpleAdvantageSubscribed();
    }

    /**
     * Checks among the simple advantages (Voice, TM, NA) if one of them is subscribed.
     *
     * @return {@link Boolean#TRUE} if {@link Manager#isSubscribed(String)} for one of them is true, otherwise, {@link Boolean#FALSE}
     */
    public boolean isAtLeastOneSimpleAdvantageSubscribed() {
        return isSubscribed(ChatApplication.getInstance().getString(R.string.VOICE_SUBSCRIPTION_ID)) ||
                isSubscribed(ChatApplication.getInstance().getString(R.string.TM_SUBSCRIPTION_ID)) ||
                isSubscribed(ChatApplication.getInstance().getString(R.string.NA_SUBSCRIPTION_ID));
    }

    /**
     * return billingSkusDetails HashMap vault
     *
     * @return billingSkusDetails HashMap vault
     */
    public LinkedHashMap<String, BillingSkuDetails> getBillingSkusDetails() {
        return billingSkusDetails;
    }

    /**
     * set billingSkusDetails HashMap vault with new value
     *
     * @param billingSkusDetails HashMap vault
     */
    public void setBillingSkusDetails(LinkedHashMap<String, BillingSkuDetails> billingSkusDetails) {
        this.billingSkusDetails = billingSkusDetails;
    }

    public void setRTDNPurchaseToken(String purchaseToken, String productId) {
        SetRTDNPurchaseToken setRTDNPurchaseTokenRequest = new SetRTDNPurchaseToken(configurationId, sessionIdentifier, user.getProfileId(), purchaseToken, productId);
        setRTDNPurchaseTokenRequest.synchronousSend();
    }

    public ArrayList<LastRTDNProductState> getLastRTDNProductsState() {
        List<String> productIdList = BillingUtils.getSubscriptionSkus();

        if (productIdList != null && productIdList.size() > 0 && user != null) {
            String[] productsListIds = productIdList.toArray(new String[productIdList.size()]);
            GetLastRTDNProductsState getLastRTDNProductsStateRequest = new GetLastRTDNProductsState(configurationId, user.getProfileId(), productsListIds);
            getLastRTDNProductsStateRequest.synchronousSend();
            if (getLastRTDNProductsStateRequest.isCodeOk()) {
                return getLastRTDNProductsStateRequest.getLastRTDNProductsState();
            }
        }
        return null;
    }

    /**
     * get {@link Configuration} of the app
     *
     * @return error code
     */
    public int getConfigurationApplication() {
        GetConfiguration getConfiguration = new GetConfiguration(configurationId);
        getConfiguration.synchronousSend();
        configuration = getConfiguration.getConfiguration();
        return getConfiguration.getErrorCode();
    }

    /**
     * Get IP address and check if it is blocked
     *
     * @return {@link Boolean#TRUE} if IPAddress id blocked otherwise {@link Boolean#FALSE}
     */
    public boolean isIPAddressBlocked() {
        IsIPAddressBlocked isIPAddressBlocked = new IsIPAddressBlocked(configurationId);
        isIPAddressBlocked.synchronousSend();
        return isIPAddressBlocked.isCodeOk() ? isIPAddressBlocked.isBlocked() : false;
    }

    /**
     * Get User location data and check if the connection is allowed from there.
     *
     * @return array with the name as first index and the URL as second index if not allowed, otherwise null
     */
    public String[] getUrlRedirectIfNotAllowed() {
        IsAllowedToConnect isAllowedToConnect = new IsAllowedToConnect(configurationId, MobileUtils.getMobileIdentifier(), userLocation);
        isAllowedToConnect.postSynchronousSend();
        if (isAllowedToConnect.isCodeOk()) {
            if (!isAllowedToConnect.isAllowed()) {
                String name = isAllowedToConnect.getName();
                String url = isAllowedToConnect.getUrl();
                return new String[]{name, url};
            }
        }
        return null;
    }

    /**
     * get user localisation
     *
     * @return array with the country code and the subdivision id, null on error
     */
    public String[] getCountryAndSubdivision() {
        Localization localization = new Localization(configurationId, userLocation);
        localization.synchronousSend();
        int errorCode = localization.getErrorCode();
        if (errorCode == 0) { // Ok Webservice call
            String coutry = localization.getCountryCode();
            String subdivisionId = localization.getSubdivisionId();
            return new String[]{coutry, subdivisionId};
        }
        return null;
    }

    /**
     * Loads the list of all countries if not loaded yet
     */
    public void getCountries() {
        if (countries == null || countries.size() == 0) {
            GetCountries getCountries = new GetCountries(configurationId, MobileUtils.getLanguage());
            getCountries.synchronousSend();
            countries = getCountries.getCountries();
        }
    }

    /**
     * Loads the list of all departments of a country
     *
     * @param country {@link User#country}
     */
    public void getDepartments(String country) {
        GetDepartments getDeparments = new GetDepartments(configurationId, country);
        getDeparments.synchronousSend();
        departments = getDeparments.getDepartments();
    }

    public int sendMailHotline(String email, String hotlineMail, String reason, String message, String appName, String appVersion, String mobileIdentifier, String screenSize, String screenDensity, String sdkVersion, String mobileModel, String connectionType) {
        String coduser = null;
        if (user != null && !TextUtils.isEmpty(user.getPersistentId())) {
            coduser = user.getPersistentId();
        }
        SendMailHotline sendMailHotline;
        sendMailHotline = new SendMailHotline(configurationId, sessionIdentifier, coduser, email, hotlineMail, reason, message, appName, appVersion, mobileIdentifier, screenSize, screenDensity, sdkVersion, mobileModel, connectionType);
        sendMailHotline.synchronousSend();
        return sendMailHotline.getErrorCode();
    }

    /**
     * Check if a specific {@link User} is a VIP one or not
     *
     * @param anyUser the User to check
     * @return true if the user received in parameter is a VIP one
     */
    public boolean isVIPUser(User anyUser) {
        return anyUser != null && anyUser.getProfileId() != null && anyUser.getProfileId() > 0;
    }

    /**
     * Check if a specific {@link User} is a VIP bot or not
     *
     * @param anyUser the User to check
     * @return true if the user received in parameter is a VIP bot
     */
    public boolean isVIPBot(User anyUser) {
        return anyUser != null && anyUser.getMedia() != null && anyUser.getMedia() == Constants.MEDIA_BOT_I && !TextUtils.isEmpty(anyUser.getTchatchePassPseudo()) && anyUser.getProfileId() == null;
    }

    /**
     * Update CountryLabel of {@link User}
     *
     * @param userTmp {@link User} to update
     * @return {@link User} updated
     */
    private User updateCountryLabelUser(User userTmp) {
        if (TextUtils.isEmpty(userTmp.getCountryLabel())) {
            if (countries == null || countries.size() <= 0) {
                getCountries();
            }
            if (countries != null && countries.size() > 0) {
                if (!TextUtils.isEmpty(userTmp.getCountry())) {
                    for (Country localCountry : countries) {
                        if (localCountry.getIsoApha3Code().equalsIgnoreCase(userTmp.getCountry())) {
                            userTmp.setCountryLabel(localCountry.getLabel());
                            break;
                        }
                    }
                }
            }
        }
        return userTmp;
    }

    /**
     * Build {@link User} with some information
     *
     * @param userTmp User given
     * @return Buildedd {@link User}
     */
    private User buildUser(User userTmp) {
        if (user != null && userTmp != null) {
            // Update distance if I am geolocalised and user also to get the distance between me and all user
            if (user.isGpsCoordinate() && userTmp.isGpsCoordinate()) {
                float distanceDouble = GPSUtils.getDistance(user.getLatitude(), user.getLongitude(),
                        userTmp.getLatitude(), userTmp.getLongitude());
                if (distanceDouble < 1000) { // 0 => < = 1 km
                    userTmp.setDistanceFromCurrentUser(Integer.toString(0));
                } else {
                    int distance = (int) (distanceDouble / 1000) + 1;
                    userTmp.setDistanceFromCurrentUser(Integer.toString(distance));
                }
            }
            if (userTmp.getCountryLabel() == null || userTmp.getCountryLabel().length() <= 0) {
                if (countries == null || countries.size() <= 0) {
                    getCountries();
                }
                if (countries != null && countries.size() > 0) {
                    if (userTmp.getCountry() != null && userTmp.getCountry().length() > 0) {
                        for (Country localCountry : countries) {
                            if (localCountry.getIsoApha3Code().equalsIgnoreCase(userTmp.getCountry())) {
                                userTmp.setCountryLabel(localCountry.getLabel());
                                break;
                            }
                        }
                    }
                }
            }
            return userTmp;
        }
        return userTmp;
    }

    /**
     * Disconnection + clean data
     */
    public void destroy() {
        logout();
        // clean data
        dialogs.clear();
        buddies.clear();
        blockedUsers.clear();
    }

    /**
     * Check the current app configuration
     *
     * @return true if the configuration is the men-only one
     */
    public boolean isAppOnlyForMan() {
        return configurationId.equalsIgnoreCase("cybermen-123MM-android");
    }

    /**
     * get countries' list
     *
     * @return Countries
     */
    public ArrayList<Country> getCountryList() {
        return countries;
    }

    /**
     * get departments' list
     *
     * @return Departments
     */
    public ArrayList<Department> getDepartmentList() {
        return departments;
    }

    /**
     * check if a user is in buddy list
     *
     * @param userId Id We Look For
     * @return true if user is in buddy list
     */
    public boolean isBuddy(String userId) {
        return buddies.contains(userId);
    }

    /**
     * check if a user is in block list
     *
     * @param userId Id We Look For
     * @return true if user is in block list
     */
    public boolean isBlocked(String userId) {
        return blockedUsers.contains(userId);
    }

    /**
     * Get the number of new followers for woman
     *
     * @return the number of new followers for woman
     */
    public int getNbNewFollowers() {
        return nbNewFollowers;
    }

    /**
     * Set the number of new followers for woman
     *
     * @param nbNewFollowers the number of new followers for the Woman
     */
    public void setNbNewFollowers(int nbNewFollowers) {
        this.nbNewFollowers = nbNewFollowers;
    }

    /**
     * Get Users By Criteria
     *
     * @return users
     */
    public ArrayList<User> getProfilesByCriteria() {
        return profilesByCriteria;
    }

    /**
     * get Dialog for a user
     *
     * @param userId Id We Look For
     * @return Dialog for the user in parameter or null
     */
    public Dialog getDialog(String userId) {
        return dialogs.get(userId);
    }

    /**
     * Add a dialog
     *
     * @param userId User Id Where need to put dialog
     * @param dialog Dialog to add
     */
    public void addDialog(String userId, Dialog dialog) {
        dialogs.put(userId, dialog);
    }

    /**
     * Get Current Dialog
     *
     * @return Dialog
     */
    public Dialog getCurrentDialog() {
        return currentDialog;
    }

    /**
     * Set Current Dialog
     *
     * @param dialog Dialog to set to currentDialog
     */
    public void setCurrentDialog(Dialog dialog) {
        currentDialog = dialog;
    }

    /**
     * Get User
     *
     * @return user
     */
    public User getUser() {
        return user;
    }

    public Hashtable<String, Dialog> getDialogs() {
        return dialogs;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public List<Content> getContentsUploaded() {
        return contentsUploaded;
    }

    public void setContentsUploaded(List<Content> contentsUploaded) {
        this.contentsUploaded = contentsUploaded;
    }

    public String getConfigurationId() {
        return configurationId;
    }

    public boolean isUserFromSns() {
        return userFromSns;
    }

    public void setUserFromSns(boolean userFromSns) {
        this.userFromSns = userFromSns;
    }

    public int getNbNewMessagesFiltered() {
        return nbNewMessagesFiltered;
    }

    public boolean isNewMsgInCurrentDialog() {
        return newMsgInCurrentDialog;
    }

    public String getLatitude() {
        return userLocation != null ? Double.toString(userLocation.getLatitude()) : null;
    }

    public String getLongitude() {
        return userLocation != null ? Double.toString(userLocation.getLongitude()) : null;
    }

    public void setSessionIdentifier(String sessionIdentifier) {
        this.sessionIdentifier = sessionIdentifier;
    }
}
