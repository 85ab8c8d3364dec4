// Stand-in for the app store's billing library: there is no store here, so nothing is ever bought.
package billing;

import android.app.Activity;
import android.content.Context;

public final class Billing {
    /** Whether the pro upgrade is bought; only tests in package billing may set it. */
    static boolean purchased;

    private Billing() {
    }

    public static boolean isPurchased(Context context) {
        return purchased;
    }

    /** Offers the upgrade; with no store the answer is always unpaid. */
    public static void purchase(Activity activity, Listener listener) {
        listener.onPurchaseResult(false);
    }

    public interface Listener {
        void onPurchaseResult(boolean paid);
    }
}
