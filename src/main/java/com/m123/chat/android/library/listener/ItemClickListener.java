package com.m123.chat.android.library.listener;

import android.view.View;

/**
 * Cell callback of the users grid (UserAdapter). The position is the adapter position, ads
 * included.
 */
public interface ItemClickListener {

    void onClick(View v, int position);
}
