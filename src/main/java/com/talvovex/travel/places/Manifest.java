package com.talvovex.travel.places;

/**
 * Helper class for interfacing with the permissions
 * declared in <code>AndroidManifest.xml</code>.
 */
public final class Manifest {
    /**
     * Valid permissions values.
     */
    public static final class permission {
        /**
         * Must equal the permission name declared in AndroidManifest.xml.
         */
        public static final String MAPS_RECEIVE = "com.talvovex.travel.places.permission.MAPS_RECEIVE";
    }
}
