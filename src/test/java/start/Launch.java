package start;

import android.app.Activity;
import android.content.Intent;

import com.fennerex.imageresizer.imagecompressor.activity.SplashActivity;
import com.fennerex.imageresizer.imagecompressor.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ConfigBackend;

/**
 * The program's start (README): runs the app in its host, Robolectric. It starts the config
 * backend stand-in, grants the storage permissions, registers the media store stand-in, launches
 * SplashActivity and builds each activity it starts until the home screen shows. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        ConfigBackend backend = Host.backend();
        Host.grantStorage();
        Host.mediaStore();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        splash.get().apiUrl = backend.url();
        splash.setup();
        Activity screen = splash.get();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        while (!(screen instanceof StartActivity)) {
            // Waits up to 30 s for each screen.
            Intent next = Host.awaitStarted(30000);
            if (next == null) {
                throw new IllegalStateException(screen.getClass().getSimpleName() + " opened no screen");
            }
            // Needs an explicit intent, since getComponent() is null otherwise and this throws.
            // The intent is passed on so the screen sees its extras.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
        }
        backend.stop();
    }
}
