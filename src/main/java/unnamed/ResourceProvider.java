package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

/**
 * Serves a skin's drawables, bitmaps and colours by the app's resource ids. For an external skin
 * package an id is mapped by its type and name onto the package's own resource; what the package
 * lacks comes from the app.
 */
public class ResourceProvider {

    private final Resources appResources;
    private final Resources skinResources;
    private final String skinPackage;

    ResourceProvider(Resources appResources, Resources skinResources, String skinPackage) {
        this.appResources = appResources;
        this.skinResources = skinResources;
        this.skinPackage = skinPackage;
    }

    /** The skin package's id for the app's id, or 0 when the skin has no such resource. */
    private int skinId(int resId) {
        if (skinResources == null) {
            return 0;
        }
        try {
            return skinResources.getIdentifier(appResources.getResourceEntryName(resId),
                    appResources.getResourceTypeName(resId), skinPackage);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public Drawable getDrawable(int resId) {
        int id = skinId(resId);
        return id != 0 ? skinResources.getDrawable(id) : appResources.getDrawable(resId);
    }

    public Bitmap getBitmap(int resId) {
        int id = skinId(resId);
        return id != 0 ? BitmapFactory.decodeResource(skinResources, id) : BitmapFactory.decodeResource(appResources, resId);
    }

    public int getColor(int resId) {
        int id = skinId(resId);
        return id != 0 ? skinResources.getColor(id) : appResources.getColor(resId);
    }
}
