package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Makes the ResourceProvider of a skin: the app's own resources for a built-in skin, or those of
 * an installed skin package.
 */
public class SkinResourcesFactory {

    public static ResourceProvider createResources(Context context) {
        return new ResourceProvider(context.getResources(), null, null);
    }

    public static ResourceProvider createResources(Context context, ApplicationInfo applicationInfo) {
        try {
            return new ResourceProvider(context.getResources(),
                    context.getPackageManager().getResourcesForApplication(applicationInfo), applicationInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionLogger.logException(e);
            return createResources(context);
        }
    }

    public static ResourceProvider of(Context context) {
        return createResources(context);
    }
}
