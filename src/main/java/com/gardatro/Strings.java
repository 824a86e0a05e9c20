/*
 * Returns the given string unchanged; no resource lookup happens here.
 */
package com.gardatro;

public class Strings {
    
    public static String getResource(String string) {
        return string;
   }
}
