/*
 * A mutable record of one session. The Tree constructor turns the initial condition into minified
 * JSON text, so the record holds a string in its place. After construction only the session key
 * and the test cycle can be changed.
 */
package com.norvavo.android.common;

import com.norvavo.android.protocol.model.Bootstrap;
import com.norvavo.android.session.TestCycle;

/**
 * What is stored about a session: its key, its initial condition as JSON text, the bootstrap of
 * its login and the chosen test cycle.
 */
public class SessionInfo {

    /**
     * Stored as JSON text rather than as a Tree.
     */
    private String initialCondition;
    private String sessionKey;
    private Bootstrap bootstrap;
    private TestCycle testCycle;

    /**
     * Leaves every field null.
     */
    public SessionInfo() {
    }

    public SessionInfo(String initialCondition, String sessionKey, Bootstrap bootstrap,
            TestCycle testCycle) {
        this.initialCondition = initialCondition;
        this.sessionKey = sessionKey;
        this.bootstrap = bootstrap;
        this.testCycle = testCycle;
    }

    public SessionInfo(Tree initialCondition, String sessionKey, Bootstrap bootstrap,
            TestCycle testCycle) {
        // A null tree stays null here rather than being written out as "{}".
        this(initialCondition == null ? null : initialCondition.toMinifiedJSON(), sessionKey,
                bootstrap, testCycle);
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getInitialCondition() {
        return initialCondition;
    }

    public Bootstrap getBootstrap() {
        return bootstrap;
    }

    public TestCycle getTestCycle() {
        return testCycle;
    }

    public void setTestCycle(TestCycle testCycle) {
        this.testCycle = testCycle;
    }
}
