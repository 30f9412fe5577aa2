/*
 * Checks three parts of the app frame under Robolectric. The launcher activity asks for user
 * portrait and starts an activity with the launch URL it received. The delegation service returns
 * a binder for the trusted web activity service action. SuppressionCompat attaches a suppressed
 * throwable and rejects null on either side.
 */
package com.selsano.dorhoty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import compat.SuppressionCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppFrameTest {
    private static final String LAUNCH_URL = "https://example.com/";

    @Test
    public void launcherActivityOpensTheLaunchUrlInPortrait() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LAUNCH_URL));
        LauncherActivity activity =
                Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // Lets work posted during setup run before the started activity is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT,
                activity.getRequestedOrientation());
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertNotNull(launched);
        // The URI passes unchanged from the incoming VIEW intent to the started one.
        assertEquals(Uri.parse(LAUNCH_URL), launched.getData());
    }

    @Test
    public void delegationServiceBindsForItsManifestAction() {
        DelegationService service = Robolectric.buildService(DelegationService.class).create().get();
        Intent bind = new Intent(
                "android.support.customtabs.trusted.TRUSTED_WEB_ACTIVITY_SERVICE");

        // onBind is called directly with the action, so only a non-null binder is checked, not the
        // manifest filter.
        assertNotNull(service.onBind(bind));
    }

    @Test
    public void suppressionCompatAddsTheSuppressedThrowable() {
        // The empty anonymous body means the inherited addSuppressed is what runs.
        SuppressionCompat compat = new SuppressionCompat() {};
        Throwable cause = new IllegalStateException("cause");
        Throwable suppressed = new RuntimeException("suppressed");

        compat.addSuppressed(cause, suppressed);

        assertSame(suppressed, cause.getSuppressed()[0]);
        // A null primary or a null suppressed throwable each raises NullPointerException.
        assertThrows(NullPointerException.class, () -> compat.addSuppressed(null, suppressed));
        assertThrows(NullPointerException.class, () -> compat.addSuppressed(cause, null));
    }
}
