package com.norvavo.android.session;

/**
 * A uTest test cycle the reports of a session belong to.
 */
public class TestCycle {

    private final int id;
    private final String name;

    public TestCycle(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
