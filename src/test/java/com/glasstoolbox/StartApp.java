package com.glasstoolbox;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app: MainActivity under Robolectric, its catalog server at -Dcatalog.url, printing
 * what its screen shows. Not a test: run it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_CATALOG_URL, System.getProperty("catalog.url"));
        System.out.println(MainActivityTest.screenText(Robolectric.buildActivity(MainActivity.class, intent).setup().get()));
    }
}
