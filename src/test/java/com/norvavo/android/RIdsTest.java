/*
 * Walks every nested class of R by reflection. It checks that each public int field equals the
 * identifier that Resources resolves for the same field name and type name in the
 * com.belvelix.imationlink package. A mismatch fails with "type/name" as its message.
 */
package com.norvavo.android;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-written ids of the SDK's R must be the ids the app's resources get at run time. */
@RunWith(RobolectricTestRunner.class)
public class RIdsTest {

    @Test
    public void everyFixedIdIsTheRuntimeId() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int count = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                String name = type.getSimpleName() + "/" + field.getName();
                assertEquals(name, field.getInt(null),
                        resources.getIdentifier(field.getName(), type.getSimpleName(), "com.belvelix.imationlink"));
                count++;
            }
        }
        // The total catches fields added to or dropped from R, so it must change whenever R does.
        assertEquals(294, count);
    }
}
