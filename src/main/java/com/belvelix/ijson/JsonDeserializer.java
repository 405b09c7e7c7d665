/*
 * Custom hook that turns a JsonElement into a T, throwing JsonParseException on failure.
 */
package com.belvelix.ijson;

import java.lang.reflect.Type;

public interface JsonDeserializer<T>
{
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException;
}
