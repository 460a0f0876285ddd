/*
 * Shows a user's album contents full screen in a swipeable pager, with one dot per item and a
 * button to report abuse. onCreate reads the arguments written by newInstance. onCreateView then
 * builds the views, the handler, the pager and the click listener in that order, because the pager
 * and the listener use views that initComponents finds. A page callback keeps currentPosition and
 * the highlighted dot in step with the visible page. The abuse button starts a reCAPTCHA check
 * through MenuActivity, and a message that later reaches the weak-reference handler opens a report
 * dialog for either the profile or the media at currentPosition.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.AlbumFragment;
import com.m123.chat.android.library.utils.MobileUtils;
import com.m123.chat.android.library.utils.PictureUtils;
import com.m123.chat.android.library.view.PictureLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AlbumDialogFragment extends DialogFragment {

    private Manager manager;
    private Button buttonAbuse;
    private LinearLayout linearLayoutDot;
    private ViewPager2 viewPager;
    private User user;
    private ArrayList<Content> contentAlbums;
    /**
     * Dot views in the same order as contentAlbums. It stays null when the album has a single
     * item, and the page callback checks for that.
     */
    private ArrayList<View> listView;
    /**
     * Index into contentAlbums of the page on screen. It starts from the POSITION argument and
     * onPageSelected updates it, so updateView reports the media that is actually showing.
     */
    private int currentPosition;
    /**
     * updateView compares this with PROFILE_ORIGIN_CONTENT and ALBUM_ORIGIN_CONTENT, and any other
     * value makes a captcha message do nothing.
     */
    private int originContent = 0;
    private WeakRefHandler weakRefHandler;

    /**
     * The keys written here must match the ones read in onCreate. originContent chooses whether a
     * confirmed report targets the profile or the current media.
     */
    public static AlbumDialogFragment newInstance(User user, ArrayList<Content> contents, int position, int originContent) {
        AlbumDialogFragment instance = new AlbumDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("USER", user);
        args.putParcelableArrayList("LIST_ALBUM", contents);
        args.putInt("POSITION", position);
        args.putInt("ORIGIN_CONTENT", originContent);

        instance.setArguments(args);
        return instance;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.whiteFullScreenAlertDialog);

        if (getArguments() != null) {
            user = getArguments().getParcelable("USER");
            contentAlbums = getArguments().getParcelableArrayList("LIST_ALBUM");
            currentPosition = getArguments().getInt("POSITION");
            originContent = getArguments().getInt("ORIGIN_CONTENT");
        }
        manager = ChatApplication.getInstance().getManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            if (getDialog() != null) {
                if (getDialog().getWindow() != null) {
                    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                }
            }
        } catch (NullPointerException npe) {
        }
        View view = inflater.inflate(R.layout.dialog_fragment_album, container);

        initComponents(view);
        initHandler();
        initViewPager();
        onClickListener();

        return view;
    }

    private void initComponents(View view) {
        LinearLayout linearLayoutRoot = (LinearLayout) view.findViewById(R.id.linearLayoutRoot);
        linearLayoutDot = (LinearLayout) view.findViewById(R.id.linearLayoutDot);
        viewPager = (ViewPager2) view.findViewById(R.id.pager);
        buttonAbuse = (Button) view.findViewById(R.id.buttonAbuse);
        // The button is hidden when the shown user equals the manager's current user, so a user's
        // own album offers no report. A null user keeps it visible.
        buttonAbuse.setVisibility(user != null && user.equals(manager.getUser()) ? View.GONE : View.VISIBLE);

        // contentAlbums must be non-null here because size() is called on it. A single item gets
        // no dots, which leaves listView null.
        if(contentAlbums.size() == 1) {
            linearLayoutDot.setVisibility(View.GONE);
        }
        else {
            initLayoutDot();
        }

        linearLayoutRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initHandler() {
        // The existing handler is reused when the view is recreated and pointed at this instance,
        // so messages still in the queue reach the live fragment.
        if (weakRefHandler == null) {
            weakRefHandler = new AlbumDialogFragment.WeakRefHandler(this);
        } else {
            weakRefHandler.setTarget(this);
        }
    }

    private void initViewPager() {
        AlbumPagerAdapter adapter = new AlbumPagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (listView != null && listView.size() > 0) {
                    for (int i = 0; i < listView.size(); i++) {
                        View view = listView.get(i);
                        view.setBackgroundResource((i == position) ? R.drawable.pageindicator_selected : R.drawable.pageindicator_normal);
                    }
                }
            }

        });
        // This runs after the callback is registered, so a jump to a non-zero starting position
        // updates currentPosition and the dots. For position 0, initLayoutDot has already
        // highlighted the first dot.
        viewPager.setCurrentItem(currentPosition);
    }

    private void onClickListener() {
        buttonAbuse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // weakRefHandler is passed to the captcha check so that a reply posted on it
                // reaches updateView. The cast expects the host activity to be a MenuActivity.
                if (getActivity() != null) {
                    ((MenuActivity) getActivity()).recaptchaVerification(buttonAbuse, weakRefHandler, false, true, false, null, null);
                }
            }
        });
    }

    private void initLayoutDot() {
        listView = new ArrayList<View>();
        for (int i = 0; i < contentAlbums.size(); i++) {
            View view = new View(getActivity());
            // The dot is 10 dp wide, with a 5 dp gap.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (MobileUtils.getScreenDensity() * 10), (int) (MobileUtils.getScreenDensity() * 10));
            // Only dots after the first get a left gap. With density 2.0, each dot is 20 px square
            // and each later dot sits 10 px from the one before.
            if (i > 0) {
                layoutParams.setMargins((int) (MobileUtils.getScreenDensity() * 5), 0, 0, 0);
            }
            view.setLayoutParams(layoutParams);
            view.setBackgroundResource((i == 0) ? R.drawable.pageindicator_selected : R.drawable.pageindicator_normal);
            linearLayoutDot.addView(view);
            listView.add(view);
        }
    }

    /*
     *	LifeCycle Android
     */

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the album pictures cached at full-screen size when the view goes away, using
        // the same size constant for width and height.
        PictureUtils.removeContents(PictureLoader.getInstance(getActivity()), contentAlbums, Constants.REQUIRED_SIZE_ALBUM_FULLSCREEN_PX, Constants.REQUIRED_SIZE_ALBUM_FULLSCREEN_PX);
    }

    /*
     * 	Adapter
     */

    public class AlbumPagerAdapter extends FragmentStateAdapter {

        public AlbumPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Content content = contentAlbums.get(position);

            return AlbumFragment.create(content);
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list so the pager shows nothing. createFragment is only asked
            // for positions below this count.
            return contentAlbums != null ? contentAlbums.size() : 0;
        }
    }

    /*
     *	Handler
     */

    private void updateView(Message msg) {
        if (msg != null) {
            // Only the report-abuse captcha notification is handled. From a profile the report
            // carries no content, and from an album it carries the item at currentPosition. Any
            // exception while showing either dialog is ignored.
            if (msg.arg1 == Constants.NOTIFICATION_CAPTCHA_REPORTABUSE_MEDIA) {
                if (originContent == Constants.PROFILE_ORIGIN_CONTENT) {
                    ReportAbuseDialogFragment reportAbuseDialogFragment = ReportAbuseDialogFragment.newInstance(user, null);
                    if (getActivity() != null) {
                        try {
                            reportAbuseDialogFragment.show(getActivity().getSupportFragmentManager(), "fragment_reportabuse_profile");
                        } catch (Exception e) {
                        }
                    }
                } else if (originContent == Constants.ALBUM_ORIGIN_CONTENT) {
                    if (getActivity() != null) {
                        try {
                            ReportAbuseDialogFragment newFragment = ReportAbuseDialogFragment.newInstance(user, contentAlbums.get(currentPosition));
                            newFragment.show(getActivity().getSupportFragmentManager(), "fragment_reportabuse_media");
                        } catch (Exception e) {
                        }
                    }
                }

            }
        }
    }

    /**
     * Runs on the main looper and holds the fragment weakly, so a message delivered after the
     * fragment has been collected is dropped rather than keeping the fragment alive.
     */
    private static class WeakRefHandler extends Handler {
        private WeakReference<AlbumDialogFragment> weakReference;

        private WeakRefHandler(AlbumDialogFragment fragment) {
            super(Looper.getMainLooper());
            this.weakReference = new WeakReference<AlbumDialogFragment>(fragment);
        }

        private void setTarget(AlbumDialogFragment fragment) {
            this.weakReference.clear();
            this.weakReference = new WeakReference<AlbumDialogFragment>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            AlbumDialogFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.updateView(msg);
            }
        }
    }
}
