/*
 * Fills a RecyclerView grid from a shared list of mixed entries. Each User entry gets a cell with
 * photo, status icon, nickname, gender and age text and a buddy mark. Any other entry, null
 * included, gets a native ad cell filled by AdvertisingUtils. getItemViewType picks the cell kind
 * for each position, onCreateViewHolder inflates that cell and wires the click for user cells, and
 * onBindViewHolder fills it from the entry at the same position. The list is held by reference, so
 * whoever edits it must then call a RecyclerView notify method.
 */
package com.m123.chat.android.library.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.listener.ItemClickListener;
import com.m123.chat.android.library.utils.AdvertisingUtils;
import com.m123.chat.android.library.utils.PixelUtil;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Cells of the users grid. The list given is kept and read at each redraw, so the entries the
 * fragment appends show after notifyDataSetChanged. Entries are User, or a native ad or null (an
 * ad still loading), which get an ad cell.
 */
public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only User entries count as users; every other value, null included, maps to the ad type.
     */
    private static final int VIEW_TYPE_USER = 0;
    private static final int VIEW_TYPE_AD = 1;

    private final ArrayList<Object> items;
    private final Manager manager;
    private final PictureLoader pictureLoader;
    private final ItemClickListener itemClickListener;

    /**
     * An adapter without entries.
     */
    public UserAdapter() {
        // With the empty list nothing is bound; the null listener and manager pass the null checks
        // in the click handler and the buddy mark.
        this(new ArrayList<Object>(), null, null, null, null);
    }

    /**
     * @param activity the screen; the cells are inflated from the list's own context
     */
    public UserAdapter(ArrayList<Object> items, Activity activity, Manager manager, PictureLoader pictureLoader, ItemClickListener itemClickListener) {
        this.items = items;
        this.manager = manager;
        this.pictureLoader = pictureLoader;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no cells.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // instanceof is false for null, so an ad that is still loading takes an ad cell until it
        // is replaced and notified.
        return items.get(position) instanceof User ? VIEW_TYPE_USER : VIEW_TYPE_AD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating from the parent's context gives the cells the list's theme.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The listener is set once for each holder rather than at each bind, so it reads the
        // holder's position when the click happens.
        if (viewType == VIEW_TYPE_USER) {
            final UserViewHolder holder = new UserViewHolder(inflater.inflate(R.layout.user_grid_item, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw adapter position, ads included: the fragment maps it to its users.
                    if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The NO_POSITION check above skips clicks on a cell whose entry was
                        // removed or is waiting for the next layout.
                        itemClickListener.onClick(v, holder.getAdapterPosition());
                    }
                }
            });
            return holder;
        }
        return new AdViewHolder(inflater.inflate(R.layout.native_ad_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof UserViewHolder)) {
            // The entry itself is handed over, null included, and AdvertisingUtils fills or hides
            // the ad cell.
            AdvertisingUtils.showNativeAd(viewHolder.itemView, items.get(position));
            return;
        }
        UserViewHolder holder = (UserViewHolder) viewHolder;
        // This cast holds because getItemViewType returned the user type for this position.
        User user = (User) items.get(position);

        // Cleared first, as the view may show the photo of another user.
        holder.imageViewPhoto.setImageDrawable(null);
        // A non-empty external URL wins over the avatar. With neither a URL nor a sex, the photo
        // stays cleared.
        if (user.getContent() != null && !TextUtils.isEmpty(user.getContent().getExternalUrl())) {
            // 90 dp, the size the fragment preloads.
            UserUtils.updateProfilePictureImageView(user, PixelUtil.dpToPx(Constants.REQUIRED_SIZE_PROFILE_THUMB_DP), pictureLoader, holder.imageViewPhoto, true);
        } else if (user.getSex() != null) {
            UserUtils.updateProfileWithAvatarImageView(user, holder.imageViewPhoto);
        }

        if (user.getConnected() != null) {
            UserUtils.updateStatusImageView(user, holder.imageViewStatus);
        }
        holder.textViewPseudo.setText(UserUtils.getPseudoToDisplay(user.getNickname()));
        // Clearing the text when the sex is unknown stops a recycled cell from showing another
        // user's age.
        if (user.getSex() != null) {
            UserUtils.updateGenderAndAgeTextView(manager, user, holder.textViewSexAge);
        } else {
            holder.textViewSexAge.setText("");
        }
        // The mark is set on every bind, and it is hidden when there is no manager.
        holder.imageViewBuddy.setVisibility(manager != null && manager.isBuddy(user.getPersistentId()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Caches the views looked up once, and applies the typeface once when the cell is created.
     */
    private static class UserViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageViewPhoto;
        final ImageView imageViewStatus;
        final ImageView imageViewBuddy;
        final TextView textViewPseudo;
        final TextView textViewSexAge;

        UserViewHolder(View itemView) {
            super(itemView);
            imageViewPhoto = itemView.findViewById(R.id.imageViewUserPhoto);
            imageViewStatus = itemView.findViewById(R.id.imageViewUserStatus);
            imageViewBuddy = itemView.findViewById(R.id.imageViewUserBuddy);
            textViewPseudo = itemView.findViewById(R.id.textViewUserPseudo);
            textViewSexAge = itemView.findViewById(R.id.textViewUserSexAge);
            ViewUtils.updateTypeFace(Arrays.asList(textViewPseudo, textViewSexAge));
        }
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View itemView) {
            super(itemView);
        }
    }
}
