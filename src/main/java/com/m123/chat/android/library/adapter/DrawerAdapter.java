package com.m123.chat.android.library.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.ViewUtils;

import java.util.Collections;
import java.util.List;

/**
 * Rows of the left drawer, in the order of the list given (MenuActivity relies on the indexes).
 * The selected row has its views in the selected state, which the state-list icons show.
 */
public class DrawerAdapter extends BaseAdapter {

    private final List<DrawerItem> items;
    private final Activity activity;
    private int selectedPosition = -1;

    /**
     * @param manager the session manager; the rows need nothing from it
     */
    public DrawerAdapter(List<DrawerItem> items, Activity activity, Manager manager) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Marks the row as the selected one and redraws the rows.
     */
    public void selectItem(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
            view = activity.getLayoutInflater().inflate(R.layout.drawer_list_item, parent, false);
            holder = new ViewHolder();
            holder.imageViewIcon = view.findViewById(R.id.imageViewDrawerItemIcon);
            holder.textViewTitle = view.findViewById(R.id.textViewDrawerItemTitle);
            holder.textViewBadge = view.findViewById(R.id.textViewDrawerItemBadge);
            ViewUtils.updateTypeFace(Collections.singletonList(holder.textViewTitle));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        DrawerItem item = items.get(position);
        holder.imageViewIcon.setImageResource(item.getDrawableResId());
        holder.textViewTitle.setText(item.getTitle());
        if (item.getCountBadge() > 0) {
            holder.textViewBadge.setText(Integer.toString(item.getCountBadge()));
            holder.textViewBadge.setVisibility(View.VISIBLE);
        } else {
            holder.textViewBadge.setVisibility(View.GONE);
        }
        view.setSelected(position == selectedPosition);
        return view;
    }

    private static class ViewHolder {
        ImageView imageViewIcon;
        TextView textViewTitle;
        TextView textViewBadge;
    }
}
