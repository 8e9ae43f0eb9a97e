package ru.valdezo.qibla;

/**
 * Wrapper class for the manifest permission and meta data tags
 */
public final class Manifest {

    /**
     * Nested as permission so callers write Manifest.permission.MAPS_RECEIVE.
     */
    public static final class permission {

        /**
         * Permission that is required to receive the map rendering data.
         */
        public static final String MAPS_RECEIVE = "ru.valdezo.qibla.permission.MAPS_RECEIVE";

    }
}
