package com.teldarix.learn_to_draw;

import com.teldarix.learn_to_draw.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, and writes a PNG of each screen it reached to
 * target/screens/: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity home = startApp();
        screenshot(home, "home");
    }
}
