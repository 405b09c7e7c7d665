/*
 * Supplies a new instance of a requested type during deserialization.
 */
package com.belvelix.ijson;

import java.lang.reflect.Type;

public interface InstanceCreator<T>
{
    public T createInstance(Type type);
}
