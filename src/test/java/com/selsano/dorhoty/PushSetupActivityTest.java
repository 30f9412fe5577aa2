/*
 * Drives PushSetupActivity under Robolectric through its push permission flows: first render, the
 * POST_NOTIFICATIONS request, the app notification settings, skipping, and entering the web app
 * through LauncherActivity. Notification on/off state is set on the shadow NotificationManager,
 * and permission grants on the shadow application. Views are found by the text a TextView starts
 * with, so any change to a Spanish label on screen must be mirrored here. The controller field
 * always holds the latest started activity, so pause, resume, focus and recreate act on it.
 */
package com.selsano.dorhoty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.onesignal.OneSignalSetup;
import com.onesignal.user.PushSubscription;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushSetupActivityTest {
    /**
     * The last line of the status text once the push subscription is active.
     */
    private static final String ACTIVE = "Suscripción OneSignal: activa (estado local)";

    private Application application;
    /**
     * Replaced by every start call.
     */
    private ActivityController<PushSetupActivity> controller;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
    }

    private void setNotifications(boolean enabled) {
        shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(enabled);
    }

    private PushSetupActivity start(Intent intent) {
        controller = Robolectric.buildActivity(PushSetupActivity.class, intent).setup();
        // Runs work posted to the main thread so the first status text is in place before
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private PushSetupActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Adds the root first, then its children in order, giving a pre-order list that includes every
     * nested view.
     */
    private static List<View> views(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /**
     * Returns the first TextView in pre-order whose text starts with the prefix, or null. Buttons
     * match too, and a prefix is enough to find the multi-line status block.
     */
    private static TextView text(PushSetupActivity activity, String prefix) {
        for (View view : views(activity.findViewById(android.R.id.content), new ArrayList<>())) {
            if (view instanceof TextView
                    && ((TextView) view).getText().toString().startsWith(prefix)) {
                return (TextView) view;
            }
        }
        return null;
    }

    private static Button button(PushSetupActivity activity, String label) {
        // If the first match is a plain TextView, the cast throws ClassCastException; if nothing
        // matches, it returns null and the caller fails on use.
        return (Button) text(activity, label);
    }

    private static String status(PushSetupActivity activity) {
        return text(activity, "Permiso Android").getText().toString();
    }

    private static PushSubscription subscription() {
        return OneSignalSetup.getUser().getPushSubscription();
    }

    /**
     * Advances the main looper by one second of simulated time, which the status text needs after
     * notification or subscription state changes.
     */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Entering starts LauncherActivity as a new task with the launch URL, finishes this screen,
     * and records intro_seen_v2 so later starts count as returning.
     */
    private void assertEntered(PushSetupActivity activity) {
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, launch.getAction());
        assertEquals(Uri.parse(application.getString(R.string.launch_url)), launch.getData());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
        assertTrue(application.getSharedPreferences("vdm_native_push", 0)
                .getBoolean("intro_seen_v2", false));
    }

    private void assertSettingsOpened(PushSetupActivity activity) {
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(application.getPackageName(),
                settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void appStartInitialisesThePushLibraryAndRendersTheScreen() {
        setNotifications(false);
        PushSetupActivity activity = start();

        // Starting the screen is enough for an app id to be saved in OneSignal's setup
        // preferences, so the library is initialised at app start.
        assertEquals("00000000-0000-4000-8000-000000000000",
                application.getSharedPreferences("onesignal_setup", 0).getString("app_id", null));
        ImageView logo = (ImageView) views(activity.findViewById(android.R.id.content),
                new ArrayList<>()).stream().filter(v -> v instanceof ImageView).findFirst().get();
        assertTrue(logo.getDrawable() instanceof BitmapDrawable);
        assertNotNull(text(activity, application.getString(R.string.app_name)));
        assertNotNull(text(activity, "Activa las notificaciones"));
        // With notifications off and no token yet, all three status lines show their starting
        // states.
        assertEquals("Permiso Android: pendiente\nToken FCM: pendiente\n"
                + "Suscripción OneSignal: sin permiso", status(activity));
        for (String label : new String[]{"Activar notificaciones", "Entrar a la aplicación",
                "Continuar sin notificaciones", "Ajustes de notificaciones"}) {
            assertTrue(button(activity, label).isEnabled());
        }

        // Turning notifications on after start is picked up within a tick, without any tap.
        setNotifications(true);
        tick();
        assertTrue(status(activity).startsWith("Permiso Android: concedido"));
    }

    @Test
    public void permissionDialogGrantedSubscribesAndDeniedShowsAToast() {
        setNotifications(false);
        PushSetupActivity activity = start();

        button(activity, "Activar notificaciones").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both the request code 410 and POST_NOTIFICATIONS are checked, and the result callbacks
        // below must use the same code.
        assertEquals(410, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // While the system dialog is pending, the activate and enter buttons are disabled so they
        // can't be tapped twice.
        assertFalse(button(activity, "Activar notificaciones").isEnabled());
        assertFalse(button(activity, "Entrar a la aplicación").isEnabled());

        activity.onRequestPermissionsResult(410, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permiso no concedido. Puedes entrar o revisar los ajustes.",
                ShadowToast.getTextOfLatestToast());
        // Denial leaves the user unsubscribed; only the toast reports it.
        assertFalse(subscription().getOptedIn());

        button(activity, "Activar notificaciones").performClick();
        // Both the granted permission and the enabled notification state are set, so the activity
        // sees the same state a real grant would leave.
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        setNotifications(true);
        activity.onRequestPermissionsResult(410, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        tick();

        assertTrue(subscription().getOptedIn());
        assertNotNull(subscription().getToken());
        assertNotNull(subscription().getId());
        assertTrue(status(activity).endsWith(ACTIVE));
        // After subscribing, the permission button is relabelled and disabled.
        Button permission = button(activity, "Notificaciones activadas");
        assertFalse(permission.isEnabled());
    }

    @Test
    public void enabledNotificationsSubscribeDirectly() {
        setNotifications(true);
        PushSetupActivity activity = start();

        button(activity, "Activar notificaciones").performClick();
        tick();

        // With notifications already on, the tap subscribes without asking for the permission.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(subscription().getOptedIn());
        assertTrue(status(activity).endsWith(ACTIVE));
    }

    @Test
    public void grantedButOffOpensSettingsAndSubscribesOnReturn() {
        setNotifications(false);
        // The permission is granted but notifications are off, so the tap opens settings instead
        // of the dialog.
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PushSetupActivity activity = start();

        button(activity, "Activar notificaciones").performClick();
        assertSettingsOpened(activity);
        // Pause and resume stand for leaving to settings and coming back with notifications turned
        // on.
        controller.pause();
        setNotifications(true);
        controller.resume();

        assertTrue(subscription().getOptedIn());
    }

    @Test
    public void settingsButtonOpensTheAppNotificationSettings() {
        PushSetupActivity activity = start();

        button(activity, "Ajustes de notificaciones").performClick();

        assertSettingsOpened(activity);
    }

    @Test
    public void enterButtonStartsTheLauncherWithTheLaunchUrl() {
        PushSetupActivity activity = start();

        button(activity, "Entrar a la aplicación").performClick();

        assertEntered(activity);
    }

    @Test
    public void skipButtonOptsOutThenEnters() {
        setNotifications(true);
        PushSetupActivity activity = start();
        // Opting in first makes the skip button's opt-out visible in the result.
        subscription().optIn();

        button(activity, "Continuar sin notificaciones").performClick();

        assertFalse(subscription().getOptedIn());
        assertEntered(activity);
    }

    @Test
    public void returningUserEntersOnFocusUnlessSettingsWereAskedFor() {
        // Marks the intro as seen, so a plain start enters the app as soon as the window gains
        // focus.
        application.getSharedPreferences("vdm_native_push", 0).edit()
                .putBoolean("intro_seen_v2", true).commit();

        PushSetupActivity returning = start();
        controller.windowFocusChanged(true);
        assertEntered(returning);

        // The vdm_push_settings extra, or an action of the package name plus ".PUSH_SETTINGS",
        // keeps the screen open for a returning user.
        PushSetupActivity byExtra = start(new Intent().putExtra("vdm_push_settings", true));
        controller.windowFocusChanged(true);
        assertNull(shadowOf(byExtra).getNextStartedActivity());

        PushSetupActivity byAction =
                start(new Intent(application.getPackageName() + ".PUSH_SETTINGS"));
        controller.windowFocusChanged(true);
        assertNull(shadowOf(byAction).getNextStartedActivity());
        assertFalse(byAction.isFinishing());
    }

    @Test
    public void recreationKeepsThePendingDialogAndTheReturnFromSettings() {
        setNotifications(false);
        PushSetupActivity activity = start();
        button(activity, "Activar notificaciones").performClick();

        // The pending-dialog state survives recreation, so the enter button stays disabled.
        activity = controller.recreate().get();
        assertFalse(button(activity, "Entrar a la aplicación").isEnabled());

        // Empty arrays, as delivered when a permission request is interrupted, must be handled
        // without a crash.
        activity.onRequestPermissionsResult(410, new String[0], new int[0]);
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        button(activity, "Ajustes de notificaciones").performClick();
        setNotifications(true);
        // The pending return from settings also survives recreation, and the subscription
        // completes in the new instance.
        controller.recreate();

        assertTrue(subscription().getOptedIn());
    }
}
