/*
 * Custom hook that turns a T into a JsonElement, using a context for nested values.
 */
package com.belvelix.ijson;

import java.lang.reflect.Type;

public interface JsonSerializer<T>
{
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
