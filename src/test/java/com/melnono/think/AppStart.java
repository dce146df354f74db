package com.melnono.think;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melnono.think.startactivity.StartPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command of the README (not part of `mvn test`): starts the launcher activity against the
 * backend replacement, follows the screens the app opens, and prints the one it lands on.
 */
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.melnono.think", StartPageActivity.class.getName());
        Activity screen = Robolectric.buildActivity(StartPageActivity.class, launcher).setup().get();
        Intent started;
        // a screen is landed on when it opens no other within 8 s (the ad page counts down its set time)
        while ((started = nextStarted(screen)) != null) {
            Class<? extends Activity> next = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(next, started).setup().get();
        }
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println(texts(screen.getWindow().getDecorView()));
    }

    private static Intent nextStarted(Activity screen) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started != null) {
                return started;
            }
        }
        return null;
    }
}
