/*
 * Shows one place: its title, its HTML description in a WebView, an image pager with an indicator,
 * a share action, and menu items for the map and for a route. initialization runs after the views
 * are injected. It records the place as recent, builds the gallery fetcher and pager, and gets the
 * location manager that the location code later uses. getCurrentLocation picks the freshest
 * last-known fix across enabled providers and subscribes for updates. It then either opens transit
 * directions at once or waits up to REQUEST_LOCATION_TIMEOUT, and onLocationChanged can end that
 * wait. Each gallery page receives the shared fetcher, and onClick passes the full-size URL list
 * and the current page to the fullscreen gallery.
 */
package com.talvovex.travel.places.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.talvovex.travel.places.Definitions;
import com.talvovex.travel.places.R;
import com.talvovex.travel.places.TravelPlacesApplication;
import com.talvovex.travel.places.activities.FullscreenGalleryActivity_;
import com.talvovex.travel.places.database.RecentStorageHelper;
import com.talvovex.travel.places.domain.Place;
import com.talvovex.travel.places.images.ImageCache;
import com.talvovex.travel.places.images.ImageFetcher;
import com.talvovex.travel.places.services.FontsService;
import com.talvovex.travel.places.services.ShareService;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentArg;
import com.googlecode.androidannotations.annotations.ViewById;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@EFragment(R.layout.fragment_place)
public class PlaceDetailFragment extends SherlockFragment implements View.OnClickListener, LocationListener {

    /**
     * Supplied through the generated builder and read throughout, from initialization to the menu
     * and route code.
     */
    @FragmentArg
    protected Place place;

    @ViewById(R.id.place_detail_viewpager)
    protected ViewPager galleryViewPager;

    @ViewById(R.id.place_detail_viewpager_indicator)
    protected CirclePageIndicator pageIndicator;

    @ViewById(R.id.place_detail_textview_title)
    protected TextView titleTextView;

    @ViewById(R.id.place_detail_webview_description)
    protected WebView descriptionWebView;

    @ViewById(R.id.place_detail_images_container)
    protected FrameLayout imageGallery;

    /**
     * Supplied through the builder. When false, the map item is hidden.
     */
    @FragmentArg
    protected boolean ableToBeShownOnMap;

    /**
     * Disk cache folder name given to the gallery's ImageCache params.
     */
    public static final String IMAGE_CACHE_DIR = "images";

    public static final String EXTRA_IMAGE = "extra_image";

    private ImagePagerAdapter mAdapter;

    private ImageFetcher mImageFetcher;

    /**
     * Full-size image URLs, rebuilt by each ImagePagerAdapter.getItem call and sent to the
     * fullscreen gallery by onClick. It stays null until the pager has created a page.
     */
    ArrayList<String> images;

    @ViewById(R.id.place_detail_main_container)
    LinearLayout mainContainerLayout;

    /**
     * Milliseconds to wait for a fresh location before giving up.
     */
    private static final int REQUEST_LOCATION_TIMEOUT = 5000;

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper. Only the
     * location timeout goes through it.
     */
    private Handler handler = new Handler();

    /**
     * Ends the wait and tells the user no location arrived. onLocationChanged removes this
     * callback if a fix comes first.
     */
    private Runnable locationTimeout = new Runnable() {

        @Override
        public void run() {


            isWaitingForLocation = false;

            Toast.makeText(getActivity(), R.string.toast_waiting_for_location_timeout, Toast.LENGTH_LONG).show();
        }
    };

    @AfterViews
    void initialization() {

        FlurryAgent.logEvent(getClass().getName());

        if (!Locale.getDefault().getLanguage().equals(Definitions.RUSSIAN_CODE)) {

            FontsService.instance().applyFontsRecursive(getView(), FontsService.Fonts.TRADITIONAL_ARABIC_REGULAR);
        }

        // The place is recorded as recent each time the view is built.
        RecentStorageHelper.addPlaceToRecent(place);

        FontsService fontsService = FontsService.instance();
        if (Locale.getDefault().getLanguage().equals(Definitions.RUSSIAN_CODE)) {

            titleTextView.setTypeface(fontsService.getOpenSansLightFont());
        }
        // Uppercased using the default locale.
        titleTextView.setText(place.getTitle().toUpperCase());

        descriptionWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // The HTML content is loaded with no base URL and UTF-8 encoding.
        descriptionWebView.loadDataWithBaseURL(null, place.getContent(), "text/html", "utf-8", null);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);

        cacheParams.setMemCacheSizePercent(getActivity(), 0.25f); // Set memory cache to 25% of app memory

        int width = TravelPlacesApplication.getDeviceWidth();
        // The gallery height is three eighths of the device width, with the division done first.
        // For example, 1000 / 8 = 125, times 3 = 375, and 1004 also gives 375.
        int height = TravelPlacesApplication.getDeviceWidth() / 8 * 3;

        mImageFetcher = new ImageFetcher(getActivity(), width, height);

        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);

        // Gallery images appear without a fade.
        mImageFetcher.setImageFadeIn(false);

        // The gallery area is hidden when there are no images. The adapter below is still created
        // with zero pages.
        if (place.getImages() == null || place.getImages().size() == 0) {

            imageGallery.setVisibility(View.GONE);

        }

        mAdapter = new ImagePagerAdapter(getChildFragmentManager(), place.getImages() == null ? 0 : place.getImages().size());

        galleryViewPager.setAdapter(mAdapter);
        // Keeps two pages on each side of the current one alive.
        galleryViewPager.setOffscreenPageLimit(2);
        // The pager gets the same height the fetcher loads images at.
        galleryViewPager.getLayoutParams().height = height;

        pageIndicator.setViewPager(galleryViewPager);
        pageIndicator.setSnap(true);

        // getCurrentLocation and showRouteToPlaceOnMap both use this manager.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Registers no listener. Per View.setOnClickListener, the call still marks the container
        // as clickable, so the container takes taps itself.
        mainContainerLayout.setOnClickListener(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not run for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments before this fragment's menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.share_action_provider, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_item_share_action_provider_action_bar);
        ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
        shareActionProvider.setShareHistoryFileName("share_history.xml");
        shareActionProvider.setShareIntent(ShareService.getInstance(getActivity()).getDefaultShareIntent(place));
        shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent) {

                // The chosen target is matched by substrings of its class name. Three known
                // substrings start an intent built for that target, and any other target returns
                // false.
                String targetClassName = intent.getComponent().getClassName();

                if (targetClassName.contains("facebook")) {
                    getActivity().startActivity(ShareService.getInstance(getActivity()).getShareIntent(place, ShareService.ShareTarget.FACEBOOK));
                } else if (targetClassName.contains("twitter")) {
                    getActivity().startActivity(ShareService.getInstance(getActivity()).getShareIntent(place, ShareService.ShareTarget.TWITTER));
                } else if (targetClassName.contains("vkontakte")) {
                    getActivity().startActivity(ShareService.getInstance(getActivity()).getShareIntent(place, ShareService.ShareTarget.VKONTAKTE));
                } else {
                    return false;
                }

                return true;
            }
        });

        MenuItem itemLocation = menu.findItem(R.id.menu_item_location_action_bar);
        // The map item follows ableToBeShownOnMap, but invalid coordinates hide both it and the
        // route item regardless.
        itemLocation.setVisible(ableToBeShownOnMap);

        MenuItem itemRoute = menu.findItem(R.id.menu_item_show_path_action_bar);
        if (!place.hasValidCoordinates()) {
            itemLocation.setVisible(false);
            itemRoute.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_show_path_action_bar:
                showRouteToPlaceOnMap();
                break;

            case R.id.menu_item_location_action_bar:

                // The map fragment opens only when Play services report SUCCESS. Otherwise their
                // error dialog is shown with request code 1.
                int checkReturnCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

                if (checkReturnCode == ConnectionResult.SUCCESS) {

                    PlaceOnMapFragment mapFragment = PlaceOnMapFragment_.builder().place(place).build();
                    // The map fragment is added rather than replacing, so this detail screen stays
                    // beneath it and Back returns to it.
                    getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapFragment).addToBackStack(null).commit();

                } else {
                    GooglePlayServicesUtil.getErrorDialog(checkReturnCode, getActivity(), 1).show();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private LocationManager locationManager;

    private Location currentLocation;

    /**
     * Stops location updates first, because the route is opened once. It then launches transit
     * directions to the place's coordinates, aimed at the maps app's activity in a new task.
     */
    private void showRouteToPlaceOnMap() {

        locationManager.removeUpdates(this);

        Intent navigation = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?" + "sensor=true" + "&mode=transit" + "&f=d"
                        + "&dirflg=r"
                        + "&daddr=" + place.getLatitude() + "," + place.getLongitude()));
        navigation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        navigation.addCategory(Intent.CATEGORY_LAUNCHER);
        navigation.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(navigation);
    }

    /**
     * True from the moment getCurrentLocation starts waiting until a timeout.
     */
    private boolean isWaitingForLocation = false;

    /**
     * Keeps the newest last-known fix. For example, a GPS fix at time 100 and a network fix at
     * time 200 give the network fix. Counter i counts only non-null fixes, so the first one seeds
     * bestLocation. Only providers that had a fix reach requestLocationUpdates.
     */
    void getCurrentLocation() {

        List<String> providers = locationManager.getProviders(true);

        Location bestLocation = null;

        if (providers != null) {

            int i = 0;

            for (String provider : providers) {

                Location lastKnownLocation = locationManager.getLastKnownLocation(provider);

                if (lastKnownLocation == null) {
                    continue;
                }

                if (i == 0) {

                    bestLocation = lastKnownLocation;

                } else if (lastKnownLocation.getTime() > bestLocation.getTime()) {

                    bestLocation = lastKnownLocation;
                }
                i++;

                locationManager.requestLocationUpdates(provider, 0, 0, this);
            }
        }

        // If no provider has a fix, any location stored earlier is kept.
        if (bestLocation != null) {
            currentLocation = bestLocation;
        }

        // With no location at all, a toast announces the wait and the timeout is scheduled.
        if (currentLocation == null) {

            isWaitingForLocation = true;

            Toast.makeText(getActivity(), R.string.toast_waiting_for_location, Toast.LENGTH_LONG).show();

            handler.postDelayed(locationTimeout, REQUEST_LOCATION_TIMEOUT);

        } else {

            showRouteToPlaceOnMap();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the gallery fetcher's cache created in initialization.
        mImageFetcher.closeCache();
    }

    /**
     * Opens the fullscreen gallery with the full-size URLs and the index of the page now shown.
     */
    @Override
    public void onClick(View v) {

        Intent intent = new Intent(getActivity(), FullscreenGalleryActivity_.class);
        intent.putExtra("images", images);
        intent.putExtra("imageNumber", galleryViewPager.getCurrentItem());
        startActivity(intent);
    }


    /**
     * Has a fixed page count taken from the image count when the adapter was created.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final int mSize;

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

            // The whole full-size URL list is rebuilt every time a page is created.
            images = new ArrayList<String>();
            for (int i = 0; i < place.getImages().size(); i++) {

                images.add(place.getImages().get(i).getFullUrl());
            }

            // Each page shows the middle-size URL and shares this fragment's fetcher.
            PlaceImageDetailFragment fragment = PlaceImageDetailFragment.newInstance(place.getImages().get(position).getMiddleUrl());

            fragment.setImageFetcher(mImageFetcher);

            return fragment;
        }
    }

    /**
     * Always stores the new fix. It opens the route only during a wait and then cancels the
     * timeout, and showRouteToPlaceOnMap stops further updates.
     */
    @Override
    public void onLocationChanged(Location location) {

        currentLocation = location;

        if (isWaitingForLocation) {
            showRouteToPlaceOnMap();
            handler.removeCallbacks(locationTimeout);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
