/*
 * Lets serialization skip chosen fields, judged by their attributes, or whole classes.
 */
package com.belvelix.ijson;

public interface ExclusionStrategy
{   
    public boolean shouldSkipField(FieldAttributes f);
    public boolean shouldSkipClass(Class<?> clazz);
}
