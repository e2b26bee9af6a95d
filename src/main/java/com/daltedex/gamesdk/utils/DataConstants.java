package com.daltedex.gamesdk.utils;

public class DataConstants {
    /**
     * Key appended to the ad-event sign input (AdsProxy). It is issued by the ad host and is not
     * part of this source, so it is empty here.
     */
    public static final String ADS_PRIVATEKE = "";
}
