/*
 * Groups shared integer constants into nested interfaces: ad timing in days, the preview filter
 * limit, and three distinct request codes so results can be told apart.
 */
package com.privenex.camerano;

public interface Constants {
    public interface Ads {
        public static final int ADS_FREE_DAYS = 0 ;
        public static final int ADS_LEVEL_2_WAIT_DAYS = 1;


    }
    public interface Fx {
        public static final int MAX_PREVIEW_FILTERS = 4;
    }

    public interface RequestCodes {
        public static final int CUSTOM_STORAGE_FILE = 11;
        public static final int LOCATION_PERMISSIONS = 12;
        public static final int MAIN_PERMISSIONS = 10;
    }

}
