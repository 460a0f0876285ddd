/*
 * Shows another user's profile in a fragment: description, interests and albums for VIP profiles,
 * last connection, and a place line built from country, department, distance and coordinates. The
 * factory puts the user and VIP flag into the arguments, onCreate reads them, and onCreateView
 * binds the views and fills them through loadUserData, which ends with loadAlbums. The place text
 * is written separately by loadMap, which onResume calls and which also tells a parent
 * ChatFragment that its map is loaded. lazyLoadUserData replaces the user later and, once a view
 * exists, redraws both the data and the place.
 */
package com.m123.chat.android.library.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.dialog.AlbumDialogFragment;
import com.m123.chat.android.library.utils.GPSUtils;
import com.m123.chat.android.library.utils.PictureUtils;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.view.PictureLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile detail fragment class: the PROFILE tab of a chat page (ChatFragment's detail_frame).
 * It shows the other user's description, interests, last connection, albums (VIP profiles) and
 * where he is. The user arrives with the factory and again, refreshed, through lazyLoadUserData.
 */
public class ProfileDetailFragment extends Fragment {

    private Manager manager;
    private User user;
    /**
     * Read once from the arguments; it decides whether interests and albums are shown at all.
     */
    private boolean isVipUser;
    /**
     * Set once the place text is written, so repeated onResume calls do not rebuild it;
     * lazyLoadUserData clears it to force a rewrite.
     */
    private boolean isMapLoaded;

    private TextView textViewDescription;
    private TextView textViewInterests;
    private TextView textViewLastConnection;
    private LinearLayout linearLayoutAlbums;
    private TextView textViewAlbumsTitle;
    private TextView textViewPlace;

    //------------------------
    // FACTORY
    //------------------------

    /**
     * ProfileDetailFragment factory
     *
     * @param user      User shown
     * @param mode      Profile action (0 read)
     * @param isVipUser True for a VIP profile, which has interests and albums
     * @return ProfileDetailFragment instance
     */
    public static ProfileDetailFragment newInstance(User user, int mode, boolean isVipUser) {
        ProfileDetailFragment fragment = new ProfileDetailFragment();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads back; PROFILE_ACTION is written here but
        // onCreate does not read it.
        args.putParcelable("USER", user);
        args.putInt("PROFILE_ACTION", mode);
        args.putBoolean("IS_VIP_USER", isVipUser);
        fragment.setArguments(args);
        return fragment;
    }

    //------------------------
    // METHODS OF THE FRAGMENT CLASS
    //------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is needed later by getPlaceText, which takes the connected user's
        // coordinates from it to compute a distance.
        manager = ChatApplication.getInstance().getManager();
        if (getArguments() != null) {
            user = getArguments().getParcelable("USER");
            isVipUser = getArguments().getBoolean("IS_VIP_USER");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound before loadUserData runs, because it writes into them directly and
        // would fail on null fields.
        View rootView = inflater.inflate(R.layout.fragment_profile_detail, container, false);
        textViewDescription = rootView.findViewById(R.id.textViewProfileDetailDescription);
        textViewInterests = rootView.findViewById(R.id.textViewProfileDetailInterests);
        textViewLastConnection = rootView.findViewById(R.id.textViewProfileDetailLastConnection);
        textViewAlbumsTitle = rootView.findViewById(R.id.textViewProfileDetailAlbumsTitle);
        linearLayoutAlbums = rootView.findViewById(R.id.linearLayoutProfileDetailAlbums);
        textViewPlace = rootView.findViewById(R.id.textViewProfileDetailPlace);
        loadUserData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The place is shown with the view, so the pager may take Back from now on.
        loadMap();
    }

    //------------------------
    // METHODS
    //------------------------

    /**
     * Shows the refreshed user. A null user (refresh failed) keeps the one shown.
     *
     * @param refreshedUser User refreshed by the chat page
     */
    public void lazyLoadUserData(User refreshedUser) {
        // Returning early keeps the previously shown user on screen instead of blanking the
        // fields.
        if (refreshedUser == null) {
            return;
        }
        user = refreshedUser;
        // Without a view only the field is updated; onCreateView will show this user when it calls
        // loadUserData.
        if (getView() != null) {
            loadUserData();
            isMapLoaded = false;
            loadMap();
        }
    }

    /**
     * Shows where the user is, then tells the chat page that its map is loaded
     */
    public void loadMap() {
        // Every view write below needs textViewPlace, which exists only between onCreateView and
        // the view's destruction.
        if (getView() == null) {
            return;
        }
        if (!isMapLoaded) {
            textViewPlace.setText(getPlaceText());
            isMapLoaded = true;
        }
        // The parent is notified on every call, even when the place text was already written.
        if (getParentFragment() instanceof ChatFragment) {
            ((ChatFragment) getParentFragment()).setMapLoaded(true);
        }
    }

    private String getPlaceText() {
        // An empty place line is returned when no user has arrived yet.
        if (user == null) {
            return "";
        }
        StringBuilder place = new StringBuilder();
        // The country label wins whenever it is non-null; the raw country is the fallback. A
        // non-null but empty label still counts as no country.
        String country = user.getCountryLabel() != null ? user.getCountryLabel() : user.getCountry();
        // The department is only appended after a country, so a user with a department but no
        // country gets neither.
        if (!TextUtils.isEmpty(country)) {
            place.append(country);
            if (!TextUtils.isEmpty(user.getDepartment())) {
                place.append(", ").append(user.getDepartment());
            }
        }
        if (!TextUtils.isEmpty(user.getLatitude()) && !TextUtils.isEmpty(user.getLongitude())) {
            User connectedUser = manager.getUser();
            // Both users need both coordinates; otherwise the distance is skipped but the other
            // user's coordinates are still appended below.
            if (connectedUser != null && !TextUtils.isEmpty(connectedUser.getLatitude()) && !TextUtils.isEmpty(connectedUser.getLongitude())) {
                try {
                    float distance = GPSUtils.getDistance(connectedUser.getLatitude(), connectedUser.getLongitude(), user.getLatitude(), user.getLongitude());
                    // The distance is divided by 1000 and rounded to a whole number, e.g. 12600
                    // gives 13; the separator is added only when something precedes it.
                    place.append(place.length() > 0 ? " · " : "").append(getString(R.string.mapDistance, Math.round(distance / 1000)));
                } catch (Exception e) {
                    // No distance for coordinates that do not parse
                }
            }
            // Example result: with country "France", department "75" and coordinates known, the
            // line reads "France, 75 · <distance text> · 48.85, 2.35".
            place.append(place.length() > 0 ? " · " : "").append(user.getLatitude()).append(", ").append(user.getLongitude());
        }
        return place.toString();
    }

    private void loadUserData() {
        // Guards against a view created before any user was supplied.
        if (user == null) {
            return;
        }
        textViewDescription.setText(!TextUtils.isEmpty(user.getComment()) ? user.getComment() : getString(R.string.profileNoDescription));
        // Interests stay null for non-VIP profiles, which hides the view below and clears its
        // text.
        String interests = isVipUser ? UserUtils.getInterestsByLanguage(user) : null;
        textViewInterests.setVisibility(!TextUtils.isEmpty(interests) ? View.VISIBLE : View.GONE);
        textViewInterests.setText(interests);
        // The last connection is shown only for a known date and a user explicitly marked not
        // connected; a null connected flag hides it.
        if (user.getConnectionDate() != null && user.getConnected() != null && !user.getConnected()) {
            textViewLastConnection.setVisibility(View.VISIBLE);
            UserUtils.updateLastConnectionDateTextView(user, textViewLastConnection);
        } else {
            textViewLastConnection.setVisibility(View.GONE);
        }
        // Albums are rebuilt on every call, which is why loadAlbums first empties its container.
        loadAlbums();
    }

    /**
     * Album contents, four a row, at the size ChatFragment frees them with
     */
    private void loadAlbums() {
        // Clears rows from a previous call so a refresh does not duplicate the thumbnails.
        linearLayoutAlbums.removeAllViews();
        final List<Content> contents = user.getContentsAlbums();
        // Albums show only for VIP profiles with at least one content; the title follows the same
        // test.
        boolean hasAlbums = isVipUser && contents != null && !contents.isEmpty();
        textViewAlbumsTitle.setVisibility(hasAlbums ? View.VISIBLE : View.GONE);
        if (!hasAlbums || getActivity() == null) {
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Each thumbnail takes a quarter of the screen width minus 100 px; at 1080 px wide that is
        // 245 px, and four of them with 5 px margins each side use 1020 px.
        int sizePx = (displayMetrics.widthPixels - 100) / 4;
        PictureLoader pictureLoader = PictureLoader.getInstance(getActivity());
        LinearLayout row = null;
        for (int i = 0; i < contents.size(); i++) {
            // A new row starts at indexes 0, 4, 8 and so on; because index 0 always creates one,
            // row is never null when a thumbnail is added.
            if (i % 4 == 0) {
                row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.HORIZONTAL);
                linearLayoutAlbums.addView(row);
            }
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizePx, sizePx);
            params.setMargins(5, 5, 5, 5);
            row.addView(imageView, params);
            // The picture is loaded at the same sizePx as its layout, so it fits the square cell.
            PictureUtils.displayContent(pictureLoader, contents.get(i), -1, sizePx, imageView, null);
            // The index is copied into a final local because the anonymous listener can only
            // capture effectively final values.
            final int position = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        try {
                            // The dialog gets its own copy of the album list and opens on the
                            // tapped item; any exception while showing it is swallowed so a tap
                            // cannot crash the page.
                            AlbumDialogFragment.newInstance(user, new ArrayList<>(contents), position, 2).show(fragmentManager, "fragment_album");
                        } catch (Exception e) {
                            // Nothing
                        }
                    }
                }
            });
        }
    }
}
