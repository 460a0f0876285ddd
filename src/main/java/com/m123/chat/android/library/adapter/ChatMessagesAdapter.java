package com.m123.chat.android.library.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.Message;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Messages of one conversation page of the chat pager, the oldest first. The messages are read at
 * each redraw from the manager's own dialog with that user, where the new messages are merged
 * (Manager.updateDialogs), or from the dialog given when the manager has none; each
 * notifyDataSetChanged sorts them by date.
 * <p>
 * While its page is the visible one (currentDialogPosition equals the visible position), the
 * received messages it shows are marked read, locally and on the server.
 */
public class ChatMessagesAdapter extends BaseAdapter {

    private static final int COLOR_SENT = Color.parseColor("#FFDCF8C6");
    private static final int COLOR_RECEIVED = Color.parseColor("#FFF0F0F0");

    private final Context context;
    private final Dialog dialog;
    private final Manager manager;
    private final int currentDialogPosition;
    private int visibleDialogPosition;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * @param currentDialogPosition position of this page in the pager
     * @param visibleDialogPosition position of the page on screen
     * @param pictureLoader         the shared picture loader; the rows show text only
     */
    public ChatMessagesAdapter(Context context, Dialog dialog, Manager manager, int currentDialogPosition, int visibleDialogPosition, PictureLoader pictureLoader) {
        this.context = context;
        this.dialog = dialog;
        this.manager = manager;
        this.currentDialogPosition = currentDialogPosition;
        this.visibleDialogPosition = visibleDialogPosition;
    }

    /**
     * @param visibleDialogPosition position of the page now on screen
     */
    public void updateVisibleDialogPosition(int visibleDialogPosition) {
        this.visibleDialogPosition = visibleDialogPosition;
    }

    /**
     * Sorts the messages by date before the redraw.
     */
    @Override
    public void notifyDataSetChanged() {
        Dialog source = getSourceDialog();
        if (source != null && source.getMessages() != null) {
            source.orderbyMessageDate();
        }
        super.notifyDataSetChanged();
    }

    private Dialog getSourceDialog() {
        if (dialog != null && dialog.getOtherUser() != null && dialog.getOtherUser().getPersistentId() != null) {
            Dialog managerDialog = manager.getDialog(dialog.getOtherUser().getPersistentId());
            if (managerDialog != null) {
                return managerDialog;
            }
        }
        return dialog;
    }

    private List<Message> getMessages() {
        Dialog source = getSourceDialog();
        if (source == null || source.getMessages() == null) {
            return Collections.emptyList();
        }
        return source.getMessages();
    }

    @Override
    public int getCount() {
        return getMessages().size();
    }

    @Override
    public Object getItem(int position) {
        return getMessages().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.chat_message_item, parent, false);
            holder = new ViewHolder();
            holder.linearLayoutMessage = view.findViewById(R.id.linearLayoutChatMessage);
            holder.textViewText = view.findViewById(R.id.textViewChatMessageText);
            holder.textViewDate = view.findViewById(R.id.textViewChatMessageDate);
            ViewUtils.updateTypeFace(Arrays.asList(holder.textViewText, holder.textViewDate));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Message message = getMessages().get(position);
        boolean isSent = manager.getUser() != null && manager.getUser().getPersistentId() != null
                && manager.getUser().getPersistentId().equals(message.getSenderPersistentIdentification());

        holder.linearLayoutMessage.setGravity(isSent ? Gravity.END : Gravity.START);
        holder.textViewText.setBackgroundColor(isSent ? COLOR_SENT : COLOR_RECEIVED);
        holder.textViewText.setText(message.getText() != null ? message.getText() : "");
        if (message.getDate() != null) {
            holder.textViewDate.setText(timeFormat.format(message.getDate()));
            holder.textViewDate.setVisibility(View.VISIBLE);
        } else {
            holder.textViewDate.setVisibility(View.GONE);
        }

        // A long press on a received message reports it, past the reCAPTCHA gate, as sent by the
        // other user of the dialog. The gate disables the button it is given while it checks; a row
        // has none, so it gets one of its own.
        holder.textViewText.setOnLongClickListener(isSent || !(context instanceof MenuActivity) ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Dialog source = getSourceDialog();
                String pseudo = source != null && source.getOtherUser() != null ? source.getOtherUser().getNickname() : null;
                ((MenuActivity) context).recaptchaVerification(new Button(context), null, false, false, true, message, pseudo);
                return true;
            }
        });

        if (!isSent && currentDialogPosition == visibleDialogPosition && !Boolean.TRUE.equals(message.getIsRead())) {
            message.setIsRead(Boolean.TRUE);
            if (message.getId() != null) {
                manager.markMessageAsRead(message.getId());
            }
        }
        return view;
    }

    private static class ViewHolder {
        LinearLayout linearLayoutMessage;
        TextView textViewText;
        TextView textViewDate;
    }
}
