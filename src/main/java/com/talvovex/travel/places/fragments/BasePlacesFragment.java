/*
 * An abstract base fragment that shows places in a pull-to-refresh list whose cells alternate
 * between left and right layouts, with an optional trailing loading cell for paging. init must run
 * after listView is injected. It sets up the thumbnail fetcher, fonts, the adapter and a scroll
 * listener. When the loading cell is drawn, the subclass hook onLoadingCellShown is called so it
 * can fetch the next page into the shared places list. Releasing a touch on a cell requests the
 * full place by id, and a successful response pushes the detail fragment onto the back stack.
 */
package com.talvovex.travel.places.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.talvovex.travel.places.Definitions;
import com.talvovex.travel.places.GlobalDefinitions;
import com.talvovex.travel.places.R;
import com.talvovex.travel.places.TravelPlacesApplication;
import com.talvovex.travel.places.domain.Place;
import com.talvovex.travel.places.domain.response.PlaceResponseModel;
import com.talvovex.travel.places.images.ImageCache;
import com.talvovex.travel.places.images.ImageFetcher;
import com.talvovex.travel.places.network.ResponseReceiver;
import com.talvovex.travel.places.network.WebService;
import com.talvovex.travel.places.services.FontsService;
import com.flurry.android.FlurryAgent;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@EFragment
public abstract class BasePlacesFragment extends SherlockFragment {

    /**
     * Loads cell thumbnails. It is created only in setupImageFetcher, which init calls, and its
     * cache is closed in onDestroy, so both getView and onDestroy rely on init having run first.
     */
    private ImageFetcher mImageFetcher;

    /**
     * Pixel width of the left_img drawable. It sizes each cell's thumbnail view and each fetch.
     */
    private int imageWidth;

    /**
     * Pixel height of the same drawable, used in the same places as imageWidth.
     */
    private int imageHeight;

    @ViewById(R.id.places_list)
    protected PullToRefreshListView listView;

    /**
     * Set when the first successful place response opens the detail screen and cleared 500 ms
     * later, so that close responses open no more than one screen.
     */
    private boolean selected = false;

    /**
     * The same list object is handed to PlacesAdapter, so pages that subclasses add here show up
     * once the adapter is notified.
     */
    protected List<Place> places;

    protected PlacesAdapter placesAdapter;

    public static int sListViewPosition;

    /**
     * Creates the list and adapter only when places is still null, so a later call keeps places
     * already loaded and re-attaches the same adapter to the list.
     */
    void init() {

        // Logs the concrete subclass name as an analytics event.
        FlurryAgent.logEvent(getClass().getName());

        setupImageFetcher();

        // For any default language other than the Russian code, the whole view tree gets the
        // Traditional Arabic font. Russian cells get Open Sans in getView instead.
        if (!Locale.getDefault().getLanguage().equals(Definitions.RUSSIAN_CODE)) {

            FontsService.instance().applyFontsRecursive(getView(), FontsService.Fonts.TRADITIONAL_ARABIC_REGULAR);
        }

        if (places == null) {

            places = new ArrayList<Place>();

            placesAdapter = new PlacesAdapter(getActivity(), 0, places, true);
        }

        listView.setAdapter(placesAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses only during a fling and resumes once the list is idle or
                // dragged by touch.
                if (scrollState == SCROLL_STATE_FLING) {
                    mImageFetcher.setPauseWork(true);
                } else {
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Closes the thumbnail cache set up in setupImageFetcher; mImageFetcher exists only if init
     * ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
    }

    /**
     * Called from getView when the loading cell is drawn and arePlacesRefreshing was false. It
     * fires again only after arePlacesRefreshing is set back to false.
     */
    protected abstract void onLoadingCellShown();

    /**
     * Decodes the left_img drawable only to read its size, then recycles it because only the
     * dimensions are kept.
     */
    private void setupImageFetcher() {

        Bitmap regionBitmap = TravelPlacesApplication.getResourceBitmap(R.drawable.left_img);
        imageWidth = regionBitmap.getWidth();
        imageHeight = regionBitmap.getHeight();
        regionBitmap.recycle();

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), GlobalDefinitions.IMAGE_CACHE_DIR);

        cacheParams.setMemCacheSizePercent(getActivity(), 0.25f); // Set memory cache to 25% of app memory

        // Built with the width only; getView sets the full width and height before each load.
        mImageFetcher = new ImageFetcher(getActivity(), imageWidth);

        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);

        // Registers the no-photo drawable under the NO_PHOTO key, which getView passes to
        // loadImage with each thumbnail URL.
        mImageFetcher.addLoadingImage(PlacesAdapter.NO_PHOTO, R.drawable.no_photo_more);
    }

    /**
     * Returns false for a position past the list, such as the loading row, so the touch is not
     * consumed. Otherwise it starts an asynchronous request for the full place by id and returns
     * true. The detail screen opens only from onSuccess.
     */
    private boolean onItemClick(int position) {

        if (position >= places.size()) {
            return false;
        }

        Place place = places.get(position);

        ResponseReceiver<PlaceResponseModel> receiver = new ResponseReceiver<PlaceResponseModel>() {
            @Override
            public void onSuccess(final PlaceResponseModel response) {
                // Lets only one detail screen open even if several responses arrive close
                // together. The flag clears 500 ms later on this thread's looper. A reply that
                // comes after the list has left its activity is dropped.
                if (!selected && getActivity() != null) {
                    selected = true;

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selected = false;
                        }
                    }, 500);

                    // The detail screen uses the place from the response, not the list item, and
                    // always allows showing it on the map.
                    Fragment placeDetailFragment = PlaceDetailFragment_.builder().place(response.getPlace()).ableToBeShownOnMap(true).build();

                    // Replaces the activity's content root and adds the change to the back stack,
                    // so Back returns to this list.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, placeDetailFragment).addToBackStack(null).commit();
                }
            }
        };

        WebService.getInstance().requestPlace(receiver, place.getId());

        return true;
    }

    /**
     * Wraps the fragment's places list. When paging is supported and pages remain, one extra
     * loading row sits at index places.size(). For example, with 5 places and pages left, getCount
     * is 6, and position 5 is a loading cell for which getItem returns null.
     */
    protected class PlacesAdapter extends ArrayAdapter<Place> {

        public static final String NO_PHOTO = "NO_PHOTO";

        public static final String LEFT_CELL = "LEFT_CELL";

        public static final String RIGHT_CELL = "RIGHT_CELL";

        private static final int CELL_TYPE_LEFT = 0;

        private static final int CELL_TYPE_RIGHT = 1;

        private static final int CELL_TYPE_LOADING = 2;

        private List<Place> places;

        /**
         * Set to true here when the loading cell first triggers onLoadingCellShown. Rebinding the
         * same cell does not fire the hook again until other code clears this flag.
         */
        public boolean arePlacesRefreshing;

        private boolean supportsPaging;

        private boolean arePagesLeft;


        public PlacesAdapter(Context context, int textViewResourceId, List<Place> objects, boolean supportsPaging) {
            super(context, textViewResourceId, objects);
            places = objects;
            this.supportsPaging = supportsPaging;
        }

        @Override
        public Place getItem(int position) {
            // The loading row has no Place behind it, so it is answered with null before the list
            // is indexed.
            if (supportsPaging && arePagesLeft && position == places.size()) {
                return null;
            }
            return places.get(position);
        }

        @Override
        public int getCount() {
            return places.size() + ((supportsPaging && arePagesLeft) ? 1 : 0);
        }

        @Override
        public int getViewTypeCount() {
            // The loading type is counted only when paging is supported, matching getItemViewType,
            // which never returns it otherwise.
            return supportsPaging ? 3 : 2;
        }

        /**
         * With 4 places and pages left, positions 0 and 2 are left cells, 1 and 3 are right cells,
         * and 4 is the loading cell.
         */
        @Override
        public int getItemViewType(int position) {
            // Even positions use the left layout and odd positions the right one.
            return (supportsPaging && arePagesLeft && position == places.size()) ? CELL_TYPE_LOADING : position % 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Stays null for loading cells, which never read it.
            ViewHolder viewHolder = null;
            int cellType = getItemViewType(position);

            // A new view is inflated by type with the application context and no parent. A
            // recycled view already has its holder in its tag.
            if (convertView == null) {
                switch (cellType) {
                    case CELL_TYPE_LEFT:
                        convertView = View.inflate(TravelPlacesApplication.getAppContext(), R.layout.cell_place_left, null);
                        break;
                    case CELL_TYPE_RIGHT:
                        convertView = View.inflate(TravelPlacesApplication.getAppContext(), R.layout.cell_place_right, null);
                        break;
                    case CELL_TYPE_LOADING:
                        convertView = View.inflate(TravelPlacesApplication.getAppContext(), R.layout.cell_place_loading, null);
                        break;
                    }



                // Loading cells get no holder or tag. The list recycles views by type, so a
                // loading view is only reused for the loading row.
                if (cellType != CELL_TYPE_LOADING) {
                    viewHolder = new ViewHolder();
                    viewHolder.cell = (RelativeLayout) convertView.findViewById(R.id.cell_place);
                    viewHolder.thumbImageView = (ImageView) convertView.findViewById(R.id.cell_place_thumb);
                    viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.cell_place_title);
                    viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.cell_place_description);
                    viewHolder.categoryTextView = (TextView) convertView.findViewById(R.id.cell_place_category);
                    // Sizes the thumbnail to the left_img dimensions, which requires the
                    // thumbnail's parent to use FrameLayout params.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.thumbImageView.getLayoutParams();
                    layoutParams.width = imageWidth;
                    layoutParams.height = imageHeight;

                    FontsService fontsService = FontsService.instance();
                    if (Locale.getDefault().getLanguage().equals(Definitions.RUSSIAN_CODE)) {

                        viewHolder.titleTextView.setTypeface(fontsService.getOpenSansLightFont());
                        viewHolder.descriptionTextView.setTypeface(fontsService.getOpenSansRegularFont());
                        viewHolder.categoryTextView.setTypeface(fontsService.getOpenSansLightFont());
                    }

                    convertView.setTag(viewHolder);
                }

                // The non-Russian font is applied only when a view is inflated. Recycled views
                // keep the font they already have.
                if (!Locale.getDefault().getLanguage().equals(Definitions.RUSSIAN_CODE)) {
                    FontsService.instance().applyFontsRecursive(convertView, FontsService.Fonts.TRADITIONAL_ARABIC_REGULAR);
                }

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (cellType == CELL_TYPE_LOADING) {
                // Fires onLoadingCellShown once per refresh, even though the list may bind the
                // loading cell many times.
                if (!arePlacesRefreshing) {
                    arePlacesRefreshing = true;
                    onLoadingCellShown();
                }

            } else {
                Place place = getItem(position);

                viewHolder.titleTextView.setText(place.getTitle());
                viewHolder.descriptionTextView.setText(place.getShortDescription());
                viewHolder.categoryTextView.setText(place.getCategory().getTitle());

                final RelativeLayout cellRelativeLayout = viewHolder.cell;
                // A new listener is set on every bind so the captured position matches the row now
                // shown. DOWN tints the cell gray, UP restores white and opens the item, CANCEL
                // restores white, and other actions return true.
                convertView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                cellRelativeLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_select));
                                return false;

                            case MotionEvent.ACTION_UP:
                                cellRelativeLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                                return onItemClick(position);

                            case MotionEvent.ACTION_CANCEL:
                                cellRelativeLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                                return false;
                        }

                        return true;
                    }
                });


                // The fetcher is shared by every cell, so its size is set again before each load.
                mImageFetcher.setImageSize(imageWidth, imageHeight);

                // Places without a thumbnail URL show the no-photo drawable directly, without
                // using the fetcher.
                if (place.getThumbUrl() != null) {
                    mImageFetcher.loadImage(place.getThumbUrl(), NO_PHOTO, viewHolder.thumbImageView);
                } else {
                    viewHolder.thumbImageView.setImageResource(R.drawable.no_photo_more);
                }
            }

            return convertView;
        }

        /**
         * Changes what getCount, getItem and getItemViewType return. The list sees the change once
         * the adapter is notified.
         */
        public void setArePagesLeft(boolean arePagesLeft) {
            this.arePagesLeft = arePagesLeft;
        }

        private class ViewHolder {
            RelativeLayout cell;
            ImageView thumbImageView;
            TextView titleTextView;
            TextView descriptionTextView;
            TextView categoryTextView;
        }
    }

}
