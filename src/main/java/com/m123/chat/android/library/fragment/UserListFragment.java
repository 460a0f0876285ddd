/*
 * Shows a paged two-column grid of user profiles: either the online list filtered by gender
 * (resultType 0, with rootFragment 0, 1 and 2 meaning men, everyone and women) or one of three
 * fixed lists chosen by resultType 1 to 3. Loads run on plain background threads that fill the
 * static lists and post a Message to a main-looper handler, which holds the fragment weakly and
 * calls updateView. updateView then rebuilds or extends the shared objects list, inserts native ad
 * placeholders and refreshes the adapter. A scroll listener requests the next page near the end, a
 * swipe resets paging and reloads, and a count thread's messages rewrite the action bar title.
 * Tapping a profile opens ChatPagerFragment with up to 40 Dialogs, starting at that profile.
 */
package com.m123.chat.android.library.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.adapter.UserAdapter;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.CriteriaUser;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.business.thread.ConnectedCountThread;
import com.m123.chat.android.library.listener.ItemClickListener;
import com.m123.chat.android.library.utils.AdvertisingUtils;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.PictureUtils;
import com.m123.chat.android.library.utils.PixelUtil;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UserListFragment extends Fragment {

  /**
   * Codes carried in Message.arg1 and dispatched by updateView; any other arg1 falls to its
   * default branch, which only reacts to the connected-counter notification.
   */
  private static final int MSG_TYPE_TOAST_WITH_END_LOADING = 0;
  private static final int MSG_TYPE_LOAD_GRIDVIEW_USER = 1;
  private static final int MSG_TYPE_END_LOADING = 2;
  private static final int MSG_TYPE_RELOAD_GRIDVIEW_USER = 3;

  private RecyclerView recyclerViewUsers;
  private UserAdapter userAdapter = new UserAdapter();
  private SwipeRefreshLayout swipeRefreshLayoutUsers;
  private Button buttonUsersTop;
  private ProgressBar progressBarUsersWait;
  private ItemClickListener itemClickListener;
  private Manager manager;
  private AppPreferences appPreferences;
  private PictureLoader pictureProfileLoader;

  private WeakRefHandler weakRefHandler;
  private ConnectedCountThread connectedCountThread;

  /**
   * Static, so these lists outlive each fragment instance: a new instance created by the gender
   * menu reads the previous sizes for its title before loading. getUsers replaces a list with the
   * latest page on each successful request.
   */
  private static ArrayList<User> listMan;
  private static ArrayList<User> listWoman;
  /**
   * Mixed list of User, NativeAd and null ad placeholders shown by the adapter. Later pages are
   * appended to this same list object and followed by notifyDataSetChanged, while a swipe rebuild
   * makes a new list and a new adapter.
   */
  private static ArrayList<Object> objects;

  /**
   * Zero-based page sent to manager.getProfiles; the scroll listener increments it, and a swipe
   * resets it to 0. Ads are only inserted while it is 0.
   */
  private int page = 0;
  /**
   * Set by startLoading and by the scroll listener, cleared by stopLoading or when the item count
   * grows; while set, taps, the top button, swipes and new page requests are ignored.
   */
  private Boolean isLoading = false;
  private int tmpFirstItemVisible = 0;
  private int tmpLastPositionVisible = 0;
  /**
   * Furthest last-visible position reached, reported with the users_click event and then reset to
   * 0.
   */
  private int maxLastPositionVisible;
  /**
   * True once the last request returned fewer than 40 profiles for every gender loaded, or always
   * for the fixed lists; it stops further page requests.
   */
  private Boolean isMaxResult = false;
  /**
   * Keeps the end-of-list alert from repeating until the user scrolls back above
   * tmpLastPositionVisible.
   */
  private Boolean isVisibleToastEndList = false;
  private int rootFragment;
  private ReceiverMessage receiverMessage;
  private boolean isReceiverRegistered = false;
  /**
   * Size of objects before the newest page was appended, passed to preLoadProfilePicture as the
   * first index to preload; 0 after a swipe reset.
   */
  private int lastIndexListUser = 0;
  /**
   * 0 selects the paged gender list with the count thread; 1, 2 and 3 select the one-shot lists
   * fetched in the single-argument loadUsers.
   */
  private int resultType;
  private CriteriaUser criteriaUser = null;

  /**
   * Gender-list variant: resultType 0.
   */
  public static UserListFragment newInstance(final int rootFragment) {
    return newInstance(rootFragment, 0);
  }

  /**
   * Arguments are read back in onCreate, so a fragment recreated by the system keeps its mode.
   */
  public static UserListFragment newInstance(final int rootFragment, final int resultType) {
    final UserListFragment fragment = new UserListFragment();
    final Bundle args = new Bundle();
    args.putInt("ROOT_FRAGMENT", rootFragment);
    args.putInt("RESULT_TYPE", resultType);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fetched again in onResume.
    manager = ChatApplication.getInstance().getManager();
    if (getArguments() != null) {
      rootFragment = getArguments().getInt("ROOT_FRAGMENT");
      resultType = getArguments().getInt("RESULT_TYPE");
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user_list, container, false);
    setHasOptionsMenu(true);
    // Order matters here: criteria must exist before loadContents starts a request, and the
    // handler must exist before startThread and loadUsers hand it to other threads.
    initSearchCriteria();
    initComponents(rootView);
    initPictureLoader();
    initItemClickListener();
    initHandler();
    startThread();
    loadContents(true);
    onClickListener();
    return rootView;
  }

  @Override
  public boolean onOptionsItemSelected(final @NonNull MenuItem item) {
    if (progressBarUsersWait.getVisibility() == View.VISIBLE) {
      return false;
    }

    int fragmentSelected = -1;
    int newSex = -1;
    if (item.getItemId() == R.id.action_all) {
      fragmentSelected = 1;
      newSex = -1;
    } else if (item.getItemId() == R.id.action_man) {
      fragmentSelected = 0;
      newSex = 0;
    } else if (item.getItemId() == R.id.action_woman) {
      fragmentSelected = 2;
      newSex = 1;
    }

    // Only a gender item changes the sex; the overflow parent and other items leave it.
    if (fragmentSelected > -1 && connectedCountThread != null) {
      connectedCountThread.setSex(newSex);
    }
    if (fragmentSelected > -1 && getActivity() != null) {
      ((MenuActivity) getActivity()).setSavedSex(newSex);
    }

    if (fragmentSelected > -1) {
      final UserListFragment fragment = newInstance(fragmentSelected);
      if (getActivity() != null) {
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // commit throws IllegalStateException once the activity state is saved; the retry uses
        // commitAllowingStateLoss, whose change can be lost if the activity is restored.
        try {
          fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        } catch (final IllegalStateException e) {
          fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
        }
        if (getActivity() != null) {
          ((MenuActivity) getActivity()).incrCounterAction();
        }
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Runs on every onPrepareOptionsMenu: the overflow and its three gender items show only for
   * resultType 0 when the app is not men-only; otherwise the overflow is disabled.
   */
  private void initMenuOption() {
    if (getActivity() != null) {
      if (!manager.isAppOnlyForMan() && resultType == 0) {
        ((MenuActivity) getActivity()).showHideMenu(R.id.menu_overflow, true);

        final ArrayList<Integer> menuOverflowList = new ArrayList<>();
        menuOverflowList.add(R.id.action_all);
        menuOverflowList.add(R.id.action_man);
        menuOverflowList.add(R.id.action_woman);
        ((MenuActivity) getActivity()).showHideSubMenu(menuOverflowList, true);
        ((MenuActivity) getActivity()).showHideSubMenu(new ArrayList<Integer>(), false);
      } else {
        ((MenuActivity) getActivity()).setEnabledMenu(R.id.menu_overflow, false);
      }
    }
  }

  @Override
  public void onPrepareOptionsMenu(final @NonNull Menu menu) {
    initMenuOption();
    super.onPrepareOptionsMenu(menu);
  }

  /**
   * Only the gender list needs criteria: online users only, first page, gender from the preference
   * string written in onPause. A missing or non-numeric value leaves -1. For resultType 1 to 3
   * criteriaUser stays null; getUsers is only reached for resultType 0.
   */
  private void initSearchCriteria() {
    if (resultType == 0) {
      criteriaUser = new CriteriaUser();
      criteriaUser.setOnlyOnline(true);
      page = 0;
      appPreferences = new AppPreferences(ChatApplication.getContext());
      int savedSex = -1;
      try {
        final String savedSexStr = appPreferences.getStringPrefs("PREFERENCES_CONNECTED_LIST_GENDER");
        if (!TextUtils.isEmpty(savedSexStr)) {
          savedSex = Integer.parseInt(savedSexStr);
        }
      } catch (Exception e) {
        // NOTHING TO DO
      }
      // getUsers overwrites this gender on each request.
      criteriaUser.setGender(savedSex);
    }
  }

  private void initComponents(final ViewGroup view) {
    swipeRefreshLayoutUsers = view.findViewById(R.id.swipeRefreshLayoutUsers);
    buttonUsersTop = view.findViewById(R.id.buttonUsersTop);
    progressBarUsersWait = view.findViewById(R.id.progressBarUsersWait);
    recyclerViewUsers = view.findViewById(R.id.recyclerViewUsers);
    // Hidden until the user scrolls up away from the top.
    buttonUsersTop.setVisibility(View.INVISIBLE);
  }

  private void initPictureLoader() {
    pictureProfileLoader = PictureLoader.getInstance(getActivity());
  }

  private void initItemClickListener() {
    // Maps the tapped adapter position to an index among Dialogs. Every User in objects is looked
    // up with manager.getDialog, and non-User entries (ads and placeholders) before the position
    // are counted. Example: a tap on position 7 with one ad at index 4 gives indexDiff 1 and
    // currentPosition 6.
    itemClickListener = new ItemClickListener() {
      @Override
      public void onClick(final View v, final int position) {
        try {
          // Taps during a load, or beyond the list, do nothing.
          if (!isLoading && objects != null && objects.size() > 0 && position < objects.size()) {
            int indexDiff = 0;
            final ArrayList<Dialog> listDialogs = new ArrayList<>();
            for (int i = 0; i < objects.size(); i++) {
              final Object object = objects.get(i);
              if (object instanceof User) {
                final User profile = (User) object;
                final Dialog dialog = manager.getDialog(profile);
                if (dialog != null) {
                  listDialogs.add(dialog);
                }
              } else {
                if (position > i) {
                  indexDiff++;
                }
              }
            }

            int currentPosition = position;
            if (indexDiff > 0) {
              currentPosition = position - indexDiff;
            }

            if (isAdded()) {
              ArrayList<Dialog> listDialogByPage = new ArrayList<>();
              // Above 40 Dialogs, only a window of up to 40 is passed, starting at the tapped one,
              // and the start index becomes 0. Example: 100 Dialogs tapped at 55 gives subList(55,
              // 95); 70 Dialogs tapped at 50 gives subList(50, 70).
              if (listDialogs.size() > 40) {
                final int currentPage = currentPosition / 40;
                if (listDialogs.size() < ((currentPage + 1) * 40)) {
                  listDialogByPage.addAll(listDialogs.subList(currentPosition, listDialogs.size()));
                } else {
                  listDialogByPage.addAll(listDialogs.subList(currentPosition, Math.min(currentPosition + 40, listDialogs.size())));
                }
                currentPosition = 0;
              } else {
                listDialogByPage = new ArrayList<>(listDialogs);
              }

              // The count thread stops while the pager is shown; onResume calls startThread again.
              stopThread();
              if (getActivity() != null) {
                AnalyticsUtils.trackUsersEvent(((MenuActivity) getActivity()).getFirebaseAnalytics(), "users_click", maxLastPositionVisible);
              }
              maxLastPositionVisible = 0;
              final ChatPagerFragment fragment = ChatPagerFragment.newInstance(listDialogByPage, currentPosition, rootFragment, "PROFILE");
              if (getActivity() != null) {
                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                try {
                  // Hiding this fragment and adding the pager to the back stack lets Back return
                  // to the list with its scroll position and objects intact. The fallback adds
                  // without hiding.
                  fragmentManager.beginTransaction()
                      .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                      .hide(UserListFragment.this)
                      .add(R.id.content_frame, fragment)
                      .addToBackStack(null)
                      .commit();
                } catch (final IllegalStateException e) {
                  fragmentManager.beginTransaction()
                      .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                      .add(R.id.content_frame, fragment)
                      .addToBackStack(null)
                      .commitAllowingStateLoss();
                }
              }
            }
          }
        } catch (Exception e) {
          // NOTHING TODO
        }
      }
    };
  }

  /**
   * Reuses an existing handler by pointing it at this instance, so messages already queued still
   * reach a live fragment.
   */
  private void initHandler() {
    if (weakRefHandler == null) {
      weakRefHandler = new WeakRefHandler(this);
    } else {
      weakRefHandler.setTarget(this);
    }
  }

  /**
   * Starts only for the gender list, only if no thread runs, and only while a UserListFragment is
   * in content_frame. The thread gets the handler and the activity's saved sex; counter messages
   * reach updateView through that handler.
   */
  private void startThread() {
    if (resultType == 0 && connectedCountThread == null) {
      if (getActivity() != null && getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UserListFragment) {
        connectedCountThread = new ConnectedCountThread(weakRefHandler, ((MenuActivity) getActivity()).getSavedSex());
        connectedCountThread.start();
      }
    }
  }

  /**
   * Nulling the field lets the next startThread create a new thread.
   */
  private void stopThread() {
    if (connectedCountThread != null) {
      connectedCountThread.shutdown();
      connectedCountThread = null;
    }
  }

  /**
   * Sets the title and, for the gender list, the sex shared with the count thread and activity.
   * With loadMenu true it also clears isMaxResult and starts the first load; onResume passes false
   * to restore only the title and sex. rootFragment 1 leaves savedSex at -1, which loads both
   * genders.
   */
  private void loadContents(final boolean loadMenu) {
    int savedSex = -1;
    if (loadMenu) {
      isMaxResult = false;
    }

    String actionBarTitle = null;
    if (resultType == 0) {
      switch (rootFragment) {
        case 0:
          // Plural title only when the static men list from an earlier load holds more than one
          // profile.
          actionBarTitle = getString((listMan != null && listMan.size() > 1) ? R.string.usersFragmentTitleMan : R.string.usersFragmentTitleManSingular);
          savedSex = 0;
          break;
        case 1:
          actionBarTitle = getString(R.string.usersFragmentTitleConnected);
          break;
        case 2:
          actionBarTitle = getString((listWoman != null && listWoman.size() > 1) ? R.string.usersFragmentTitleWoman : R.string.usersFragmentTitleWomanSingular);
          savedSex = 1;
          break;
        default:
          actionBarTitle = getString(R.string.usersFragmentTitleConnected);
          break;
      }

      if (connectedCountThread != null) {
        connectedCountThread.setSex(savedSex);
      }
      if (getActivity() != null) {
        ((MenuActivity) getActivity()).setSavedSex(savedSex);
      }
    } else {
      switch (resultType) {
        case 1:
          actionBarTitle = getString(R.string.usersFragmentTitleLrw);
          break;
        case 2:
          actionBarTitle = getString(R.string.usersFragmentTitleLrm);
          break;
        case 3:
          actionBarTitle = getString(R.string.usersFragmentTitleNewFol);
          break;
        default:
          // NOTHING TODO
          break;
      }
    }

    if (getActivity() != null && !TextUtils.isEmpty(actionBarTitle)) {
      getActivity().setTitle(Html.fromHtml(actionBarTitle));
    }
    if (loadMenu) {
      if (resultType == 0) {
        // isAddItem false makes the result rebuild the grid.
        loadUsers(false, savedSex);
      } else {
        loadUsers(false);
      }
    }
  }

  /**
   * One-shot load for resultType 1 to 3: type 1 calls getLastRegisteredProfiles(1), type 2 calls
   * it with 0, type 3 loads followers. There is no paging. An empty result posts a Message with
   * arg1 0 (MSG_TYPE_TOAST_WITH_END_LOADING) and no obj, which updateView turns into stopLoading
   * with no alert.
   */
  private void loadUsers(final Boolean isAddItem) {
    startLoading();
    new Thread(new Runnable() {
      @Override
      public void run() {
        ArrayList<User> userList = null;
        try {
          switch (resultType) {
            case 1:
            case 2:
              userList = manager.getLastRegisteredProfiles(resultType == 1 ? 1 : 0);
              break;
            case 3:
              userList = manager.getWomanFollowers();
              break;
            default:
              // NOTHING TO DO
              break;
          }

          // No paging for these lists, so the scroll listener only shows the end-of-list alert.
          isMaxResult = true;
          final Message message = new Message();
          if (!userList.isEmpty()) {
            message.arg1 = !isAddItem ? MSG_TYPE_LOAD_GRIDVIEW_USER : MSG_TYPE_RELOAD_GRIDVIEW_USER;
            message.obj = userList;
          }
          if (weakRefHandler != null) {
            weakRefHandler.sendMessage(message);
          }
        } catch (final Exception e) {
          e.printStackTrace();
          final Message message = new Message();
          message.arg1 = MSG_TYPE_END_LOADING;
          if (weakRefHandler != null) {
            weakRefHandler.sendMessage(message);
          }
        }
      }
    }).start();
  }

  /**
   * Paged load for the gender list. With savedSex -1, men are fetched first, then women at the
   * same page; a men error posts its message and stops. isMaxResult stays false while any loaded
   * gender returned 40: for example, 40 men and 12 women keeps paging.
   */
  private void loadUsers(final Boolean isAddItem, final int savedSex) {
    startLoading();
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String errorMsg;
          if (savedSex == -1) {
            // Both genders: men first, then women if no error occurred
            errorMsg = getUsers(0);
            if (errorMsg.length() > 0) {
              final Message errorMessage = new Message();
              errorMessage.arg1 = MSG_TYPE_TOAST_WITH_END_LOADING;
              errorMessage.obj = errorMsg;
              if (weakRefHandler != null) {
                weakRefHandler.sendMessage(errorMessage);
              }
              return;
            } else {
              errorMsg = getUsers(1);
              isMaxResult = (listWoman == null || listWoman.size() < 40) && (listMan == null || listMan.size() < 40);
            }
          } else {
            errorMsg = getUsers(savedSex);
            if (savedSex == 1) {
              isMaxResult = listWoman == null || listWoman.size() < 40;
            } else {
              isMaxResult = listMan == null || listMan.size() < 40;
            }
          }

          final Message message = new Message();
          // An empty message also follows a session reconnect, where getUsers left the static
          // lists unchanged, so the previous page is shown again.
          if (errorMsg.length() > 0) {
            message.arg1 = MSG_TYPE_TOAST_WITH_END_LOADING;
            message.obj = errorMsg;
          } else {
            // true appends the page to objects; false rebuilds the grid.
            message.arg1 = isAddItem ? MSG_TYPE_RELOAD_GRIDVIEW_USER : MSG_TYPE_LOAD_GRIDVIEW_USER;
          }

          if (weakRefHandler != null) {
            weakRefHandler.sendMessage(message);
          }
        } catch (final Exception e) {
          e.printStackTrace();
          final Message message = new Message();
          message.arg1 = MSG_TYPE_END_LOADING;
          if (weakRefHandler != null) {
            weakRefHandler.sendMessage(message);
          }
        }
      }
    }).start();
  }

  /**
   * Pairs with stopLoading, which every grid path and every error message reach through
   * updateView.
   */
  private void startLoading() {
    isLoading = true;
    ViewUtils.activeProgressBar(progressBarUsersWait, true);
  }

  private void stopLoading() {
    isLoading = false;
    ViewUtils.activeProgressBar(progressBarUsersWait, false);
  }

  /**
   * Runs on the loader thread. It sets the gender in the shared criteria and requests the page.
   * Status 0 copies the manager's result into the static list for gender 0 or 1; other gender
   * values store nothing. Returns an empty string on success or after a reconnect, and the
   * localized failure text otherwise.
   */
  private String getUsers(final int savedSex) {
    criteriaUser.setGender(savedSex);
    final int userResultStatus = manager.getProfiles(page, criteriaUser);
    switch (userResultStatus) {
      case 0:
        ArrayList<User> userList = new ArrayList<>();
        if (manager.getProfilesByCriteria() != null && manager.getProfilesByCriteria().size() > 0) {
          // A null or empty result still replaces the list with an empty one.
          userList = new ArrayList<>(manager.getProfilesByCriteria());
        }
        if (savedSex == 0) {
          listMan = new ArrayList<>(userList);
        } else if (savedSex == 1) {
          listWoman = new ArrayList<>(userList);
        }
        return "";
      case Constants.HTTP_RESPONSE_CODE_ERROR_SESSION_INVALID:
      case Constants.HTTP_RESPONSE_CODE_ERROR_USER_NOT_CONNECTED:
        manager.reconnectUser(getActivity(), pictureProfileLoader);
        return "";
      default:
        return getString(R.string.httpFailure);
    }
  }

  /**
   * Grid update for the fixed lists. isSwipeRefresh true (first load) replaces objects and the
   * adapter, installs a two-column grid and scrolls to the top; false appends and notifies. An
   * empty userList clears objects in both cases.
   */
  private void loadGridView(final ArrayList<User> userList, final boolean isSwipeRefresh) {
    if (!isSwipeRefresh) {
      lastIndexListUser = (objects != null) ? objects.size() : 0;
    }
    if (userList.size() == 0) {
      objects = new ArrayList<>();
    } else {
      if (objects == null || isSwipeRefresh) {
        objects = new ArrayList<>();
      }
      objects.addAll(objects.size(), userList);
    }
    PictureUtils.preLoadProfilePicture(pictureProfileLoader, objects, PixelUtil.dpToPx(Constants.REQUIRED_SIZE_PROFILE_THUMB_DP), lastIndexListUser);

    if (getActivity() != null && isAdded()) {
      if (isSwipeRefresh) {
        // Without an attached activity the adapter is left as it was, starting from the field
        // initializer.
        userAdapter = new UserAdapter(objects, getActivity(), manager, pictureProfileLoader, itemClickListener);
      } else {
        userAdapter.notifyDataSetChanged();
      }
    }
    if (isSwipeRefresh && recyclerViewUsers != null) {
      final GridLayoutManager glm = new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false);
      glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(final int position) {
          // No ads in these lists, so every cell takes one of the two columns.
          return 1;
        }
      });
      recyclerViewUsers.setLayoutManager(glm);

      // Scrolling to 0 before setAdapter starts the rebuilt list at the top.
      if (recyclerViewUsers.getLayoutManager() != null) {
        recyclerViewUsers.getLayoutManager().scrollToPosition(0);
      }
      recyclerViewUsers.setAdapter(userAdapter);
    }
    stopLoading();
  }

  /**
   * Grid update for the gender list: merges the static lists chosen by rootFragment into objects,
   * inserts ad placeholders, preloads pictures from lastIndexListUser, then replaces or notifies
   * the adapter as in loadGridView.
   */
  private void loadGridViewUsers(final boolean isSwipeRefresh) {
    if (!isSwipeRefresh) {
      lastIndexListUser = (objects != null) ? objects.size() : 0;
    }
    switch (rootFragment) {
      case 0:
        loadGridViewByGender(0, isSwipeRefresh);
        break;
      case 2:
        loadGridViewByGender(1, isSwipeRefresh);
        break;
      case 1:
        loadGridViewByGender(-1, isSwipeRefresh);
        break;
      default:
        // NOTHING TODO
        break;
    }

    // Ads go in after merging, so their indices line up with the fixed ad positions in the span
    // lookup.
    addNativeAds();
    PictureUtils.preLoadProfilePicture(pictureProfileLoader, objects, PixelUtil.dpToPx(Constants.REQUIRED_SIZE_PROFILE_THUMB_DP), lastIndexListUser);

    if (getActivity() != null && isAdded()) {
      if (isSwipeRefresh) {
        userAdapter = new UserAdapter(objects, getActivity(), manager, pictureProfileLoader, itemClickListener);
      } else {
        userAdapter.notifyDataSetChanged();
      }
    }
    if (isSwipeRefresh && recyclerViewUsers != null) {
      final GridLayoutManager glm = new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false);
      glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(final int position) {
          // The span lookup checks only the index, not the item: while ads are visible, the three
          // fixed ad positions span both columns.
          if (AdvertisingUtils.isAdVisible(manager) && (position == Constants.NATIVE_ITEM_FIRST_POSITION_USERS || position == Constants.NATIVE_ITEM_SECOND_POSITION_USERS || position == Constants.NATIVE_ITEM_THIRD_POSITION_USERS)) {
            return 2;
          }
          return 1;
        }
      });
      recyclerViewUsers.setLayoutManager(glm);

      if (recyclerViewUsers.getLayoutManager() != null) {
        recyclerViewUsers.getLayoutManager().scrollToPosition(0);
      }
      recyclerViewUsers.setAdapter(userAdapter);
    }
    stopLoading();
  }

  /**
   * Fills objects from the static lists, which hold only the latest page, so an append adds just
   * that page.
   */
  private void loadGridViewByGender(final int savedSex, final boolean isSwipe) {

    ArrayList<User> userList = new ArrayList<>();

    if (savedSex == 0) {
      if (listMan != null && listMan.size() > 0) {
        userList = new ArrayList<>(listMan);
      }
    } else if (savedSex == 1) {
      if (listWoman != null && listWoman.size() > 0) {
        userList = new ArrayList<>(listWoman);
      }
    } else {
      // Interleaves one man then one woman per index, until both lists are used up. With 3 men and
      // 5 women this gives M0 W0 M1 W1 M2 W2 W3 W4. With no men, all women are added.
      if (listMan != null && listMan.size() > 0) {
        for (int i = 0; i < Math.max(listMan.size(), listWoman != null ? listWoman.size() : 0); i++) {
          if (i < listMan.size()) {
            userList.add(listMan.get(i));
          }
          if (listWoman != null && listWoman.size() > 0) {
            if (i < listWoman.size()) {
              userList.add(listWoman.get(i));
            }
          }
        }
      } else {
        if (listWoman != null && listWoman.size() > 0) {
          userList.addAll(listWoman);
        }
      }
    }

    // Unlike loadGridView, an empty page on an append keeps the current objects; only an empty
    // swipe rebuild clears them.
    if (userList.size() == 0 && isSwipe) {
      objects = new ArrayList<>();
    } else {
      if (objects == null || isSwipe) {
        objects = new ArrayList<>();
      }
      objects.addAll(objects.size(), userList);
    }
  }

  /**
   * Only on page 0 with ads visible. A list no longer than the first ad position gets one
   * placeholder, and only if it is empty or exactly that long, appended at its end. Longer lists
   * get the first slot, then the second and third if the size, which already counts earlier
   * placeholders, reaches them.
   */
  private void addNativeAds() {
    if (AdvertisingUtils.isAdVisible(manager) && page == 0) {
      if (objects.size() <= Constants.NATIVE_ITEM_FIRST_POSITION_USERS) {
        if (objects.size() == 0 || objects.size() == Constants.NATIVE_ITEM_FIRST_POSITION_USERS) {
          addNative(objects.size());
        }
      } else {
        addNative(Constants.NATIVE_ITEM_FIRST_POSITION_USERS);

        if (objects.size() >= Constants.NATIVE_ITEM_SECOND_POSITION_USERS) {
          addNative(Constants.NATIVE_ITEM_SECOND_POSITION_USERS);
        }

        if (objects.size() >= Constants.NATIVE_ITEM_THIRD_POSITION_USERS) {
          addNative(Constants.NATIVE_ITEM_THIRD_POSITION_USERS);
        }
      }
    }
  }

  /**
   * Inside the list, the ad slot is used only if it still holds a User, so a slot that already has
   * an ad or placeholder is left alone. Past the end, the placeholder is appended.
   */
  private void addNative(final int position) {
    if (objects.size() > position) {
      final Object obj = objects.get(position);
      if (obj instanceof User) {
        loadNativeAds(position);
      }
    } else {
      loadNativeAds(objects.size());
    }
  }

  /**
   * Inserts a null placeholder at position, then requests an ad whose unit id depends on that
   * position. The loaded callback fills the slot only if it still holds that null. A failure is
   * only logged, so the placeholder stays null. Without an activity, nothing is inserted.
   */
  private void loadNativeAds(final int position) {
    if(getActivity() != null) {
      final String adUnitId = AdvertisingUtils.getNativeAdUnitId(1, position);
      final AdLoader.Builder builder = new AdLoader.Builder(getActivity(), adUnitId);

      builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
        @Override
        public void onNativeAdLoaded(final NativeAd nativeAd) {
          // The list may have been rebuilt while the ad loaded; only a slot that still holds a
          // placeholder takes the ad.
          if (objects != null && position < objects.size() && objects.get(position) == null) {
            objects.set(position, nativeAd);
            // Drops the current child views and requests a redraw; no adapter notification is made
            // for the new ad.
            recyclerViewUsers.invalidate();
            recyclerViewUsers.removeAllViews();
          }
        }
      });

      final VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
      final NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

      builder.withNativeAdOptions(adOptions);

      final AdLoader adLoader = builder.withAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
          Log.e("UserListFragment", "Admob Native onAdFailedToLoad: '" + loadAdError.getDomain() + "', '" + loadAdError.getCode() + "', '" + loadAdError.getMessage() + "', '" + loadAdError.getCause() + "'");
        }
      }).build();

      // Inserted before loadAd so the callback finds the null it expects.
      objects.add(position, null);
      adLoader.loadAd(AdvertisingUtils.getAdmobRequest(manager, 3));
    }
  }

  /**
   * Runs on the main thread via WeakRefHandler, so the view and list changes here happen on the UI
   * thread.
   */
  private void updateView(final Message message) {
    if (message != null) {
      switch (message.arg1) {
        case MSG_TYPE_TOAST_WITH_END_LOADING:
          final String errorMsg = (String) message.obj;
          if (!TextUtils.isEmpty(errorMsg)) {
            // A null obj, as posted for an empty fixed list, shows nothing.
            ViewUtils.alert(errorMsg.toString());
          }
          stopLoading();
          break;
        case MSG_TYPE_LOAD_GRIDVIEW_USER:
          if (resultType != 0) {
            loadGridView((ArrayList<User>) message.obj, true);
          } else {
            loadGridViewUsers(true);
          }
          break;
        case MSG_TYPE_RELOAD_GRIDVIEW_USER:
          if (resultType != 0) {
            loadGridView((ArrayList<User>) message.obj, false);
          } else {
            loadGridViewUsers(false);
          }
          break;
        case MSG_TYPE_END_LOADING:
          stopLoading();
          break;
        default:
          // Counter messages change the title only while a UserListFragment is in content_frame,
          // so a count arriving behind the chat pager leaves its title alone.
          if (message.arg1 == Constants.NOTIFICATION_USERS_CONNECTED_COUNTER && getActivity() != null && getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UserListFragment) {
            refreshTitle((Integer) message.obj);
          }
          break;
      }
    }
  }

  /**
   * Wires infinite scrolling, the top button and swipe-to-refresh.
   */
  private void onClickListener() {
    recyclerViewUsers.addOnScrollListener(new RecyclerView.OnScrollListener() {
      // Item count when the last page was requested. A later count above it means the page
      // arrived.
      private int mPreviousTotal = 0;

      @Override
      public void onScrolled(@NonNull final RecyclerView recyclerView, final int dx, final int dy) {
        super.onScrolled(recyclerView, dx, dy);

        final int visibleItemCount = recyclerView.getChildCount();

        int totalItemCount = 0;
        if (recyclerView.getLayoutManager() != null) {
          totalItemCount = recyclerView.getLayoutManager().getItemCount();
        }

        int firstVisibleItemPosition = 0;
        if (recyclerView.getLayoutManager() != null) {
          // Both grids set here are GridLayoutManagers, which extend LinearLayoutManager, so this
          // cast holds.
          firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }

        // Clears isLoading as soon as the list grows, even before stopLoading runs.
        if (isLoading && totalItemCount > mPreviousTotal) {
          isLoading = false;
          mPreviousTotal = totalItemCount;
        }

        // Scrolling down, or reaching the top, hides the button and preloads pictures downward.
        // Scrolling up away from the top shows it and preloads upward.
        if (firstVisibleItemPosition > tmpFirstItemVisible || firstVisibleItemPosition == 0) {
          buttonUsersTop.setVisibility(View.INVISIBLE);
          PictureUtils.preLoadProfilePicture(pictureProfileLoader, objects, PixelUtil.dpToPx(Constants.REQUIRED_SIZE_PROFILE_THUMB_DP), firstVisibleItemPosition, "DOWN");
        }

        if (firstVisibleItemPosition < tmpFirstItemVisible && firstVisibleItemPosition > 0) {
          // Once the user scrolls back above where the end alert appeared, the alert may show
          // again.
          if (tmpLastPositionVisible > ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition()) {
            isVisibleToastEndList = false;
          }
          buttonUsersTop.setVisibility(View.VISIBLE);
          PictureUtils.preLoadProfilePicture(pictureProfileLoader, objects, PixelUtil.dpToPx(Constants.REQUIRED_SIZE_PROFILE_THUMB_DP), firstVisibleItemPosition, "UP");
        }
        tmpFirstItemVisible = firstVisibleItemPosition;

        // Triggers within five items of the end. Example: 40 items, 6 visible, first visible 29:
        // 40 - 6 = 34 <= 34, so the next page loads.
        if (!isLoading && (totalItemCount - visibleItemCount <= (firstVisibleItemPosition + 5))) {
          if (!isMaxResult && resultType == 0) {
            // Incremented before the request; the loader thread reads page through getUsers.
            page++;
            switch (rootFragment) {
              case 0:
                loadUsers(true, 0);
                break;
              case 2:
                loadUsers(true, 1);
                break;
              case 1:
                loadUsers(true, -1);
                break;
              default:
                // Unknown rootFragment values rebuild rather than append.
                loadUsers(false, -1);
                break;
            }
            isLoading = true;
            // Counted from here, so that a scroll leaves isLoading set until this page grows the list.
            mPreviousTotal = totalItemCount;
          } else {
            final int currentLastItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            // Alerts once when the last visible item is the final item and the list holds more
            // than 40 items.
            if ((currentLastItem == totalItemCount || currentLastItem + 1 == totalItemCount) && !isVisibleToastEndList && totalItemCount > 40) {
              isVisibleToastEndList = true;
              tmpLastPositionVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
              ViewUtils.alert(ChatApplication.getInstance().getString(R.string.endList));
            }
          }
        }

        // Tracked on every scroll for the users_click analytics event.
        final int currentLastItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (currentLastItem > maxLastPositionVisible) {
          maxLastPositionVisible = currentLastItem;
        }
      }

      @Override
      public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {
        // A drag counts as a user action for the activity counter.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
          if (getActivity() != null) {
            ((MenuActivity) getActivity()).incrCounterAction();
          }
        }
      }
    });

    swipeRefreshLayoutUsers.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            if (resultType == 0 && isLoading) {
              // A load still running shares the criteria and the lists; the swipe waits for it.
              swipeRefreshLayoutUsers.setRefreshing(false);
            } else if (resultType == 0) {
              // Full reset: objects set to null makes the next load rebuild. The count thread
              // restarts, and loadContents(true) clears isMaxResult and fetches page 0 with
              // isAddItem false.
              page = 0;
              isMaxResult = false;
              objects = null;
              lastIndexListUser = 0;
              swipeRefreshLayoutUsers.setRefreshing(false);
              stopThread();
              startThread();
              loadContents(true);
              if (getActivity() != null) {
                ((MenuActivity) getActivity()).incrCounterAction();
              }
            } else {
              // The fixed lists cannot refresh, so the swipe disables itself after its first use.
              swipeRefreshLayoutUsers.setRefreshing(false);
              swipeRefreshLayoutUsers.setEnabled(false);
            }
          }
        }
    );

    buttonUsersTop.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // Ignored while a load runs.
        if (!isLoading && recyclerViewUsers.getLayoutManager() != null) {
          recyclerViewUsers.getLayoutManager().scrollToPosition(0);
        }
      }
    });
  }

  @Override
  public void onResume() {
    // Refreshes the manager, restarts the count thread stopped in onPause, restores the title and
    // sex without reloading, and registers the broadcast receiver.
    super.onResume();
    if (getActivity() != null) {
      AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), "Users", getClass().getSimpleName());
    }
    manager = ChatApplication.getInstance().getManager();
    startThread();
    if (getActivity() != null) {
      ((MenuActivity) getActivity()).isRatingDialogReady();
      ((MenuActivity) getActivity()).manageBannerAdVisibility();
      ((MenuActivity) getActivity()).displayInterstitial();
      if (rootFragment >= 0) {
        loadContents(false);
      }
    }
    registerReceiver();
  }

  @Override
  public void onPause() {
    super.onPause();
    stopThread();
    if (resultType == 0 && getActivity() != null) {
      // appPreferences is only set for resultType 0, matching this condition.
      appPreferences.setStringPrefs("PREFERENCES_CONNECTED_LIST_GENDER", Integer.toString(((MenuActivity) getActivity()).getSavedSex()));
    }
    unregisterReceiver();
  }

  /**
   * One receiver is registered under two filters; the flag stops repeated onResume calls from
   * registering it again.
   */
  private void registerReceiver() {
    if (getActivity() != null && !isReceiverRegistered) {
      receiverMessage = new ReceiverMessage();
      getActivity().registerReceiver(receiverMessage, new IntentFilter("com.m123.chat.android.library.AddContactEvent"));
      getActivity().registerReceiver(receiverMessage, new IntentFilter("com.m123.chat.android.library.RemoveContactEvent"));
      isReceiverRegistered = true;
    }
  }

  /**
   * A single unregisterReceiver call removes the receiver for both filters. If it throws, the
   * error is printed and the flag stays true.
   */
  public void unregisterReceiver() {
    if (isReceiverRegistered && receiverMessage != null && getActivity() != null) {
      try {
        getActivity().unregisterReceiver(receiverMessage);
        isReceiverRegistered = false;
      } catch (final IllegalArgumentException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Any count up to 1 displays as 0 with a singular title chosen by the saved sex. Larger counts
   * split off the last three digits with a space after an extra <b>: 12345 becomes "<b>12 345",
   * and 1234567 becomes "<b>1234 567". The whole title is wrapped in bold.
   */
  private void refreshTitle(final int count) {
    try {
      String title;
      if (count <= 1) {
        title = "0 " + getString(R.string.usersFragmentTitleConnected);
        if (getActivity() != null) {
          switch (((MenuActivity) getActivity()).getSavedSex()) {
            case 0:
              title = "0 " + getString(R.string.usersFragmentTitleManSingular);
              break;
            case 1:
              title = "0 " + getString(R.string.usersFragmentTitleWomanSingular);
              break;
            default:
              // NOTHING TODO
              break;
          }
        }
      } else {
        String number = Integer.toString(count);
        if (number.length() >= 4) {
          number = "<b>" + number.substring(0, number.length() - 3) + " " + number.substring(number.length() - 3);
        }
        title = number + " " + getString(R.string.usersFragmentTitleConnected);
        if (getActivity() != null) {
          switch (((MenuActivity) getActivity()).getSavedSex()) {
            case 0:
              title = number + " " + getString(R.string.usersFragmentTitleMan);
              break;
            case 1:
              title = number + " " + getString(R.string.usersFragmentTitleWoman);
              break;
            default:
              title = number + " " + getString(R.string.usersFragmentTitleConnected);
              break;
          }
        }
      }

      if (getActivity() != null) {
        getActivity().setTitle(Html.fromHtml("<b>" + title + "</b>"));
      }
    } catch (Exception e) {
      // NOTHING TODO
    }
  }

  /**
   * Handles add and remove contact broadcasts with CONTACT_TYPE 0; a missing extra also reads as
   * 0, since Bundle.getInt defaults to it. If the named user is in objects, the whole adapter is
   * notified once.
   */
  public class ReceiverMessage extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      if (intent != null && intent.getAction() != null) {
        if (intent.getAction().equals("com.m123.chat.android.library.AddContactEvent") || intent.getAction().equals("com.m123.chat.android.library.RemoveContactEvent")) {
          if (intent.getExtras() != null && intent.getExtras().getInt("CONTACT_TYPE") == 0) {
            final String persistentId = intent.getExtras().getString("USER_PERSISTENT_ID");
            if (objects != null && objects.size() > 0) {
              for (final Object object : objects) {
                if (object instanceof User) {
                  final User profile = (User) object;
                  if (!TextUtils.isEmpty(profile.getPersistentId()) && profile.getPersistentId().equals(persistentId)) {
                    userAdapter.notifyDataSetChanged();
                    break;
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Bound to the main looper so background loaders and the count thread can post results. The weak
   * reference lets the fragment be collected, after which messages are dropped.
   */
  private static class WeakRefHandler extends Handler {
    private WeakReference<UserListFragment> weakReference;

    private WeakRefHandler(final UserListFragment ref) {
      super(Looper.getMainLooper());
      weakReference = new WeakReference<>(ref);
    }

    /**
     * Points the same handler at a new instance.
     */
    private void setTarget(final UserListFragment target) {
      weakReference.clear();
      weakReference = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(final Message msg) {
      final UserListFragment ref = weakReference.get();
      if (ref != null) {
        ref.updateView(msg);
      }
    }
  }
}
