/*
 * Lets the connected user edit their profile picture, description, personal details and album
 * contents. Every change goes through runAction, which makes a Manager call on a worker thread and
 * sends the resulting code to a main-looper handler; updateView then shows an alert for that code
 * and redraws from manager.getUser(). loadUser, started from onCreateView, uses the same handler
 * path to refresh the user and the censored flag before displayUser fills the views. Pictures come
 * from a system content picker, and onActivityResult decodes the chosen image and routes it by
 * request code. The state shared between threads is the Manager's user object: worker threads
 * change it and the UI thread reads it afterwards.
 */
package com.m123.chat.android.library.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.DatingInformations;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.NavigationUtils;
import com.m123.chat.android.library.utils.PictureUtils;
import com.m123.chat.android.library.utils.PixelUtil;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * My profile fragment class (settings entries std/stp/stal): the connected user's picture,
 * description, personal information and albums, each with the Manager calls that change them.
 * A changed picture is broadcast (PictureProfileMenuUpdate) for the drawer header.
 */
public class MyProfileFragment extends Fragment {

    /**
     * Values of arg1 that tell updateView which worker finished; arg2 carries the censored flag
     * for the first and the error code for the second.
     */
    private static final int MSG_TYPE_USER_LOADED = 1;
    private static final int MSG_TYPE_ACTION_DONE = 2;

    /** Request codes of the picture picker */
    private static final int REQUEST_CODE_PICTURE_PROFILE = 1;
    /**
     * These codes come back in onActivityResult, which maps the two album codes to album ids.
     */
    private static final int REQUEST_CODE_PICTURE_ALBUM_PUBLIC = 2;
    private static final int REQUEST_CODE_PICTURE_ALBUM_PRIVATE = 3;

    /** Album ids (Content.getAlbumId) */
    private static final int ALBUM_PRIVATE = 1;
    /**
     * Any album id other than ALBUM_PUBLIC is labelled and handled as private in displayAlbums and
     * showContentActions.
     */
    private static final int ALBUM_PUBLIC = 2;

    /** Values of the personal information spinners: service type, sought sex, dating type */
    private static final int[] SPINNER_VALUES = {1, 2, 3};

    /**
     * Taken again in onResume, replacing the reference taken in onCreate.
     */
    private Manager manager;
    /**
     * Set in onCreateView before loadUser, so it exists by the time displayUser and displayAlbums
     * use it.
     */
    private PictureLoader pictureLoader;
    /**
     * Created in onCreate, before any worker thread that sends to it is started.
     */
    private WeakRefHandler weakRefHandler;

    private ImageView imageViewPicture;
    private TextView textViewCensored;
    private Button buttonChangePicture;
    private Button buttonDeletePicture;
    private EditText editTextDescription;
    private Button buttonSaveDescription;
    private Button buttonDeleteDescription;
    private Spinner spinnerServiceType;
    private Spinner spinnerLookingSex;
    private Spinner spinnerDatingType;
    private EditText editTextHeight;
    private EditText editTextWeight;
    private Button buttonSavePersonal;
    private LinearLayout linearLayoutAlbums;
    private Button buttonAddPublic;
    private Button buttonAddPrivate;
    /**
     * Shown when a worker starts and hidden at the top of updateView for every message.
     */
    private ProgressBar progressBarWait;

    //------------------------
    // FACTORY
    //------------------------

    /**
     * MyProfileFragment factory
     *
     * @param rootFragment Selected menu
     * @return MyProfileFragment instance
     */
    public static MyProfileFragment newInstance(int rootFragment) {
        // The menu id goes into the arguments Bundle under ROOT_FRAGMENT, which is kept when the
        // fragment is re-created.
        MyProfileFragment fragment = new MyProfileFragment();
        Bundle args = new Bundle();
        args.putInt("ROOT_FRAGMENT", rootFragment);
        fragment.setArguments(args);
        return fragment;
    }

    //------------------------
    // METHODS OF THE FRAGMENT CLASS
    //------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = ChatApplication.getInstance().getManager();
        // Built before onCreateView starts loadUser, whose thread sends through it.
        weakRefHandler = new WeakRefHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_my_profile, container, false);
        setHasOptionsMenu(true);
        pictureLoader = PictureLoader.getInstance(getActivity());
        // Views are found first because onClickEvent attaches listeners to them; loadUser runs
        // last since its result fills them.
        initComponents(rootView);
        onClickEvent();
        loadUser();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager is read again on every resume rather than relying on the one taken in
        // onCreate.
        manager = ChatApplication.getInstance().getManager();
        if (getActivity() != null) {
            AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), AnalyticsUtils.FIREBASE_SCREEN_NAME_SETTINGS_PROFILE, getClass().getSimpleName());
            getActivity().setTitle(NavigationUtils.getBoldAndUpperCaseScreenTitle(getString(R.string.myProfileTitle)));
            ((MenuActivity) getActivity()).isRatingDialogReady();
            ((MenuActivity) getActivity()).manageBannerAdVisibility();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).setEnabledMenu(R.id.menu_overflow, false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a result without a content Uri, or a detached fragment ends here
        // without any alert.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null || getActivity() == null) {
            return;
        }
        // The image is decoded on the UI thread before the request code is examined, so an
        // unreadable file gets the same alert for every code.
        final Bitmap bitmap = readBitmap(data.getData());
        if (bitmap == null) {
            ViewUtils.alert(getString(R.string.myProfilePictureUnreadable));
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PICTURE_PROFILE:
                // Passing true means that on success updateView hides the censored note and
                // broadcasts the picture change.
                runAction(new Action() {
                    @Override
                    public int run() {
                        int errorCode = manager.uploadPictureProfile(bitmap);
                        // On success the first uploaded content becomes the user's picture; if
                        // that list is null or empty the user is left unchanged, yet success is
                        // still reported.
                        if (errorCode == 0 && manager.getContentsUploaded() != null && !manager.getContentsUploaded().isEmpty()) {
                            manager.getUser().setContent(manager.getContentsUploaded().get(0));
                        }
                        return errorCode;
                    }
                }, true);
                break;
            case REQUEST_CODE_PICTURE_ALBUM_PUBLIC:
            case REQUEST_CODE_PICTURE_ALBUM_PRIVATE:
                // Request code 2 maps to ALBUM_PUBLIC (2) and request code 3 maps to ALBUM_PRIVATE
                // (1).
                final int albumId = requestCode == REQUEST_CODE_PICTURE_ALBUM_PUBLIC ? ALBUM_PUBLIC : ALBUM_PRIVATE;
                runAction(new Action() {
                    @Override
                    public int run() {
                        int errorCode = manager.uploadAlbumImage(bitmap, albumId, albumId);
                        if (errorCode == 0) {
                            // The albums are read again with the new content
                            manager.getUserData(manager.getUser());
                        }
                        return errorCode;
                    }
                }, false);
                break;
            default:
                break;
        }
    }

    //------------------------
    // METHODS
    //------------------------

    private void initComponents(ViewGroup rootView) {
        imageViewPicture = rootView.findViewById(R.id.imageViewMyProfilePicture);
        textViewCensored = rootView.findViewById(R.id.textViewMyProfileCensored);
        buttonChangePicture = rootView.findViewById(R.id.buttonMyProfileChangePicture);
        buttonDeletePicture = rootView.findViewById(R.id.buttonMyProfileDeletePicture);
        editTextDescription = rootView.findViewById(R.id.editTextMyProfileDescription);
        buttonSaveDescription = rootView.findViewById(R.id.buttonMyProfileSaveDescription);
        buttonDeleteDescription = rootView.findViewById(R.id.buttonMyProfileDeleteDescription);
        spinnerServiceType = rootView.findViewById(R.id.spinnerMyProfileServiceType);
        spinnerLookingSex = rootView.findViewById(R.id.spinnerMyProfileLookingSex);
        spinnerDatingType = rootView.findViewById(R.id.spinnerMyProfileDatingType);
        editTextHeight = rootView.findViewById(R.id.editTextMyProfileHeight);
        editTextWeight = rootView.findViewById(R.id.editTextMyProfileWeight);
        buttonSavePersonal = rootView.findViewById(R.id.buttonMyProfileSavePersonal);
        linearLayoutAlbums = rootView.findViewById(R.id.linearLayoutMyProfileAlbums);
        buttonAddPublic = rootView.findViewById(R.id.buttonMyProfileAddPublic);
        buttonAddPrivate = rootView.findViewById(R.id.buttonMyProfileAddPrivate);
        progressBarWait = rootView.findViewById(R.id.progressBarMyProfileWait);

        // The adapter's item order must match SPINNER_VALUES: positions 0, 1 and 2 stand for
        // values 1, 2 and 3, so "dating" at position 1 is value 2 and the third "all" entry is
        // value 3.
        spinnerServiceType.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item, new String[]{
                getString(R.string.searchServiceTypeChat), getString(R.string.searchServiceTypeDating), getString(R.string.searchServiceTypeAll)}));
        spinnerLookingSex.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item, new String[]{
                getString(R.string.searchSexMan), getString(R.string.searchSexWoman), getString(R.string.searchSexAll)}));
        spinnerDatingType.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item, new String[]{
                getString(R.string.searchDatingTypeFun), getString(R.string.searchDatingTypeSerious), getString(R.string.searchDatingTypeAll)}));
    }

    private void onClickEvent() {
        buttonChangePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen image comes back through onActivityResult with this request code.
                pickPicture(REQUEST_CODE_PICTURE_PROFILE);
            }
        });
        buttonDeletePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runAction(new Action() {
                    @Override
                    public int run() {
                        // On success the user's content is cleared, so displayUser falls back to
                        // the avatar and hides the delete button.
                        int errorCode = manager.deleteProfilePicture();
                        if (errorCode == 0) {
                            manager.getUser().setContent(null);
                        }
                        return errorCode;
                    }
                }, true);
            }
        });
        buttonSaveDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on the UI thread and kept in a final local, because the worker must not
                // touch the EditText.
                final String description = editTextDescription.getText().toString().trim();
                // A blank description is rejected before any thread starts; the delete button is
                // the way to remove one.
                if (TextUtils.isEmpty(description)) {
                    ViewUtils.alert(getString(R.string.myProfileDescriptionEmpty));
                    return;
                }
                runAction(new Action() {
                    @Override
                    public int run() {
                        return manager.updateDescriptionProfile(description);
                    }
                }, false);
            }
        });
        buttonDeleteDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runAction(new Action() {
                    @Override
                    public int run() {
                        return manager.deleteDescription();
                    }
                }, false);
            }
        });
        buttonSavePersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePersonalInformations();
            }
        });
        buttonAddPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPicture(REQUEST_CODE_PICTURE_ALBUM_PUBLIC);
            }
        });
        buttonAddPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPicture(REQUEST_CODE_PICTURE_ALBUM_PRIVATE);
            }
        });
    }

    /**
     * Reads the profile again (albums) and whether its picture is censored
     */
    private void loadUser() {
        // Shown before the thread starts and hidden again when updateView handles
        // MSG_TYPE_USER_LOADED.
        ViewUtils.activeProgressBar(progressBarWait, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false if the Manager throws, so the censored note is then hidden.
                boolean isCensored = false;
                try {
                    if (manager.getUser() != null) {
                        // For the connected user, the manager updates its own user with the albums
                        manager.getUserData(manager.getUser());
                    }
                    // Checked even when there is no user, unlike the data reload above.
                    isCensored = manager.isProfilePictureCensored();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.arg1 = MSG_TYPE_USER_LOADED;
                // 1 means the picture is censored; updateView shows the censored note only for
                // that value.
                message.arg2 = isCensored ? 1 : 0;
                weakRefHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Shows the connected user
     */
    private void displayUser() {
        User user = manager.getUser();
        // With no user, or once detached, nothing is drawn; the progress bar has already been
        // hidden by updateView.
        if (user == null || getActivity() == null) {
            return;
        }
        if (user.getContent() != null) {
            UserUtils.updateProfilePictureImageView(user, PixelUtil.dpToPx(120), pictureLoader, imageViewPicture, true);
        } else {
            UserUtils.updateProfileWithAvatarImageView(user, imageViewPicture);
        }
        buttonDeletePicture.setVisibility(user.getContent() != null ? View.VISIBLE : View.GONE);
        editTextDescription.setText(user.getComment());

        // A service type of 0 or less leaves the spinner where it is.
        if (user.getServiceType() > 0) {
            spinnerServiceType.setSelection(indexOf(user.getServiceType()));
        }
        DatingInformations datingInformations = user.getDatingInformations();
        if (datingInformations != null) {
            if (datingInformations.getSex() != null) {
                // A value missing from SPINNER_VALUES selects position 0 through indexOf.
                spinnerLookingSex.setSelection(indexOf(datingInformations.getSex()));
            }
            spinnerDatingType.setSelection(indexOf(datingInformations.getType()));
        }
        // Height and weight are shown only when both are positive; otherwise the fields keep
        // whatever text they hold.
        if (user.getHeight() > 0 && user.getWeight() > 0) {
            editTextHeight.setText(String.valueOf(user.getHeight()));
            editTextWeight.setText(String.valueOf(user.getWeight()));
        }
        displayAlbums(user);
    }

    /**
     * Maps a stored value to its spinner position; for example, 3 gives 2, and any value not in
     * the table gives 0, the first entry.
     */
    private static int indexOf(int value) {
        for (int i = 0; i < SPINNER_VALUES.length; i++) {
            if (SPINNER_VALUES[i] == value) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Album contents, four a row, each with its album; a tap offers what can be done with it
     */
    private void displayAlbums(User user) {
        // Cleared first so repeated calls after each action do not stack views.
        linearLayoutAlbums.removeAllViews();
        List<Content> contents = user.getContentsAlbums();
        if (contents == null || contents.isEmpty()) {
            TextView textViewEmpty = new TextView(getActivity());
            textViewEmpty.setText(R.string.myProfileNoAlbumContent);
            linearLayoutAlbums.addView(textViewEmpty);
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The screen width minus 100 px is split into four square cells; for example, 1080 px
        // gives (1080 - 100) / 4 = 245 px per cell.
        int sizePx = (displayMetrics.widthPixels - 100) / 4;
        LinearLayout row = null;
        for (int i = 0; i < contents.size(); i++) {
            final Content content = contents.get(i);
            // A new row starts every fourth content, so contents 0-3 fill row one and 4-7 row two;
            // since i = 0 always creates a row, row is never null when a cell is added.
            if (i % 4 == 0) {
                row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.HORIZONTAL);
                linearLayoutAlbums.addView(row);
            }
            // Inflated against row for its layout parameters but not attached; it is added to row
            // at the end of the loop.
            View cell = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_profile_album, row, false);
            ImageView imageView = cell.findViewById(R.id.imageViewMyProfileAlbumContent);
            TextView textViewAlbum = cell.findViewById(R.id.textViewMyProfileAlbumName);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(sizePx, sizePx));
            PictureUtils.displayContent(pictureLoader, content, -1, sizePx, imageView, null);
            textViewAlbum.setText(content.getAlbumId() == ALBUM_PUBLIC ? R.string.myProfileAlbumPublic : R.string.myProfileAlbumPrivate);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showContentActions(content);
                }
            });
            row.addView(cell);
        }
    }

    /**
     * Set as profile picture, move to the other album, or delete
     */
    private void showContentActions(final Content content) {
        if (getActivity() == null) {
            return;
        }
        // For a public content the other album is private, so the second item reads "move to
        // private", and the other way round.
        final int otherAlbumId = content.getAlbumId() == ALBUM_PUBLIC ? ALBUM_PRIVATE : ALBUM_PUBLIC;
        String[] actions = {
                getString(R.string.myProfileSetAsPicture),
                getString(otherAlbumId == ALBUM_PUBLIC ? R.string.myProfileMoveToPublic : R.string.myProfileMoveToPrivate),
                getString(R.string.myProfileDeleteContent)};
        new AlertDialog.Builder(getActivity(), R.style.StandardAlertDialog)
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which follows the order of the actions array: 0 sets the profile
                        // picture, 1 moves the content, 2 deletes it.
                        switch (which) {
                            case 0:
                                runAction(new Action() {
                                    @Override
                                    public int run() {
                                        // Runs with the picture flag set, so a success also
                                        // refreshes the drawer header.
                                        int errorCode = manager.declareContentToPictureProfile(content);
                                        // The declared picture is put first in the uploaded contents
                                        if (errorCode == 0 && manager.getContentsUploaded() != null && !manager.getContentsUploaded().isEmpty()
                                                && manager.getContentsUploaded().get(0) != null) {
                                            manager.getUser().setContent(manager.getContentsUploaded().get(0));
                                        }
                                        return errorCode;
                                    }
                                }, true);
                                break;
                            case 1:
                                runAction(new Action() {
                                    @Override
                                    public int run() {
                                        // The move and the remove return nothing that is checked;
                                        // each of these actions reports 0 unless the call throws,
                                        // in which case runAction turns it into code 1.
                                        manager.moveContentAlbum(content, otherAlbumId);
                                        return 0;
                                    }
                                }, false);
                                break;
                            case 2:
                                runAction(new Action() {
                                    @Override
                                    public int run() {
                                        manager.removeContentAlbum(content);
                                        return 0;
                                    }
                                }, false);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void savePersonalInformations() {
        int height;
        int weight;
        try {
            // If either field is empty or not a number, both values become -1, which fails the
            // range check below.
            height = Integer.parseInt(editTextHeight.getText().toString().trim());
            weight = Integer.parseInt(editTextWeight.getText().toString().trim());
        } catch (NumberFormatException e) {
            height = -1;
            weight = -1;
        }
        // All four bounds come from Constants and are inclusive; nothing is sent when any value is
        // outside them.
        if (height < Constants.ACCOUNT_HEIGHT_MIN || height > Constants.ACCOUNT_HEIGHT_MAX || weight < Constants.ACCOUNT_WEIGHT_MIN || weight > Constants.ACCOUNT_WEIGHT_MAX) {
            ViewUtils.alert(getString(R.string.myProfileHeightWeightInvalid));
            return;
        }
        // Math.max turns a position of -1 (nothing selected) into index 0 before SPINNER_VALUES
        // maps the position to a value.
        final int serviceType = SPINNER_VALUES[Math.max(0, spinnerServiceType.getSelectedItemPosition())];
        final int lookingSex = SPINNER_VALUES[Math.max(0, spinnerLookingSex.getSelectedItemPosition())];
        final int datingType = SPINNER_VALUES[Math.max(0, spinnerDatingType.getSelectedItemPosition())];
        // Final copies are needed because the anonymous Action reads them.
        final int size = height;
        final int millinery = weight;
        runAction(new Action() {
            @Override
            public int run() {
                // The manager keeps "sex" as the sought sex and "looking" as the dating type
                return manager.updatePersonalInformationsProfile(serviceType, datingType, lookingSex, millinery, size);
            }
        }, false);
    }

    private void pickPicture(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            // Fails, for example, when no activity can handle the intent; the user then sees the
            // unreadable-picture alert.
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ViewUtils.alert(getString(R.string.myProfilePictureUnreadable));
        }
    }

    private Bitmap readBitmap(Uri uri) {
        try {
            // getActivity is known to be non-null here, since onActivityResult returns early when
            // it is null.
            InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return null;
            }
            try {
                // decodeStream returns null for data it cannot decode; the finally block closes
                // the stream whether decoding succeeds or not.
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            // Any failure to open or read the Uri ends in null, which onActivityResult reports as
            // an unreadable picture.
            return null;
        }
    }

    /** A Manager call made on a worker thread, returning its error code */
    private interface Action {
        /**
         * Returns 0 on success; any other value is shown by updateView either as a known upload
         * error or as a generic failure.
         */
        int run();
    }

    /**
     * Runs a Manager call on a worker thread, then shows its result
     *
     * @param action         The call
     * @param isPictureChange True when the profile picture changes: the drawer header is told
     */
    private void runAction(final Action action, final boolean isPictureChange) {
        // Shown before the thread starts; updateView hides it when the result arrives.
        ViewUtils.activeProgressBar(progressBarWait, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int errorCode;
                try {
                    // An exception becomes error code 1, which updateView reports as the generic
                    // HTTP failure.
                    errorCode = action.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = 1;
                }
                Message message = new Message();
                message.arg1 = MSG_TYPE_ACTION_DONE;
                message.arg2 = errorCode;
                // Boxed into obj here and unboxed in updateView; only MSG_TYPE_ACTION_DONE
                // messages carry it.
                message.obj = isPictureChange;
                weakRefHandler.sendMessage(message);
            }
        }).start();
        // Counted on the UI thread as soon as the action starts, without waiting for its result.
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).incrCounterAction();
        }
    }

    private void updateView(Message message) {
        // Hidden before the isAdded check, so it is hidden even for a message that arrives after
        // detaching.
        ViewUtils.activeProgressBar(progressBarWait, false);
        if (!isAdded()) {
            return;
        }
        switch (message.arg1) {
            case MSG_TYPE_USER_LOADED:
                // The note is shown only when arg2 is 1; the user is drawn after that.
                textViewCensored.setVisibility(message.arg2 == 1 ? View.VISIBLE : View.GONE);
                displayUser();
                break;
            case MSG_TYPE_ACTION_DONE:
                switch (message.arg2) {
                    case 0:
                        ViewUtils.alert(getString(R.string.myProfileSaved));
                        // The cast is safe for this message type because runAction always sets
                        // obj; loadUser's messages never reach this branch.
                        if ((Boolean) message.obj && getActivity() != null) {
                            textViewCensored.setVisibility(View.GONE);
                            getActivity().sendBroadcast(new Intent("com.m123.chat.android.library.PictureProfileMenuUpdate"));
                        }
                        break;
                    case Constants.HTTP_RESPONSE_CODE_ERROR_UPLOAD_PICTURE_ALREADY_EXIST:
                        ViewUtils.alert(getString(R.string.myProfilePictureAlreadyExists));
                        break;
                    case Constants.HTTP_RESPONSE_CODE_ERROR_UPLOAD_PICTURE_ALREADY_MODERATION:
                        ViewUtils.alert(getString(R.string.myProfilePictureInModeration));
                        break;
                    case Constants.HTTP_RESPONSE_CODE_ERROR_UPLOAD_PICTURE_MAX_MEDIA:
                        ViewUtils.alert(getString(R.string.myProfileMaxMedia));
                        break;
                    default:
                        ViewUtils.alert(getString(R.string.httpFailure));
                        break;
                }
                // Drawn again after every action, success or failure, from the user object the
                // worker may have changed.
                displayUser();
                break;
            default:
                break;
        }
    }

    /**
     * Same weak-reference pattern as the loading path: messages are dropped once the fragment has
     * been collected.
     */
    private static class WeakRefHandler extends Handler {
        private final WeakReference<MyProfileFragment> weakReference;

        private WeakRefHandler(MyProfileFragment fragment) {
            // The main looper makes updateView run on the UI thread for messages sent from worker
            // threads.
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            MyProfileFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.updateView(message);
            }
        }
    }
}
