/*
 * Builds, in code, a setup screen that offers to enable notifications before handing off to
 * LauncherActivity with the configured launch URL. The permission button runs
 * requestNotificationPermission, which either calls into the OneSignal SDK, shows the runtime
 * permission dialog, or opens the system settings; onRequestPermissionsResult and onResume pick up
 * the outcome of the last two. A main-thread runnable re-renders the status text and button states
 * every second while the activity is resumed. The flags requestingPermission and resumeOptIn
 * survive recreation through the saved instance state. A preference flag lets returning users go
 * straight into the app once the window gains focus.
 */
package com.selsano.dorhoty;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import res.Drawables;
import res.Strings;

public class PushSetupActivity extends Activity {
    private static final String TAG = "VDMPush";

    private static final String PREFS = "vdm_native_push";
    /**
     * Written true only after a successful launch in enterApp, and read in onCreate to decide
     * whether to skip the screen.
     */
    private static final String PREF_INTRO_SEEN = "intro_seen_v2";

    /**
     * Echoed back in onRequestPermissionsResult, which ignores results carrying any other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 410;

    /**
     * Bound to the main looper, so refreshStatus always touches the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself every 1000 ms, so it keeps polling until onPause or onDestroy removes it.
     */
    private final Runnable statusRefresher = new Runnable() {
        @Override
        public void run() {
            refreshStatus();
            handler.postDelayed(this, 1000);
        }
    };

    private Button enterButton;
    private Button permissionButton;
    private TextView statusView;
    /**
     * Set in onCreate for returning users and consumed on the first gain of window focus.
     */
    private boolean introPending;
    /**
     * True while the system permission dialog is pending; it blocks enterApp and disables the
     * permission and enter buttons.
     */
    private boolean requestingPermission;
    /**
     * Tells onResume that the user was sent to a settings screen and should be subscribed if
     * notifications are now on.
     */
    private boolean resumeOptIn;
    /**
     * Set once the launch intent has started; after that no status refresh, permission request or
     * second launch happens.
     */
    private boolean launched;

    /**
     * A missing NotificationManager counts as disabled.
     */
    private boolean isNotificationsEnabled() {
        NotificationManager manager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        return manager != null && manager.areNotificationsEnabled();
    }

    private void openNotificationSettings() {
        Intent settings = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        settings.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        // Set before starting the activity, so the flag is already up when onResume runs on
        // return.
        resumeOptIn = true;

        try {
            startActivity(settings);
            // Return on success; only a thrown exception falls through to the app details page.
            return;
        } catch (RuntimeException _exception) {}

        // Fall back to the app details page when the notification page is unavailable.
        try {
            startActivity(new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName())
            ));
        } catch (RuntimeException _exception) {
            // No settings screen opened, so onResume must not try to subscribe.
            resumeOptIn = false;

            Toast.makeText(
                    this,
                    "Abre los ajustes de Android manualmente.",
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    private void enterApp() {
        // launched stops a second start, for example a button tap arriving after the automatic
        // entry from onWindowFocusChanged.
        if (
                launched
                        || requestingPermission
                        || isFinishing()
                        || isDestroyed()
        ) {
            return;
        }

        Intent launchIntent = new Intent(this, LauncherActivity.class);
        launchIntent.setAction(Intent.ACTION_VIEW);
        launchIntent.setData(Uri.parse(getString(Strings.launchUrl)));
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(launchIntent);
            // The flag and the preference are set only after startActivity returns, so a failed
            // start leaves the intro unseen and lets the user retry.
            launched = true;

            getSharedPreferences(PREFS, MODE_PRIVATE)
                    .edit()
                    .putBoolean(PREF_INTRO_SEEN, true)
                    .apply();

            finish();
        } catch (RuntimeException exception) {
            Log.e(TAG, "No se pudo abrir la TWA", exception);

            Toast.makeText(
                    this,
                    "No se pudo abrir la aplicación. Intenta nuevamente.",
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Any runtime exception from the SDK call becomes a toast, and the status is refreshed either
     * way.
     */
    private void subscribeToPush() {
        try {
            com.onesignal.OneSignalSetup.getUser().getPushSubscription().optIn();
            Log.i(TAG, "Solicitud de suscripción nativa realizada");
        } catch (RuntimeException exception) {
            Log.w(TAG, "No se pudo solicitar suscripción", exception);

            Toast.makeText(
                    this,
                    "No se pudo solicitar la suscripción. Intenta nuevamente.",
                    Toast.LENGTH_LONG
            ).show();
        }

        refreshStatus();
    }

    /**
     * Chooses one path. Enabled notifications go straight to subscribeToPush. Below API 33, or
     * with POST_NOTIFICATIONS already granted but notifications still off, only the settings
     * screen can change anything. Otherwise the runtime dialog is shown. Example: API 34, not
     * granted and off gives the dialog, while API 30 and off gives settings.
     */
    private void requestNotificationPermission() {
        if (requestingPermission || launched) {
            return;
        }

        if (isNotificationsEnabled()) {
            subscribeToPush();
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || checkSelfPermission(
                Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED) {
            openNotificationSettings();
            return;
        }

        // Raised and rendered before the dialog, so the buttons are disabled while it is showing.
        requestingPermission = true;
        refreshStatus();

        try {
            requestPermissions(
                    new String[]{
                            Manifest.permission.POST_NOTIFICATIONS
                    },
                    PERMISSION_REQUEST_CODE
            );
        } catch (RuntimeException exception) {
            // The request failed, so clear the flag and fall back to the settings screen.
            requestingPermission = false;
            Log.w(TAG, "No se pudo solicitar el permiso", exception);
            refreshStatus();
            openNotificationSettings();
        }
    }

    /**
     * statusView is null until onCreate builds the views. permissionButton and enterButton are
     * assigned right after it and before the first call, so they are non-null whenever this check
     * passes.
     */
    private void refreshStatus() {
        if (statusView == null || launched) {
            return;
        }

        boolean permissionEnabled = isNotificationsEnabled();
        boolean isRegistered = false;
        boolean hasToken = false;
        boolean hasPlayer = false;
        boolean oneSignalReady = false;

        // The push SDK may throw while it is not yet initialized.
        try {
            isRegistered = com.onesignal.OneSignalSetup.getUser().getPushSubscription().getOptedIn();
            String token = com.onesignal.OneSignalSetup.getUser().getPushSubscription().getToken();
            String playerID = com.onesignal.OneSignalSetup.getUser().getPushSubscription().getId();

            hasToken = token != null && !token.isEmpty();
            hasPlayer = playerID != null && !playerID.isEmpty();
            // Reached only if all three calls return, so oneSignalReady means the SDK answered
            // every query.
            oneSignalReady = true;
        } catch (RuntimeException ignored) {}

        // The subscription counts as active only when all four checks hold; a missing token or id
        // keeps it pending.
        boolean active =
                permissionEnabled
                        && isRegistered
                        && hasToken
                        && hasPlayer;

        // The text has three lines. For example, permission granted but the SDK throwing gives the
        // OneSignal unavailable line and a pending or disabled subscription.
        statusView.setText(
                (permissionEnabled
                        ? "Permiso Android: concedido"
                        : "Permiso Android: pendiente")
                        + "\n"
                        + (oneSignalReady
                        ? "Token FCM: "
                        + (hasToken ? "disponible" : "pendiente")
                        : "OneSignal: inicializando o no disponible")
                        + "\nSuscripción OneSignal: "
                        + (active
                        ? "activa (estado local)"
                        : (permissionEnabled
                        ? "pendiente o desactivada"
                        : "sin permiso"))
        );

        statusView.setTextColor(active
                ? Color.rgb(0, 110, 45)
                : Color.DKGRAY);

        permissionButton.setText(
                active
                        ? "Notificaciones activadas"
                        : "Activar notificaciones"
        );

        // Disabled once active or while the dialog is pending; the enter button is held back only
        // during the dialog.
        permissionButton.setEnabled(
                !active && !requestingPermission
        );

        enterButton.setEnabled(!requestingPermission);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the flags saved in onSaveInstanceState, so a recreated activity keeps waiting
        // for the dialog result or the return from settings.
        if (savedInstanceState != null) {
            requestingPermission =
                    savedInstanceState.getBoolean("requesting");

            resumeOptIn =
                    savedInstanceState.getBoolean("resumeOptIn");
        }

        // Either the boolean extra or an action equal to the package name plus .PUSH_SETTINGS
        // keeps the screen visible instead of auto-entering.
        boolean settingsRequested =
                getIntent().getBooleanExtra(
                        "vdm_push_settings",
                        false
                )
                        || (getPackageName() + ".PUSH_SETTINGS")
                        .equals(getIntent().getAction());

        // Returning users skip straight into the app once the window is shown.
        introPending =
                !settingsRequested
                        && savedInstanceState == null
                        && getSharedPreferences(PREFS, MODE_PRIVATE)
                        .getBoolean(PREF_INTRO_SEEN, false);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        // 24 dp is converted to pixels and reused for all spacing. At density 2.0 it is 48 px, so
        // the logo is 192 by 192 px and the title gets 24 px of bottom padding.
        int padding =
                (int) (24
                        * getResources()
                        .getDisplayMetrics()
                        .density);

        root.setPadding(
                padding,
                padding,
                padding,
                padding
        );

        root.setBackgroundColor(Color.WHITE);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(Drawables.logo);

        root.addView(
                imageView,
                new LinearLayout.LayoutParams(
                        padding * 4,
                        padding * 4
                )
        );

        TextView titleView = new TextView(this);
        titleView.setText(Strings.appName);
        titleView.setTextSize(24);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, padding, 0, padding / 2);

        root.addView(titleView);

        TextView messageView = new TextView(this);

        messageView.setText(
                "Activa las notificaciones para recibir promociones y avisos. "
                        + "Después, pulsa Entrar a la aplicación."
        );

        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(16);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setPadding(0, 0, 0, padding);

        root.addView(messageView);

        statusView = new TextView(this);
        statusView.setGravity(Gravity.CENTER);
        statusView.setTextSize(14);
        statusView.setPadding(0, 0, 0, padding / 2);

        root.addView(
                statusView,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );

        permissionButton = new Button(this);

        permissionButton.setOnClickListener(
                view -> requestNotificationPermission()
        );

        root.addView(
                permissionButton,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );

        enterButton = new Button(this);
        enterButton.setText("Entrar a la aplicación");

        enterButton.setOnClickListener(
                view -> enterApp()
        );

        root.addView(
                enterButton,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );

        Button skipButton = new Button(this);

        skipButton.setText(
                "Continuar sin notificaciones"
        );

        // Calls optOut() on the same SDK object that subscribeToPush uses; a failure is only logged,
        // and enterApp runs regardless.
        skipButton.setOnClickListener(view -> {
            try {
                com.onesignal.OneSignalSetup.getUser()
                        .getPushSubscription()
                        .optOut();
            } catch (RuntimeException exception) {
                Log.w(
                        TAG,
                        "No se pudo desactivar la suscripción",
                        exception
                );
            }

            enterApp();
        });

        root.addView(
                skipButton,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );

        Button settingsButton =
                new Button(this);

        settingsButton.setText(
                "Ajustes de notificaciones"
        );

        settingsButton.setOnClickListener(
                view -> openNotificationSettings()
        );

        root.addView(
                settingsButton,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );

        scrollView.addView(root);

        setContentView(scrollView);

        // Initial render; the per-second polling starts later from onResume.
        refreshStatus();
    }

    @Override
    protected void onDestroy() {
        // A null token clears every pending callback, including statusRefresher.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Polling stops while the activity is not in the foreground.
        handler.removeCallbacks(statusRefresher);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] results
    ) {
        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                results
        );

        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }

        // Cleared before subscribing and refreshing, so the buttons re-enable.
        requestingPermission = false;

        // An empty results array, as on an interrupted request, is treated like a denial.
        if (results.length > 0
                && results[0]
                == PackageManager.PERMISSION_GRANTED) {
            subscribeToPush();
        } else {
            Toast.makeText(
                    this,
                    "Permiso no concedido. Puedes entrar o revisar los ajustes.",
                    Toast.LENGTH_LONG
            ).show();
        }

        refreshStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Coming back from the system settings: subscribe if notifications are now allowed.
        if (resumeOptIn) {
            resumeOptIn = false;

            // Subscribe only if the user actually enabled notifications in settings.
            if (isNotificationsEnabled()) {
                subscribeToPush();
            }
        }

        // Remove first, so resuming again never runs two polling chains; the post then schedules
        // the first refresh on the next turn of the main loop.
        handler.removeCallbacks(statusRefresher);
        handler.post(statusRefresher);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate.
        outState.putBoolean(
                "requesting",
                requestingPermission
        );

        outState.putBoolean(
                "resumeOptIn",
                resumeOptIn
        );

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Fires on the first focus gain only, since the flag is cleared before enterApp runs; if
        // the launch fails, the screen stays usable.
        if (hasFocus && introPending) {
            introPending = false;
            enterApp();
        }
    }
}
