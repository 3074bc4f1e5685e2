package com.veltanor.koa;

import android.app.Application;

/**
 * The application under the tests (robolectric.properties). Robolectric ends it after each test,
 * and it then ends the screens that the test left open, so their work ends within the test.
 */
public class TestApplication extends Application {

    @Override
    public void onTerminate() {
        Screens.end();
        super.onTerminate();
    }
}
