/*
 * Delegates string hashing to the imported MD5 helper class.
 */
package com.daltedex.network.utils;

import com.jalvetra.util.MD5;

public class MD5Utils {
    public  static  String MD52String(String input){
        return MD5.MD52String(input);
    }
}
