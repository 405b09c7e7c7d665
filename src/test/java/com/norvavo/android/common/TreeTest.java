/*
 * Builds one sample tree from slash-separated paths holding an int, a float, a null, a double and
 * an array of subtrees. It checks that the minified JSON keeps each value at its nested path. It
 * also checks that the flat map, replayed through setValue, yields identical JSON.
 */
package com.norvavo.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** Messages and conditions are built as trees; the service and the condition diffs read them back. */
public class TreeTest {

    private static Tree sample() {
        Tree device = new Tree();
        device.setValue("name", "Pixel \"7\"");
        Tree tree = new Tree();
        tree.setValue("screen/rotation", 90);
        tree.setValue("power/battery/level", 45.5f);
        // A null value must still create its key: JSON shows it as null, and the flat map still
        // holds the path.
        tree.setValue("telephony/carrier", null);
        tree.setValue("timestamp", 1718000000.25);
        tree.setValue("networking/interfaces/bluetooth/medium/paired-devices", new Tree[] {device});
        // Attaching an empty tree at an existing path must keep the bluetooth branch below it,
        // since the JSON check still reads it there.
        tree.attachTree("networking/interfaces", new Tree());
        return tree;
    }

    @Test
    public void jsonKeepsPathsNullsNumbersAndArrays() throws Exception {
        JSONObject json = new JSONObject(sample().toMinifiedJSON());
        assertEquals(90, json.getJSONObject("screen").getInt("rotation"));
        assertEquals(45.5, json.getJSONObject("power").getJSONObject("battery").getDouble("level"), 0);
        assertTrue(json.getJSONObject("telephony").isNull("carrier"));
        assertEquals(1718000000.25, json.getDouble("timestamp"), 0);
        assertEquals("Pixel \"7\"", json.getJSONObject("networking").getJSONObject("interfaces")
                .getJSONObject("bluetooth").getJSONObject("medium").getJSONArray("paired-devices")
                .getJSONObject(0).getString("name"));
    }

    @Test
    public void flatValuesRebuildTheSameTree() {
        Tree rebuilt = new Tree();
        Map<String, Object> flat = sample().toFlat();
        assertTrue(flat.containsKey("telephony/carrier"));
        for (Map.Entry<String, Object> e : flat.entrySet()) {
            rebuilt.setValue(e.getKey(), e.getValue());
        }
        // Comparing whole JSON strings also checks key order and number formatting, not only the
        // values.
        assertEquals(sample().toMinifiedJSON(), rebuilt.toMinifiedJSON());
    }
}
