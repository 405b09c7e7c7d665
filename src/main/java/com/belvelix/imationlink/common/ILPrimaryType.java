/*
 * The six top-level content categories the app switches between.
 */
package com.belvelix.imationlink.common;

public enum ILPrimaryType {
	Photos,Music,Videos,Files,Settings,Contacts
}
