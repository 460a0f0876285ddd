package com.m123.chat.android.library.listener;

import android.view.View;

/**
 * Row callbacks of the message lists (MessageAdapter). The position is the adapter position, ads
 * included.
 */
public interface CustomItemClickListener {

    /**
     * A tap on a row.
     */
    void onClick(View v, int position);

    /**
     * A tap on the Delete button of a row opened by a swipe.
     */
    void onDeleteItemClick(View v, int position);

    /**
     * A long press on a row.
     *
     * @return true when the long press is consumed
     */
    boolean onItemLongClick(View v, int position);
}
