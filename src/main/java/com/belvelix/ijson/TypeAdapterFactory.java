/*
 * Builds a TypeAdapter for a requested TypeToken, with the Gson instance given as context.
 */
package com.belvelix.ijson;

import com.belvelix.ijson.reflect.TypeToken;

public interface TypeAdapterFactory
{
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
