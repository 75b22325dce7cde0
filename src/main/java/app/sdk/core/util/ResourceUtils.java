/*
 * Looks the resource up by its name string on every call, which is slower than reading an R field,
 * so a caller that needs the id often should keep it.
 */
package app.sdk.core.util;

import android.content.Context;

/**
 * Finds the SDK's resources by name, since they are merged into the host app's package.
 */
public class ResourceUtils {

    /**
     * Returns the id of the resource of the given type and name in the context's package, or 0.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
