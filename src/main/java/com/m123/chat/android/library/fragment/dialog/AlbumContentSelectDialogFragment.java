/*
 * Shows the signed-in user's album contents as a grid of thumbnails and hands the tapped one back
 * through a broadcast. onCreate copies the user's album list from the shared Manager into contents
 * once. The grid adapter and the click handler both index that same list by position. onCreateView
 * shows the empty text when the list is empty, builds the grid and wires the click that sends the
 * content and closes the dialog.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.PictureUtils;
import com.m123.chat.android.library.utils.PixelUtil;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grid of the signed-in user's album contents. The tapped content goes to ChatFragment by the
 * broadcast AlbumContentSelectedEvent, extra "ALBUMCONTENTSELECTED", and the dialog closes.
 */
public class AlbumContentSelectDialogFragment extends DialogFragment {

    private Manager manager;
    /**
     * Filled once in onCreate and never changed afterwards. It stays empty when there is no user
     * or no album list, and that is what makes the empty text visible.
     */
    private List<Content> contents = new ArrayList<Content>();

    public static AlbumContentSelectDialogFragment newInstance() {
        return new AlbumContentSelectDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manager = ChatApplication.getInstance().getManager();
        if (manager.getUser() != null && manager.getUser().getContentsAlbums() != null) {
            // addAll copies the references into this fragment's own list, so the grid's size is
            // fixed at the value it had in onCreate.
            contents.addAll(manager.getUser().getContentsAlbums());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which
        // happens after onCreateView returns. getDialog is null when the fragment is shown
        // embedded instead of as a dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_fragment_albumcontentselect, container, false);

        TextView textViewAlbumContentSelectTitle = view.findViewById(R.id.textViewAlbumContentSelectTitle);
        TextView textViewAlbumContentSelectEmpty = view.findViewById(R.id.textViewAlbumContentSelectEmpty);
        GridView gridViewAlbumContentSelect = view.findViewById(R.id.gridViewAlbumContentSelect);

        textViewAlbumContentSelectEmpty.setVisibility(contents.isEmpty() ? View.VISIBLE : View.GONE);

        // The 90 dp cell size is converted to pixels once here. The adapter uses it both for the
        // cell layout and for the requested picture size.
        gridViewAlbumContentSelect.setAdapter(new ContentAdapter(PictureLoader.getInstance(requireActivity()), PixelUtil.dpToPx(90)));
        gridViewAlbumContentSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (getActivity() != null) {
                    Intent intent = new Intent("com.m123.chat.android.library.AlbumContentSelectedEvent");
                    // position indexes contents directly because the adapter's getCount and
                    // getItem read the same list. The Content travels as an Intent extra.
                    intent.putExtra("ALBUMCONTENTSELECTED", contents.get(position));
                    getActivity().sendBroadcast(intent);
                }
                // The dialog closes after every tap, whether or not the broadcast could be sent.
                dismiss();
            }
        });

        // The list only carries the views to ViewUtils.updateTypeFace and is emptied right after.
        List<TextView> listTextView = new ArrayList<TextView>(Arrays.asList(textViewAlbumContentSelectTitle, textViewAlbumContentSelectEmpty));
        ViewUtils.updateTypeFace(listTextView);
        listTextView.clear();

        return view;
    }

    /**
     * One square picture per content.
     */
    private class ContentAdapter extends BaseAdapter {

        private final PictureLoader pictureLoader;
        /**
         * Edge length in pixels, used for both the cell's layout params and the size passed to
         * PictureUtils.displayContent.
         */
        private final int sizePx;

        ContentAdapter(PictureLoader pictureLoader, int sizePx) {
            this.pictureLoader = pictureLoader;
            this.sizePx = sizePx;
        }

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public Object getItem(int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they identify nothing beyond the current order of
            // contents.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells come back as the ImageView built below, so the cast holds because
            // this adapter creates every cell. Only new cells get the size and scale type;
            // recycled ones keep theirs.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(sizePx, sizePx));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Runs for recycled views too, so a reused cell is redrawn with the content now at its
            // position.
            PictureUtils.displayContent(pictureLoader, contents.get(position), sizePx, sizePx, imageView, null);
            return imageView;
        }
    }
}
