/*
 * Holds the global SDK server base URL and library build type.
 */
package com.norvavo.android.variant;

public class Variant {
    public static String serverUrl = "https://sdk.norvavo.com";

    public static LibraryType type = LibraryType.Production;
}
