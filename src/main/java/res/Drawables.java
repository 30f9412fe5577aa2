/*
 * The drawable resource ids the app's code reads, under the names it uses.
 */
package res;

import com.selsano.dorhoty.R;

public final class Drawables {
    public static final int logo = R.drawable.logo;

    private Drawables() {}
}
