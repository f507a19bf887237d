/*
 * Full-screen swipeable gallery of a place's images. onStart reads the list of image addresses
 * from the launching intent, opens an analytics session and calls initialize. initialize builds a
 * cached image fetcher sized to the device screen and a pager adapter. The adapter creates one
 * detail fragment per address and gives each fragment the same fetcher. A circle indicator follows
 * the pager and starts at the page given by imageNumber, and onStop closes the analytics session.
 */
package com.talvovex.travel.places.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talvovex.travel.places.Definitions;
import com.talvovex.travel.places.R;
import com.talvovex.travel.places.TravelPlacesApplication;
import com.talvovex.travel.places.fragments.PlaceImageDetailFragment;
import com.talvovex.travel.places.images.ImageCache;
import com.talvovex.travel.places.images.ImageFetcher;
import com.flurry.android.FlurryAgent;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.ViewById;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * This class is responsible for displaying images of chosen place.
 *
 */
@EActivity(R.layout.activity_fullscreen_gallery)
@NoTitle
public class FullscreenGalleryActivity extends SherlockFragmentActivity {

    /**
     * Directory name of image cache.
     **/
    private static final String IMAGE_CACHE_DIR = "images";
    public static final String EXTRA_IMAGE = "extra_image";

    /**
     * Adapter for image pager.
     **/
    private ImagePagerAdapter mAdapter;

    /**
     * Image fetcher used for loading images from the internet.
     **/
    private ImageFetcher mImageFetcher;

    /**
     * Image addresses from the "images" extra; the adapter looks up each page here by its
     * position.
     */
    private ArrayList<String> mImages;

    /**
     * View pager for images.
     **/
    @ViewById(R.id.place_gallery_viewpager)
    protected ViewPager galleryViewPager;

    /**
     * Image number.
     **/
    @Extra
    protected int imageNumber;

    /**
     * Circle page indicator.
     **/
    @ViewById(R.id.place_gallery_viewpager_indicator)
    protected CirclePageIndicator pageIndicator;

    @Override
    protected void onStart() {
        super.onStart();
        Bundle bundle = getIntent().getExtras();
        // initialize calls mImages.size(), so the launching intent must carry extras with a
        // non-null "images" string list.
        mImages = bundle.getStringArrayList("images");
        FlurryAgent.onStartSession(this, Definitions.FLURRY_API_KEY);
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.logEvent(getClass().getName());
        // Runs on every onStart, so coming back to the activity builds a new fetcher and adapter.
        initialize();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    protected void initialize() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        // Passes 0.25 as the share of memory for the in-memory image cache.
        cacheParams.setMemCacheSizePercent(this, 0.25f);
        mImageFetcher = new ImageFetcher(this, TravelPlacesApplication.getDeviceWidth(),
                TravelPlacesApplication.getDeviceHeight());
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);
        // The page count is fixed at the list size here; later changes to mImages do not change
        // how many pages the adapter reports.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImages.size());
        galleryViewPager.setAdapter(mAdapter);
        // Keeps two pages on each side of the current one alive, so the neighbouring pages are
        // ready before a swipe.
        galleryViewPager.setOffscreenPageLimit(2);
        pageIndicator.setViewPager(galleryViewPager);
        // Positions start at zero: with five images and imageNumber 2, the third image shows
        // first.
        pageIndicator.setCurrentItem(imageNumber);
        pageIndicator.setSnap(true);
    }

    /**
     * Image pager adapter.
     **/
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Size of list of images.
         */
        private final int mSize;

        /**
         * Default constructor.
         *
         * @param fm context fragment manager.
         * @param size size of list of images.
         */
        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {

            // Builds the page for the address at this position; every fragment gets the same
            // fetcher, so all pages share its cache.
            PlaceImageDetailFragment fragment = PlaceImageDetailFragment.newInstance(mImages.get(position));
            Log.e("ImagePagerAdapter", position + " " + mImages.get(position));
            fragment.setImageFetcher(mImageFetcher);
            return fragment;
        }
    }
}
