package com.Prisanex.Cat.HD;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a viewer: the photo, loaded through the viewer's BitmapLoader, with its title and
 * caption, which can be shown or hidden.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";
    private static final long CAPTION_ANIMATION_MS = 300L;

    private BitmapLoader imageLoader;
    private View captionLayout;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, BitmapLoader imageLoader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        Bundle args = getArguments();
        String path = args.getString(ARG_ASSET_PATH);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionLayout = view.findViewById(R.id.caption_layout);
        captionLayout.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.INVISIBLE);

        // A fragment restored by its manager no longer has the viewer's loader.
        if (imageLoader == null) {
            imageLoader = BitmapLoader.create(getActivity());
        }
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        photo.setTag(path);
        // A long press on the photo opens the viewer's menu: the fragment hands it to the activity.
        registerForContextMenu(photo);
        BitmapDrawable bitmap = imageLoader.load(path, new ImageLoadCallback(photo, path));
        if (bitmap != null) {
            photo.setImageDrawable(bitmap);
            photo.setTag(null);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        captionLayout = null;
    }

    /**
     * Shows or hides the title and caption; an animated change fades them through
     * AnimationStarter once the view is laid out.
     */
    public void setCaptionsVisible(boolean visible, boolean animated) {
        Bundle args = getArguments();
        boolean wasVisible = args.getBoolean(ARG_CAPTIONS_VISIBLE);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionLayout == null) {
            return;
        }
        captionLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (animated && visible != wasVisible) {
            Animation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(CAPTION_ANIMATION_MS);
            captionLayout.post(new AnimationStarter(captionLayout, fade));
        }
    }
}
