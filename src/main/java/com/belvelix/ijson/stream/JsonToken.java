package com.belvelix.ijson.stream;

/**
 * A structure or name describing the contents of a token parsed from a JSON stream.
 */
public enum JsonToken
{
    BEGIN_ARRAY,
    END_ARRAY,
    BEGIN_OBJECT,
    END_OBJECT,
    /**
     * A property name inside an object, kept distinct from a STRING value.
     */
    NAME,
    STRING,
    NUMBER,
    BOOLEAN,
    NULL,
    /**
     * Reported once the top-level value has been fully read.
     */
    END_DOCUMENT
}
