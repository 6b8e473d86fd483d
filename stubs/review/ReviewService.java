// Stand-in for Play's in-app review library: the review client, which has a connection only
// where the store's package is installed.
package review;

import android.content.Context;
import android.content.pm.PackageManager;

import service.Logger;
import service.ReviewServiceConnection;

public final class ReviewService {
    public static final Logger LOGGER = new Logger("ReviewService");
    public final String packageName;
    public final ReviewServiceConnection connection;

    public ReviewService(Context context) {
        packageName = context.getPackageName();
        ReviewServiceConnection storeConnection = null;
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            storeConnection = new ReviewServiceConnection(LOGGER);
        } catch (PackageManager.NameNotFoundException e) {
        }
        connection = storeConnection;
    }
}
