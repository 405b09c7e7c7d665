package com.norvavo.android.variant;

/**
 * Build flavour of the library.
 */
public enum LibraryType {
    Production
}
