package com.belvelix.ijson.internal;

/** Constructs instances of type {@code T}. */
public interface ObjectConstructor<T>
{
    /**
     * Takes no arguments, so everything needed to build T is fixed when the constructor is made.
     */
    public T construct();
}
