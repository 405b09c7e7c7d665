package com.belvelix.ijson.internal;

import com.belvelix.ijson.stream.JsonReader;

import java.io.IOException;

/**
 * Internal-only APIs into the iJson streaming parser implemented in 
 * {@link com.belvelix.ijson.stream.JsonReader}.
 */
public abstract class JsonReaderInternalAccess
{

    /**
     * Public and non-final. It stays null until assigned, so earlier calls throw
     * NullPointerException.
     */
    public static JsonReaderInternalAccess INSTANCE;

    /**
     * Changes the type of the current property name token to a string value.
     */
    public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
