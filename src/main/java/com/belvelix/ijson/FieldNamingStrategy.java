/*
 * Maps a reflected Java field to the name it gets in JSON.
 */
package com.belvelix.ijson;

import java.lang.reflect.Field;

public interface FieldNamingStrategy
{
    public String translateName(Field f);
}
