package com.m123.chat.android.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.utils.PictureUtils;
import com.m123.chat.android.library.view.PictureLoader;

/**
 * One page of the album viewer (AlbumDialogFragment): a single album content, full screen
 */
public class AlbumFragment extends Fragment {

    /** Content shown by this page */
    private Content content;

    //------------------------
    // FACTORY
    //------------------------

    /**
     * AlbumFragment factory
     *
     * @param content Content to display
     * @return AlbumFragment instance
     */
    public static Fragment create(Content content) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putParcelable("BUNDLE_DATA_ALBUM_CONTENT", content);
        fragment.setArguments(args);
        return fragment;
    }

    //------------------------
    // METHODS OF THE FRAGMENT CLASS
    //------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            content = getArguments().getParcelable("BUNDLE_DATA_ALBUM_CONTENT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album, container, false);
        ImageView imageViewContent = rootView.findViewById(R.id.imageViewAlbumContent);
        if (content != null) {
            // 450 x 450 is the size AlbumDialogFragment removes from the cache when it closes.
            PictureUtils.displayContent(PictureLoader.getInstance(getActivity()), content, Constants.REQUIRED_SIZE_ALBUM_FULLSCREEN_PX, Constants.REQUIRED_SIZE_ALBUM_FULLSCREEN_PX, imageViewContent, null);
        }
        return rootView;
    }
}
