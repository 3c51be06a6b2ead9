/*
 * Test application whose onTerminate, run by Robolectric after each test, ends every app AppDriver
 * started.
 */
package com.fennenex;

import android.app.Application;

/**
 * The application object of the tests and the start command (robolectric.properties), the plain one the
 * app's manifest implies. Robolectric calls onTerminate at the end of each test: the test's apps end there.
 */
public class TestApplication extends Application {
    @Override
    public void onTerminate() {
        super.onTerminate();
        AppDriver.endAll();
    }
}
