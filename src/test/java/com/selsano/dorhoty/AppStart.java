/*
 * The start: runs the app under Robolectric, which stands in for Android. Robolectric creates the
 * manifest's Application and runs onCreate, then this starts the manifest's MAIN/LAUNCHER activity
 * and prints what its screen shows. Run it with the README's start command.
 */
package com.selsano.dorhoty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        android.app.Application application = RuntimeEnvironment.getApplication();
        // Limiting the query to the app's own package keeps launcher activities of other packages
        // out of the match.
        Intent main = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        // Takes the first match; with no MAIN/LAUNCHER entry, get(0) throws
        // IndexOutOfBoundsException.
        ResolveInfo launcher = application.getPackageManager().queryIntentActivities(main, 0).get(0);
        // asSubclass throws ClassCastException if the manifest names a class that isn't an
        // Activity.
        Class<? extends Activity> activityClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);

        // setup takes the activity through create, start and resume, with the MAIN intent as its
        // launching intent.
        Activity activity = Robolectric.buildActivity(activityClass, main).setup().get();
        // Runs work posted to the main thread so the printed tree shows the settled screen.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Application: " + application.getClass().getName());
        System.out.println("Screen: " + activityClass.getName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first. Button is tested before TextView because a Button is a
     * TextView and would otherwise print as plain text. Views that are none of these types and
     * have no children print nothing.
     */
    private static void print(View view) {
        if (view instanceof Button) {
            Button button = (Button) view;
            // Disabled buttons get a ", disabled" tag inside the brackets.
            System.out.println("[button" + (button.isEnabled() ? "" : ", disabled") + "] "
                    + button.getText());
        } else if (view instanceof ImageView) {
            System.out.println("[image]");
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
