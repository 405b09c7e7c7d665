/*
 * Given to custom deserializers so they can deserialize nested elements into a target type.
 */
package com.belvelix.ijson;

import java.lang.reflect.Type;

public interface JsonDeserializationContext
{
    public <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
