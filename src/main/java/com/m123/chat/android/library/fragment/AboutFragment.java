package com.m123.chat.android.library.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.fragment.dialog.ContactHotlineDialogFragment;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.NavigationUtils;
import com.m123.chat.android.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * About fragment class: the app name, its version and a row opening the hotline form (drawer entry 8)
 */
public class AboutFragment extends Fragment {

    //------------------------
    // FACTORY
    //------------------------

    /**
     * AboutFragment factory
     *
     * @return AboutFragment instance
     */
    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    //------------------------
    // METHODS OF THE FRAGMENT CLASS
    //------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_about, container, false);
        // Without this, onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

        TextView textViewAppName = rootView.findViewById(R.id.textViewAboutAppName);
        TextView textViewVersion = rootView.findViewById(R.id.textViewAboutVersion);
        TextView textViewContactHotline = rootView.findViewById(R.id.textViewAboutContactHotline);

        textViewAppName.setText(ChatApplication.getInstance().getString(R.string.app_name));
        // Same reading as the launcher screen: the version name of the installed package. When the
        // package lookup fails, the version line is hidden.
        PackageInfo pInfo = null;
        try {
            pInfo = ChatApplication.getInstance().getPackageManager().getPackageInfo(ChatApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            textViewVersion.setVisibility(View.GONE);
        }
        if (pInfo != null) {
            textViewVersion.setText(getString(R.string.aboutVersion, pInfo.versionName));
        }

        // Update Typeface
        List<TextView> listTextView = new ArrayList<>(Arrays.asList(textViewAppName, textViewVersion, textViewContactHotline));
        ViewUtils.updateTypeFace(listTextView);
        listTextView.clear();

        // The form of the signed-in user: its mail is the account's
        textViewContactHotline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactHotlineDialogFragment.newInstance().show(getParentFragmentManager(), "fragment_contact_hotline");
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), AnalyticsUtils.FIREBASE_SCREEN_NAME_ABOUT, getClass().getSimpleName());
            //Update title in top bar
            getActivity().setTitle(NavigationUtils.getBoldAndUpperCaseScreenTitle(ChatApplication.getInstance().getString(R.string.aboutMenu)));
            // Check if the rating dialog is ready
            ((MenuActivity) getActivity()).isRatingDialogReady();
            // Hide or display the bottom ad banner
            ((MenuActivity) getActivity()).manageBannerAdVisibility();
            // Display Interstitial
            ((MenuActivity) getActivity()).displayInterstitial();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The overflow item is disabled on this screen.
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).setEnabledMenu(R.id.menu_overflow, false);
        }
        super.onPrepareOptionsMenu(menu);
    }
}
