/*
 * The string resource ids the app's code reads, under the names it uses.
 */
package res;

import com.selsano.dorhoty.R;

public final class Strings {
    public static final int appName = R.string.app_name;
    public static final int launchUrl = R.string.launch_url;
    public static final int oneSignalAppId = R.string.onesignal_app_id;

    private Strings() {}
}
