/*
 * Lets custom serializers turn nested objects into JsonElement, optionally with an explicit type.
 */
package com.belvelix.ijson;

import java.lang.reflect.Type;

public interface JsonSerializationContext
{
    public JsonElement serialize(Object src);
    public JsonElement serialize(Object src, Type typeOfSrc);
}
