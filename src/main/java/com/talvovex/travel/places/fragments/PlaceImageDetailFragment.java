/*
 * Shows one image in a fragment of its own. newInstance puts the image URL in the argument bundle,
 * and onCreate reads it back into mImageUrl. onCreateView inflates the layout, gives that URL and
 * the ImageView to the shared ImageLoader, and sends clicks on the image to the parent fragment
 * when the parent is a click listener. onDestroy cancels pending work on the view and clears its
 * drawable.
 */
package com.talvovex.travel.places.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvovex.travel.places.Definitions;
import com.talvovex.travel.places.R;
import com.talvovex.travel.places.images.ImageFetcher;
import com.talvovex.travel.places.images.ImageWorker;
import com.talvovex.travel.places.services.FontsService;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

public class PlaceImageDetailFragment extends Fragment {
    /**
     * Bundle key for the image URL; newInstance writes it and onCreate reads it, so both must use
     * this same key.
     */
    private static final String IMAGE_DATA_EXTRA = "extra_image_data";
    private String mImageUrl;
    private ImageView mImageView;
    private ImageFetcher mImageFetcher;

    /**
     * Factory method to generate a new instance of the fragment given an image url.
     *
     * @param imageUrl The image url to load
     * @return A new instance of PlaceImageDetailFragment with the image url in its arguments
     */
    public static PlaceImageDetailFragment newInstance(String imageUrl) {
        final PlaceImageDetailFragment f = new PlaceImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString(IMAGE_DATA_EXTRA, imageUrl);
        // The URL goes in the arguments rather than a field because the framework keeps the
        // arguments when it recreates the fragment through the empty constructor.
        f.setArguments(args);

        return f;
    }

    /**
     * Empty constructor, required as per Fragment docs
     */
    public PlaceImageDetailFragment() {
    }

    public void setImageFetcher(ImageFetcher imageFetcher) {
        mImageFetcher = imageFetcher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Fragment", "Create");
        FlurryAgent.logEvent(getClass().getName());
        // With no arguments mImageUrl stays null, and that null is what onCreateView then passes
        // to the loader.
        mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // inflate and locate the main ImageView
        final View v = inflater.inflate(R.layout.cell_image_detail_fragment, container, false);
        if (!Locale.getDefault().getLanguage().equals(Definitions.RUSSIAN_CODE)) {
            FontsService.instance().applyFontsRecursive(v, FontsService.Fonts.TRADITIONAL_ARABIC_REGULAR);
        }
        mImageView = (ImageView) v.findViewById(R.id.imageView);
        ImageLoader.getInstance().displayImage(mImageUrl,mImageView);
        // Clicks go to the parent only when it implements View.OnClickListener; otherwise the
        // image has no click handler.
        if (getParentFragment() instanceof View.OnClickListener) {
            mImageView.setOnClickListener((View.OnClickListener) getParentFragment());
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mImageView is set only in onCreateView, so it is null here if no view was ever created.
        if (mImageView != null) {
            // Cancel any pending image work
            ImageWorker.cancelWork(mImageView);
            mImageView.setImageDrawable(null);
        }
    }
}
