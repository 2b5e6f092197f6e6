// Stand-in server part: starts the stand-in server before the tests run (surefire's listener, see pom.xml).
package com.obsanex.stub;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start();
    }
}
