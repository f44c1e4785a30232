package de.norbenor.smarthorses;

import org.junit.rules.ExternalResource;

import standin.StandIn;

/**
 * Starts a freshly seeded backend stand-in on a free port for each test, points the app at it
 * and logs the app out.
 */
public class StandInRule extends ExternalResource {

    public StandIn standIn;

    @Override
    protected void before() throws Throwable {
        standIn = StandIn.start(0);
        System.setProperty("smarthorses.api.url", standIn.baseUrl());
        System.setProperty("smarthorses.app.version", "STANDARD");
        AppManager.getInstance().reset();
    }

    @Override
    protected void after() {
        standIn.stop();
        AppManager.getInstance().reset();
    }
}
