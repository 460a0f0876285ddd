/*
 * Static helpers that turn a User's profile data into text, visibility, colours and images on
 * Android views, and parse a profile id out of a pass string. The class holds no state, so the
 * methods can be called in any order. Text and drawables come from the application resources
 * reached through ChatApplication.getInstance(); only a few paths check that instance for null
 * before using it. Most update methods either fill a view and make it visible or hide it with
 * GONE, so callers can reuse the same views for different users.
 */
package com.m123.chat.android.library.utils;

import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.DatingInformations;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.view.PictureLoader;

/**
 * Holds only static methods and no fields, so every result depends only on the arguments passed in
 * and the application resources.
 */
public class UserUtils {

    /** Extract the profileId from given passe string.
     * @param pPasse pass to be used to extract the profileId.
     * @return The extracted profileId, or 0 if it is impossible to extract a profileId
     * */
    public static int getProfileId(String pPasse) {
        // The prefix is 12 characters long, so the length check demands at least one character
        // after it; for example "TchatchePass42" yields 42. A null argument throws
        // NullPointerException here rather than returning 0.
        if (pPasse.startsWith("TchatchePass") && pPasse.length() > 12) {
            try {
                // Anything after the prefix that is not a plain int, such as "TchatchePassabc" or
                // a value past Integer.MAX_VALUE, lands in the catch and gives 0.
                return Integer.parseInt(pPasse.substring("TchatchePass".length()));
            } catch (NumberFormatException lException) {
                return 0;
            }
        }

        return 0;
    }

    /**
     * Prepare the pseudo to be displayed.
     *
     * @return html formated pseudo. The first letter to be upper case
     */
    public static CharSequence getPseudoToDisplay(String pPseudo) {
        // Null and empty pseudos both return an empty string instead of a Spanned.
        if (!TextUtils.isEmpty(pPseudo)){
            // Only the first character is upper-cased and the rest lower-cased, so "jOHN" becomes
            // "<b>John</b>" before fromHtml turns the bold tag into styled text.
            String lPseudoToDisplay = "<b>".concat(pPseudo.substring(0,1).toUpperCase()).concat(pPseudo.substring(1).toLowerCase()).concat("</b>");
            return Html.fromHtml(lPseudoToDisplay);
        }
        return "";
    }

    /**
     * Update Country Department information and distance information (if exist)
     * @param pLoggedUser logged user info
     * @param pSelectedUser Selected user
     * @param pCountryDepartmentTextView Country department text view
     */
    public static void updateLocationInformationsTextView(User pLoggedUser, User pSelectedUser, TextView pCountryDepartmentTextView) {

        // Hiding happens up front, but the method does not return here and goes on to compute text
        // with whichever user is non-null.
        if (pLoggedUser == null || pSelectedUser == null) {
            pCountryDepartmentTextView.setVisibility(View.GONE);
        }
        // Stays null unless one of the branches below builds a location; a null or empty result
        // leaves the view's visibility as it was.
        String lCountry = null;

        // The distance or country comparison is only possible when both users have a non-empty
        // country; otherwise the fallback at the end uses the logged user's label alone.
        if ( pLoggedUser != null &&
                !TextUtils.isEmpty(pLoggedUser.getCountry()) && pSelectedUser !=null &&
                !TextUtils.isEmpty(pSelectedUser.getCountry())) {
            // Different countries show the country label, falling back to the raw country code,
            // followed by ", department" when a department is set.
            if (!pLoggedUser.getCountry().equalsIgnoreCase(pSelectedUser.getCountry())) {

                lCountry = pLoggedUser.getCountryLabel() != null ? pLoggedUser.getCountryLabel() : pLoggedUser.getCountry();
                if(!TextUtils.isEmpty(pLoggedUser.getDepartment())) {
                    lCountry = lCountry.concat(", ").concat(pLoggedUser.getDepartment());
                }
            } else {
                // Same country: the distance string is used only when present and the application
                // instance exists, otherwise the country and department are shown instead.
                if (pLoggedUser.getDistanceFromCurrentUser() != null && ChatApplication.getInstance() != null) {
                    // A distance of "0" gets a dedicated resource string rather than the "begin
                    // distance end" sentence.
                    if (pLoggedUser.getDistanceFromCurrentUser().equalsIgnoreCase("0") ) {
                        lCountry = (String) ChatApplication.getInstance().getResources().getText(R.string.locationLessOneKm);
                    } else {
                        try {
                            // Distances up to Constants.PROFILE_DISTANCE_MAX_DISPLAY are shown as
                            // the begin text, a space, the number, a space and the end text;
                            // larger values fall back to country and department.
                            if (Integer.parseInt(pLoggedUser.getDistanceFromCurrentUser()) <= Constants.PROFILE_DISTANCE_MAX_DISPLAY) {
                                lCountry = ChatApplication.getInstance().getResources().getText(R.string.locationbegin)
                                        + " " + pLoggedUser.getDistanceFromCurrentUser() + " "
                                        + ChatApplication.getInstance().getResources().getText(R.string.locationend);
                            } else {
                                lCountry = pLoggedUser.getCountryLabel() != null ? pLoggedUser.getCountryLabel() : pLoggedUser.getCountry();
                                if(!TextUtils.isEmpty(pLoggedUser.getDepartment())) {
                                    lCountry = lCountry.concat(", ").concat(pLoggedUser.getDepartment());
                                }
                            }
                        } catch (Exception lException) {
                            // A distance that is not an integer, for example "12.5", makes
                            // parseInt throw and ends here with the same country-and-department
                            // text.
                            lCountry = pLoggedUser.getCountryLabel() != null ? pLoggedUser.getCountryLabel() : pLoggedUser.getCountry();
                            if(!TextUtils.isEmpty(pLoggedUser.getDepartment())) {
                                lCountry = lCountry.concat(", ").concat(pLoggedUser.getDepartment());
                            }
                        }
                    }
                } else {
                    lCountry = pLoggedUser.getCountryLabel() != null ? pLoggedUser.getCountryLabel() : pLoggedUser.getCountry();
                    if(!TextUtils.isEmpty(pLoggedUser.getDepartment())) {
                        lCountry = lCountry.concat(", ").concat(pLoggedUser.getDepartment());
                    }
                }
            }
        } else {
            if (pLoggedUser != null) {
                // Reached when either user is missing or has an empty country; only this branch
                // guards against a null label-and-country, showing the department alone in that
                // case.
                lCountry = pLoggedUser.getCountryLabel() != null ? pLoggedUser.getCountryLabel() : pLoggedUser.getCountry();
                if (!TextUtils.isEmpty(pLoggedUser.getDepartment())) {
                    lCountry = lCountry != null ? lCountry.concat(", ").concat(pLoggedUser.getDepartment()) : pLoggedUser.getDepartment();
                }
            }
        }
        // Only a non-empty result makes the view visible and sets its text; previous text is not
        // cleared otherwise.
        if (!TextUtils.isEmpty(lCountry
        )) {
            pCountryDepartmentTextView.setVisibility(View.VISIBLE);
            pCountryDepartmentTextView.setText(lCountry);
        }
    }


    /** This method will convert the interests' server keys to their labels in the application
     * @param pUser the user we need to get key - value of the for the interests
     * @return string label of interests for converted from server key - value of interests
     */
    public static String getInterestsByLanguage(User pUser){
        // Remains null when the user has no interests, so callers get null rather than an empty
        // string for a missing or empty list.
        String lInterestByLanguage = null;

        /*interests*/
        if(pUser.getInterests() != null && pUser.getInterests().size()>0 ) {
            /** Replace the server's key values of the interests with the labels present in the application */
            for (int i = 0; i < pUser.getInterests().size(); i++) {
                // Each server key is compared ignoring case against a fixed set of keys and mapped
                // to a localised string resource; keys with no match, and null entries, keep their
                // original value.
                String vInterest = pUser.getInterests().get(i);
                String vInterestReplacement = null;
                if (vInterest != null && vInterest.equalsIgnoreCase("Autos // Motos")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestAutos);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("T\u00ef\u00bf\u00bdl\u00ef\u00bf\u00bdcommunications")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestTelecom);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Voyage")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestVoyage);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Audio // Vid\u00ef\u00bf\u00bdo // TV")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestAudio);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Concours et Loteries")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestConcours);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Rencontres")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestRencontres);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Sorties")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestSorties);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Goodies")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestGoodies);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Animaux")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestAnimaux);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Bons Plans")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestBonPlan);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Lecture")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestLecture);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Informatique et Internet")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestInfo);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Famille")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestFamille);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Mode et Tendance")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestMode);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Economie et Finance")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestEconomie);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Beaut\u00ef\u00bf\u00bd // Sant\u00ef\u00bf\u00bd // Bien Etre")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestBeaute);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Cadeaux")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestCadeaux);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Maison et Jardin")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestMaison);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Musique")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestMusique);
                } else if (vInterest != null && vInterest.equalsIgnoreCase("Sports")) {
                    vInterestReplacement = ChatApplication.getInstance().getResources().getString(R.string.interestSports);
                }

                // The replacement is written back into the user's own interest list, so the User
                // object holds labels instead of keys after this call.
                if (vInterestReplacement != null && vInterestReplacement.length() > 0) {
                    pUser.getInterests().set(i, vInterestReplacement);
                }
            }
            // Entries are joined with " - ", for example ["Sports", "Other"] gives the Sports
            // label followed by " - Other".
            lInterestByLanguage = TextUtils.join(" - ", pUser.getInterests());
        }
        return lInterestByLanguage;
    }

    /**
     * Manage the display of dating sex informations
     * @param pUser User
     * @param pSexDatingImageView ImageView that represent the dating sex
     */
    public static void updateDatingSexImageView(User pUser, ImageView pSexDatingImageView) {
        // No null check on pUser, so a null user throws here; only missing dating information or a
        // missing sex value hides the icon.
        DatingInformations lDatingInformations = pUser.getDatingInformations();
        if (lDatingInformations != null && lDatingInformations.getSex() != null) {
            pSexDatingImageView.setVisibility(View.VISIBLE);
            // Values other than 1, 2 or 3 still make the view visible but leave whatever drawable
            // it already had.
            int lSexDating =  lDatingInformations.getSex();
            Resources lResources = ChatApplication.getInstance().getResources();
            Resources.Theme lTheme = ChatApplication.getInstance().getTheme();
            // 1: searching men, 2: searching women, 3: searching both
            if (lSexDating == 1) {
                pSexDatingImageView.setImageDrawable(ResourcesCompat.getDrawable(lResources , R.drawable.dating_search_man, lTheme));
            } else if (lSexDating == 2) {
                pSexDatingImageView.setImageDrawable(ResourcesCompat.getDrawable(lResources , R.drawable.dating_search_woman, lTheme));
            } else if (lSexDating == 3) {
                pSexDatingImageView.setImageDrawable(ResourcesCompat.getDrawable(lResources , R.drawable.dating_search_both, lTheme));
            }
        } else {
            pSexDatingImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Update VIP icon ImageView
     * @param pUser User
     * @param pVipImageView ImageView that represent the VIP icon
     */
    public static void updateVipImageView(User pUser, ImageView pVipImageView) {
        // A visibility toggle only; the drawable itself is expected to be set on the view already.
        pVipImageView.setVisibility(pUser.isVip() ? View.VISIBLE : View.GONE);
    }

    /**
     * Update Pseudo TextView
     * @param pUser User
     * @param pPseudoTextView TextView that contain the pseudo
     */
    public static void updatePseudoTextView(User pUser, TextView pPseudoTextView) {
        // Null and empty nicknames both hide the view, so no stale pseudo stays shown.
        if (TextUtils.isEmpty(pUser.getNickname())) {
            pPseudoTextView.setVisibility(View.GONE);
        } else {
            pPseudoTextView.setVisibility(View.VISIBLE);
            // Applies the same first-letter-upper, rest-lower bold formatting as
            // getPseudoToDisplay.
            pPseudoTextView.setText(Html.fromHtml("<b>" + pUser.getNickname().substring(0, 1).toUpperCase().concat(pUser.getNickname().substring(1).toLowerCase()) + "</b>"));
            // Sex 0 picks the man colour and every other value picks the woman colour.
            int lColor = pUser.getSex().intValue() == 0 ? R.color.gender_man : R.color.gender_woman;
            // When the application instance is null, the text is still set but keeps its previous
            // colour.
            if (ChatApplication.getInstance() != null) {
                pPseudoTextView.setTextColor(ChatApplication.getInstance().getResources().getColor(lColor));
            }
        }
    }

    /**
     * Update Gender and Age TextView
     * @param pManager Manager
     * @param pUser User
     * @param pGenderAndAgeTextView TextView that contain the gender and the age
     */
    public static void updateGenderAndAgeTextView(Manager pManager, User pUser, TextView pGenderAndAgeTextView) {
        // When the app is for men only, the gender word is left out and only the age string is
        // shown.
        if (pManager.isAppOnlyForMan()) {
            pGenderAndAgeTextView.setText(ChatApplication.getInstance().getResources().getString(R.string.year,pUser.getAge()));
        } else {
            // Builds the man or woman label, then ", ", then the year string formatted with the
            // user's age.
            pGenderAndAgeTextView.setText((pUser.getSex().intValue() == 0 ? ChatApplication.getInstance().getResources().getString(R.string.man) : ChatApplication.getInstance().getResources().getString(R.string.woman)) + ", " +ChatApplication.getInstance().getResources().getString(R.string.year,pUser.getAge()));
        }
    }

    /**
     * Update Location and Age of User.
     * @param pUser used su updated infos
     * @param pAgeAndLocationTextView TextView that contain informations about location and Age.
     */
    public static void updateLocationAndAgeTextView(User pUser, TextView pAgeAndLocationTextView) {

        String lAge = ChatApplication.getInstance().getResources().getString(R.string.year, pUser.getAge());
        // The location is empty whenever the country label is null, even if a department exists;
        // with label "France" and department "75" it becomes "France, 75".
        String lLocation = pUser.getCountryLabel() == null ? "" : pUser.getCountryLabel() + (!TextUtils.isEmpty(pUser.getDepartment()) ? ", " + pUser.getDepartment() : "");

        // Both parts are joined by ", " when present; if the age text is empty only the location
        // is shown, otherwise only the age.
        if (!TextUtils.isEmpty(lAge) && !TextUtils.isEmpty(lLocation)) {
            pAgeAndLocationTextView.setText(lAge + ", " + lLocation);
        } else if (TextUtils.isEmpty(lAge)) {
            pAgeAndLocationTextView.setText(lLocation);
        } else {
            pAgeAndLocationTextView.setText(lAge);
        }
    }

    /**
     * Update Status ImageView
     * @param pUser User
     * @param pStatusImageView ImageView that represent the status
     */
    public static void updateStatusImageView(User pUser, ImageView pStatusImageView) {
        // Picks the online or offline drawable from the connected flag; the view's visibility is
        // never changed here.
        int lStatusIconId = pUser.getConnected() ? R.drawable.user_status_online : R.drawable.user_status_offline ;
        pStatusImageView.setImageDrawable(ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), lStatusIconId, ChatApplication.getInstance().getTheme()));
    }

    /**
     * Update Last connection date TextView
     * @param pUser User
     * @param pLastConnectionDateTextView TextView that contain the last connection info
     */
    public static void updateLastConnectionDateTextView(User pUser, TextView pLastConnectionDateTextView) {
        // A missing connection date hides the view instead of showing an empty sentence.
        if (pUser.getConnectionDate() == null) {
            pLastConnectionDateTextView.setVisibility(View.GONE);
        } else {
            String lDate = DateUtils.getTextLastConnectionDate(pUser.getConnectionDate());
            if (!TextUtils.isEmpty(lDate)) {
                // The prefix resource is followed directly by the formatted date and a final
                // period, with no space added between them.
                String lLastConnectionTextToDisplay = ChatApplication.getInstance().getResources().getText(R.string.lastdatecnx) + lDate + ".";
                pLastConnectionDateTextView.setVisibility(View.VISIBLE);
                pLastConnectionDateTextView.setText(lLastConnectionTextToDisplay);
            } else {
                // An empty formatted date also hides the view, matching the missing-date case.
                pLastConnectionDateTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Update Profile Picture ImageView
     * @param pUser User
     * @param pImageSizePx int
     * @param pPictureLoader PictureLoader
     * @param pProfilePictureImageView ImageView used to display the profile picture
     */
    public static void updateProfilePictureImageView(User pUser, int pImageSizePx, PictureLoader pPictureLoader, ImageView pProfilePictureImageView) {
        // Uses the default scale type by passing false for centre cropping.
        updateProfilePictureImageView(pUser, pImageSizePx, pPictureLoader, pProfilePictureImageView, false);
    }

    /**
     * Update Profile Picture ImageView
     * @param pUser User
     * @param pImageSizePx int
     * @param pPictureLoader PictureLoader
     * @param pProfilePictureImageView ImageView used to display the profile picture
     * @param pCenterCropScaleType boolean if true, then use CenterCrop ScaleType
     */
    public static void updateProfilePictureImageView(User pUser, int pImageSizePx, PictureLoader pPictureLoader, ImageView pProfilePictureImageView, boolean pCenterCropScaleType) {
        // With no content or an empty URL nothing is changed, so the view keeps any image it
        // showed before.
        if (pUser.getContent() != null) {
            String lUrl = pUser.getContent().getExternalUrl();
            if (!TextUtils.isEmpty(lUrl)) {
                // The size is appended with "&", so the stored URL is expected to already carry a
                // query string; the requested width is 40 pixels more than the height, e.g. 100
                // gives "&w=140&h=100".
                String fullUrl = lUrl.concat("&w=" + (pImageSizePx + 40) + "&h=" + pImageSizePx);
                // The view is tagged with the exact URL that is then handed to the loader.
                pProfilePictureImageView.setTag(fullUrl);
                // The scale type is only ever set to CENTER_CROP here, never reset, so a view that
                // was cropped earlier stays cropped.
                if (pCenterCropScaleType) {
                    pProfilePictureImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                pPictureLoader.displayImage(fullUrl, pProfilePictureImageView, pImageSizePx, -1);
            }
        }
    }

    /**
     * Shows a placeholder avatar chosen by sex instead of a loaded picture, always with
     * CENTER_CROP scaling.
     */
    public static void updateProfileWithAvatarImageView(User pUser, ImageView pImageUser) {
        // A null user gets the man avatar and its tag is left untouched.
        if (pUser == null) {
            pImageUser.setScaleType(ImageView.ScaleType.CENTER_CROP);
            pImageUser.setImageResource(R.drawable.avatar_man);
        } else {
            // The nickname is stored as the view's tag before the image is chosen, replacing any
            // URL tag set by updateProfilePictureImageView.
            pImageUser.setTag(pUser.getNickname());
            // The switch unboxes the sex value; sex 0 gives the man avatar, 1 and 2 give the woman
            // avatar, and any other value leaves the current image and scale type unchanged.
            switch (pUser.getSex()) {
                case 0:
                    pImageUser.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    pImageUser.setImageResource(R.drawable.avatar_man);
                    break;
                case 1:
                case 2:
                    pImageUser.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    pImageUser.setImageResource(R.drawable.avatar_woman);
                    break;
            }

        }
    }

}
