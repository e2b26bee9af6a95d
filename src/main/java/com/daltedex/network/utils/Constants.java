/*
 * Defines one shared string key constant for use across the network utilities.
 */
package com.daltedex.network.utils;

public class Constants {
    public  static final String DEVICEID_KEY = "deviceid_key";
}
