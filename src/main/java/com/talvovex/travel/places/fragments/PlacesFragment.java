/*
 * Shows a paged list of places, filtered by search text and category, with pull-to-refresh. The
 * search string, category and next page number are static, so every instance reads and writes the
 * same values. After the views are injected, initialize loads page 1 if the list is empty and
 * otherwise only redraws it. The search view and the category dialog change the static filters,
 * and then applyFilter reloads from page 1. refreshPlaces asks for currentLoadingPage. Its reply
 * replaces or extends places on the UI thread, advances the page and switches between the list and
 * the empty view.
 */
package com.talvovex.travel.places.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.talvovex.travel.places.Definitions;
import com.talvovex.travel.places.R;
import com.talvovex.travel.places.TravelPlacesApplication;
import com.talvovex.travel.places.domain.Category;
import com.talvovex.travel.places.domain.response.CategoryListResponseModel;
import com.talvovex.travel.places.domain.response.PlaceListResponseModel;
import com.talvovex.travel.places.network.ResponseReceiver;
import com.talvovex.travel.places.network.WebService;
import com.talvovex.travel.places.services.FontsService;
import com.flurry.android.FlurryAgent;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@EFragment(R.layout.fragment_places)
public class PlacesFragment extends BasePlacesFragment {
    /**
     * Being static, the search text, category and page are kept when the fragment is recreated,
     * for as long as the process lives.
     */
    private static String currentSearchString;
    private static Category currentCategory;
    /**
     * Page the next refreshPlaces call asks for; both reloadPlaces methods reset it to 1, and it
     * goes up by one after each reply is applied.
     */
    private static int currentLoadingPage;

    @AfterViews
    void initialize() {
        FlurryAgent.logEvent(getClass().getName());
        super.init();
        // The static search string starts as null; an empty string is sent instead.
        if (currentSearchString == null) {
            currentSearchString = "";
        }
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reloadPlaces();
            }
        });
        // When places already holds items, the adapter is only told to redraw and nothing is
        // fetched.
        if (places.size() == 0) {
            reloadPlaces();
        } else {
            placesAdapter.notifyDataSetChanged();
        }

        refreshCategoryTitle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // Built with the action bar's themed context so the search field matches the bar.
        final SearchView searchView = new SearchView(((SherlockFragmentActivity) getActivity()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.menu_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                currentSearchString = query;
                applyFilter();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // only a cleared query resets the filter while typing
                if (newText.equals("")) {
                    currentSearchString = newText;
                    applyFilter();
                    return true;
                }
                // Returning false for any other text leaves it to the SearchView, so typing alone
                // never sends a request.
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopening the search field shows the last query without submitting it again.
                searchView.setQuery(currentSearchString, false);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                currentSearchString = "";
                applyFilter();
                return true;
            }
        });


        // Item ids and order are 2 for search and 1 for the filter, so the filter comes first;
        // both use the menu_search title.
        menu.add(Menu.NONE, 2, 2, R.string.menu_search).setIcon(R.drawable.abs__ic_search)
                .setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW |
                        MenuItem.SHOW_AS_ACTION_IF_ROOM
                );
        menu.add(Menu.NONE, 1, 1, R.string.menu_search).setIcon(R.drawable.filter)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The category list is fetched again each time the filter is tapped, and
                        // the dialog is built from that reply.
                        WebService.getInstance().requestCategories(new ResponseReceiver<CategoryListResponseModel>() {
                            @Override
                            public void onSuccess(CategoryListResponseModel response) {
                                // The reply may arrive after the fragment has left its activity;
                                // without this check the dialog would have no context.
                                if (getActivity() == null) return;
                                final List<Category> categories = response.getCategoryList();

                                final List<String> stringCategories = new ArrayList<String>();
                                // Row 0 of the dialog is the all-categories label, so the dialog
                                // has one more row than there are categories.
                                stringCategories.add(TravelPlacesApplication.getResourceString(R.string.all_categories));
                                for (Category c : categories) {
                                    stringCategories.add(c.getTitle());
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.choose_category);

                                final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(),
                                        android.R.layout.select_dialog_item, android.R.id.text1, stringCategories.toArray(new String[stringCategories.size()])) {
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        // Rows get the traditional Arabic typeface unless the
                                        // locale language equals Definitions.RUSSIAN_CODE, the
                                        // same rule used for the rest of the screen.
                                        if (!Locale.getDefault().getLanguage().equals(Definitions.RUSSIAN_CODE)) {
                                            TextView textViewItem = (TextView) view.findViewById(android.R.id.text1);
                                            textViewItem.setTypeface(FontsService.instance().getTraditionalArabicFont());
                                        }

                                        return view;
                                    }
                                };

                                builder.setAdapter(adapter, new
                                        DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int item) {
                                                // item 0 is the "all categories" entry
                                                if (item == 0) setCurrentCategory(null);
                                                else setCurrentCategory(categories.get(item - 1));
                                                // Rows from 1 on are shifted by one into categories,
                                                // so row 3 picks categories.get(2); either way the
                                                // list reloads from page 1.
                                                applyFilter();
                                            }
                                        }
                                );
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        });
                        return true;
                    }
                }).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    private void setCurrentCategory(Category category) {
        currentCategory = category;
    }

    /**
     * Every filter change goes through here: it updates the title, then reloads from page 1 with
     * the loading indicator shown.
     */
    private void applyFilter() {
        refreshCategoryTitle();
        reloadPlaces(true);
    }

    /**
     * The activity title shows the chosen category, or the all-categories label when none is set;
     * getActivity must not be null here.
     */
    private void refreshCategoryTitle() {
        if (currentCategory == null) {
            getActivity().setTitle(R.string.all_categories);
        } else {
            getActivity().setTitle(currentCategory.getTitle());
        }
    }


    public void reloadPlaces() {
        currentLoadingPage = 1;
        refreshPlaces();
    }

    @Override
    protected void onLoadingCellShown() {
        refreshPlaces();
    }

    public void reloadPlaces(boolean shouldShowLoadingIndicator) {
        currentLoadingPage = 1;
        refreshPlaces(shouldShowLoadingIndicator);
    }

    public void refreshPlaces() {
        // The loading indicator is shown only when nothing is listed yet, so later pages load
        // without it.
        refreshPlaces(places.size() == 0);
    }

    public void refreshPlaces(boolean shouldShowLoadingIndicator) {
        ResponseReceiver<PlaceListResponseModel> receiver = new ResponseReceiver<PlaceListResponseModel>() {
            @Override
            public void onSuccess(final PlaceListResponseModel response) {
                // A reply that comes after the list has left its activity is dropped.
                if (getActivity() == null) return;
                // The list and adapter are changed on the UI thread, since the reply may be
                // delivered on another thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Page 1 replaces the list and later pages append to it. Example with 3
                        // total pages: page 1 clears and fills the list, passes true (1 < 3) and
                        // moves currentLoadingPage to 2; page 3 passes false (3 < 3).
                        if (response.getPage() == 1) {
                            places.clear();
                        }
                        places.addAll(response.getPlaces());
                        placesAdapter.setArePagesLeft(response.getPage() < response.getTotalPages());
                        placesAdapter.notifyDataSetChanged();

                        // A saved scroll position is applied once, after the list has taken the
                        // new data, and is then reset to 0 so later pages do not jump back.
                        if (sListViewPosition != 0 && !placesAdapter.arePlacesRefreshing) {
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.getRefreshableView().setSelection(sListViewPosition);
                                    sListViewPosition = 0;
                                }
                            });
                        }
                        listView.onRefreshComplete();
                        currentLoadingPage++;
                        placesAdapter.arePlacesRefreshing = false;
                        // An empty result shows the places_lack view instead of the list.
                        if (places.size() == 0) {
                            getActivity().findViewById(R.id.places_lack).setVisibility(View.VISIBLE);
                            getActivity().findViewById(R.id.places_list).setVisibility(View.GONE);
                        } else {
                            getActivity().findViewById(R.id.places_lack).setVisibility(View.GONE);
                            getActivity().findViewById(R.id.places_list).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
        // Category id 0 is sent when no category is chosen; the search string is not null here
        // once initialize has run.
        WebService.getInstance().requestPlaces(receiver, null, currentLoadingPage, 0, currentCategory != null ? currentCategory.getId() : 0,
                currentSearchString, shouldShowLoadingIndicator);
    }

}
