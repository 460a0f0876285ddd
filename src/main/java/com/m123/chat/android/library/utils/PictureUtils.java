package com.m123.chat.android.library.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.view.PictureLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture helpers built on the PictureLoader. A picture is cached under its sized URL, built like
 * UserUtils.updateProfilePictureImageView does: the external URL followed by "&w=" (width + 40) and
 * "&h=" height. So a content loaded at a size is found again, or removed, with the same size.
 */
public class PictureUtils {

    /**
     * Number of list entries whose profile pictures are loaded ahead of a scroll.
     */
    private static final int PRELOAD_WINDOW = 10;

    /**
     * @return the sized URL of the content, or null when it has no external URL. A width of 0 or
     * less leaves the width out.
     */
    private static String getContentUrl(Content content, int widthPx, int heightPx) {
        if (content == null || TextUtils.isEmpty(content.getExternalUrl())) {
            return null;
        }
        String url = content.getExternalUrl();
        if (widthPx > 0) {
            url = url.concat("&w=" + (widthPx + 40));
        }
        return url.concat("&h=" + heightPx);
    }

    /**
     * Removes the contents, loaded at this size, from the loader's memory caches.
     */
    public static void removeContents(PictureLoader pictureLoader, List<Content> contents, int widthPx, int heightPx) {
        if (pictureLoader == null || contents == null) {
            return;
        }
        for (Content content : contents) {
            String url = getContentUrl(content, widthPx, heightPx);
            if (url != null) {
                pictureLoader.removeImage(url);
            }
        }
    }

    /**
     * Shows the content's picture in the target view, as an album picture of the loader. The
     * target's tag becomes the sized URL (a String), which the loader checks before it sets the
     * picture.
     *
     * @param placeholderResId drawable shown while loading, null to keep the current picture
     */
    public static void displayContent(PictureLoader pictureLoader, Content content, int widthPx, int heightPx, ImageView target, Integer placeholderResId) {
        String url = getContentUrl(content, widthPx, heightPx);
        if (url != null) {
            target.setTag(url);
            pictureLoader.displayAlbumImage(url, target, Math.max(widthPx, heightPx), placeholderResId != null ? placeholderResId : -1);
        }
    }

    /**
     * Loads ahead the profile pictures of every entry of the list. Entries are Dialog (its other
     * user), User, ads or null; only the users are loaded.
     */
    public static void preLoadProfilePicture(PictureLoader pictureLoader, ArrayList<Object> items, int sizePx) {
        preLoadProfilePicture(pictureLoader, items, sizePx, 0);
    }

    /**
     * Loads ahead the profile pictures of the entries from fromIndex to the end.
     */
    public static void preLoadProfilePicture(PictureLoader pictureLoader, ArrayList<Object> items, int sizePx, int fromIndex) {
        if (items == null) {
            return;
        }
        preLoad(pictureLoader, items, sizePx, fromIndex, items.size());
    }

    /**
     * Loads ahead the profile pictures of the entries about to appear while scrolling: the
     * PRELOAD_WINDOW entries above the first visible one for "UP", the ones from the first visible
     * one downwards for "DOWN".
     */
    public static void preLoadProfilePicture(PictureLoader pictureLoader, ArrayList<Object> items, int sizePx, int firstVisiblePosition, String direction) {
        if (items == null) {
            return;
        }
        if ("UP".equals(direction)) {
            preLoad(pictureLoader, items, sizePx, firstVisiblePosition - PRELOAD_WINDOW, firstVisiblePosition);
        } else {
            preLoad(pictureLoader, items, sizePx, firstVisiblePosition, firstVisiblePosition + 2 * PRELOAD_WINDOW);
        }
    }

    /**
     * Entries from (inclusive) to (exclusive), clipped to the list.
     */
    private static void preLoad(PictureLoader pictureLoader, ArrayList<Object> items, int sizePx, int from, int to) {
        if (pictureLoader == null) {
            return;
        }
        // A copy: the lists are edited on the main thread while callbacks keep coming.
        ArrayList<Object> entries = new ArrayList<>(items);
        for (int i = Math.max(0, from); i < Math.min(entries.size(), to); i++) {
            Object entry = entries.get(i);
            User user = null;
            if (entry instanceof Dialog) {
                user = ((Dialog) entry).getOtherUser();
            } else if (entry instanceof User) {
                user = (User) entry;
            }
            if (user != null) {
                String url = getContentUrl(user.getContent(), sizePx, sizePx);
                if (url != null) {
                    pictureLoader.preloadImage(url, sizePx);
                }
            }
        }
    }
}
