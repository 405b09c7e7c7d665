package com.belvelix.ijson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation indicates that the annotated field should be exposed for JSON serialization or deserialization.
 * If {@code deserialize=false} is set, this field will not participate in deserialization.
 * If {@code serialize=false} is set, this field will not participate in serialization.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Expose
{
    /**
     * If {@code true} the field marked with this annotation is written out in the JSON while serializing.
     * If {@code false} the field marked with this annotation is skipped from the serialized output.
     * Defaults to {@code true}.
     */
    public boolean serialize() default true;
    
    /**
     * If {@code true} the field marked with this annotation is parsed from the incoming JSON.
     * If {@code false} the field marked with this annotation is skipped from the deserialized output.
     * Defaults to {@code true}.
     */
    public boolean deserialize() default true;
}
