/*
 * Declares an empty class with no members.
 */
package com.belvelix.database;

public class ILPlayListMgr {
}
