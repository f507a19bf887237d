package com.talvovex.travel.places.database;

import com.talvovex.travel.places.domain.Place;

import java.util.List;

/**
 * Recent storage helper (Serializable objects).
 */
public class RecentStorageHelper {
    /**
     * File name.
     */
    private static final String FILE_NAME = "temp.dat";

    /**
     * Add place to the recent.
     *
     * @param place the place.
     */
    public static void addPlaceToRecent(Place place) {
        List<Place> recentPlaces = getRecentPlaces();
        for (Place placeItem : recentPlaces) {
            // Places are matched by id. An already-recent place is neither re-added nor moved.
            if (placeItem.getId() == place.getId()) {
                return;
            }
        }

        // Newest first.
        recentPlaces.add(0, place);
        ItemsStorage.save(recentPlaces, FILE_NAME);
    }

    /**
     * Get list of recent places.
     *
     * @return list of recent places.
     */
    public static List<Place> getRecentPlaces() {
        // Place must be Serializable for this file to round-trip.
        return ItemsStorage.load(FILE_NAME);
    }

    /**
     * Clear recent places.
     */
    public static void clearRecentPlaces() {
        ItemsStorage.clear(FILE_NAME);
    }
}
