/*
 * Application subclass that runs an empty init_ step before its parent's onCreate.
 */
package com.talvovex.travel.places;

public final class TravelPlacesApplication_
    extends TravelPlacesApplication
{


    private void init_() {
    }

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

}
