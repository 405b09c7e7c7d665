/*
 * Lists search criteria, each pairing a query term with an int. toString returns the query term,
 * so code that needs the constant name, as valueOf does, must use name().
 */
package com.belvelix.util;

/**
 * Criteria a file can be searched.
 * 
 *
 */
public enum ILSearchField {
    ALL("all", 0),
    
    MUSIC_ARTIST("art",             1),
    MUSIC_ALBUM("alb",              2),
    MUSIC_GENRE("genre",           3),
    MUSIC_PLAYLIST("playlist",      4);

    private int resourceId;
    private String name;
    
    ILSearchField(String name, int rid) {
        resourceId = rid;
        this.name = name;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getQueryTerm() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
