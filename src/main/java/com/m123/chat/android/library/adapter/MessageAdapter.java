package com.m123.chat.android.library.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.Message;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.DialogFragment;
import com.m123.chat.android.library.fragment.MessageFragment;
import com.m123.chat.android.library.listener.CustomItemClickListener;
import com.m123.chat.android.library.utils.AdvertisingUtils;
import com.m123.chat.android.library.utils.PixelUtil;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows of the new-messages list (list type 1) and of the conversations list (list type 2). The
 * list given is kept and read at each redraw: the fragments edit it in place. Entries are Dialog,
 * or a native ad or null (an ad still loading), which get an ad row.
 * <p>
 * A dialog row shows the other user, the last message and the unread count (always in list type
 * 1, only when there is one in list type 2), the long-click selection mark, and, for a row opened
 * by a swipe, its Cancel and Delete buttons. The fragment's swipe detector is the row's touch
 * listener; taps, long presses and Delete go to the CustomItemClickListener; Cancel closes the
 * row here.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int LIST_TYPE_NEW_MESSAGES = 1;

    private static final int VIEW_TYPE_DIALOG = 0;
    private static final int VIEW_TYPE_AD = 1;

    private final ArrayList<Object> items;
    private final Manager manager;
    private final PictureLoader pictureLoader;
    private final CustomItemClickListener customItemClickListener;
    private final View.OnTouchListener swipeDetector;
    private final int listType;

    /**
     * @param context      the screen; the rows are inflated from the list's own context
     * @param messageSwipe the swipe detector of MessageFragment, or null
     * @param dialogSwipe  the swipe detector of DialogFragment, or null
     * @param listType     1 new messages, 2 conversations
     */
    public MessageAdapter(ArrayList<Object> items, Context context, Manager manager, PictureLoader pictureLoader, CustomItemClickListener customItemClickListener,
                          MessageFragment.SwipeDetector messageSwipe, DialogFragment.SwipeDetector dialogSwipe, int listType) {
        this.items = items;
        this.manager = manager;
        this.pictureLoader = pictureLoader;
        this.customItemClickListener = customItemClickListener;
        this.swipeDetector = messageSwipe != null ? messageSwipe : dialogSwipe;
        this.listType = listType;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof Dialog ? VIEW_TYPE_DIALOG : VIEW_TYPE_AD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType != VIEW_TYPE_DIALOG) {
            return new AdViewHolder(inflater.inflate(R.layout.native_ad_item, parent, false));
        }

        final DialogViewHolder holder = new DialogViewHolder(inflater.inflate(R.layout.message_list_item, parent, false));
        if (swipeDetector != null) {
            holder.itemView.setOnTouchListener(swipeDetector);
        }
        if (customItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        customItemClickListener.onClick(v, holder.getAdapterPosition());
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return holder.getAdapterPosition() != RecyclerView.NO_POSITION
                            && customItemClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
            });
            holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        customItemClickListener.onDeleteItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
        }
        holder.buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && items.get(position) instanceof Dialog) {
                    User otherUser = ((Dialog) items.get(position)).getOtherUser();
                    if (otherUser != null) {
                        otherUser.setSelectedForDeletionBySwipe(false);
                    }
                    notifyItemChanged(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof DialogViewHolder)) {
            AdvertisingUtils.showNativeAd(viewHolder.itemView, items.get(position));
            return;
        }
        DialogViewHolder holder = (DialogViewHolder) viewHolder;
        Dialog dialog = (Dialog) items.get(position);
        User otherUser = dialog.getOtherUser();

        holder.imageViewPhoto.setImageDrawable(null);
        holder.imageViewStatus.setImageDrawable(null);
        holder.textViewPseudo.setText("");
        if (otherUser != null) {
            if (otherUser.getContent() != null && !TextUtils.isEmpty(otherUser.getContent().getExternalUrl())) {
                // 90 dp, the size the fragments preload.
                UserUtils.updateProfilePictureImageView(otherUser, PixelUtil.dpToPx(Constants.REQUIRED_SIZE_PROFILE_THUMB_DP), pictureLoader, holder.imageViewPhoto, true);
            } else if (otherUser.getSex() != null) {
                UserUtils.updateProfileWithAvatarImageView(otherUser, holder.imageViewPhoto);
            }
            if (otherUser.getConnected() != null) {
                UserUtils.updateStatusImageView(otherUser, holder.imageViewStatus);
            }
            holder.textViewPseudo.setText(UserUtils.getPseudoToDisplay(otherUser.getNickname()));
        }

        List<Message> messages = dialog.getMessages();
        String lastText = null;
        if (messages != null && messages.size() > 0 && messages.get(messages.size() - 1) != null) {
            lastText = messages.get(messages.size() - 1).getText();
        }
        holder.textViewLastText.setText(lastText != null ? lastText : "");

        int unreadCount = manager != null ? dialog.getNumberOfUnreadMessage(manager.getUser()) : 0;
        if (listType == LIST_TYPE_NEW_MESSAGES || unreadCount > 0) {
            holder.textViewUnreadCount.setText(Integer.toString(Math.min(unreadCount, 99)));
            holder.textViewUnreadCount.setVisibility(View.VISIBLE);
        } else {
            holder.textViewUnreadCount.setVisibility(View.GONE);
        }

        boolean selectedByLongClick = otherUser != null && otherUser.isSelectedForDeletionByLongClick();
        holder.imageViewSelected.setVisibility(selectedByLongClick ? View.VISIBLE : View.GONE);

        // A row opened by a swipe keeps its body aside and its buttons shown. Any other row is
        // closed, which also resets a recycled view.
        boolean selectedBySwipe = otherUser != null && otherUser.isSelectedForDeletionBySwipe();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.linearLayoutItem.getLayoutParams();
        if (selectedBySwipe) {
            if (params.leftMargin == 0) {
                // Bound to a view that was not swiped (after a scroll): the body goes aside to the
                // left, as far as the swipe detector slides it.
                int width = Resources.getSystem().getDisplayMetrics().widthPixels;
                params.leftMargin = -width;
                params.rightMargin = width;
            }
            holder.buttonCancel.setVisibility(View.VISIBLE);
            holder.buttonDelete.setVisibility(View.VISIBLE);
        } else {
            params.leftMargin = 0;
            params.rightMargin = 0;
            holder.buttonCancel.setVisibility(View.GONE);
            holder.buttonDelete.setVisibility(View.GONE);
        }
        holder.linearLayoutItem.setLayoutParams(params);
    }

    private static class DialogViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout linearLayoutItem;
        final ImageView imageViewPhoto;
        final ImageView imageViewStatus;
        final ImageView imageViewSelected;
        final TextView textViewPseudo;
        final TextView textViewLastText;
        final TextView textViewUnreadCount;
        final Button buttonCancel;
        final Button buttonDelete;

        DialogViewHolder(View itemView) {
            super(itemView);
            linearLayoutItem = itemView.findViewById(R.id.linearLayoutItem);
            imageViewPhoto = itemView.findViewById(R.id.imageViewMessagePhoto);
            imageViewStatus = itemView.findViewById(R.id.imageViewMessageStatus);
            imageViewSelected = itemView.findViewById(R.id.imageViewMessageSelected);
            textViewPseudo = itemView.findViewById(R.id.textViewMessagePseudo);
            textViewLastText = itemView.findViewById(R.id.textViewMessageLastText);
            textViewUnreadCount = itemView.findViewById(R.id.textViewMessageUnreadCount);
            buttonCancel = itemView.findViewById(R.id.buttonCancel);
            buttonDelete = itemView.findViewById(R.id.buttonDelete);
            ViewUtils.updateTypeFace(Arrays.asList(textViewPseudo, textViewLastText, textViewUnreadCount, buttonCancel, buttonDelete));
        }
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View itemView) {
            super(itemView);
        }
    }
}
