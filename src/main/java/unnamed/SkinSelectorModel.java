/*
 * Holds the skins a selector shows and tracks which one is current. The constructor requires
 * SkinInitializer to have run. It then builds four named built-ins, loads custom skins from the
 * custom views folder followed by installed external skin packages, and restores the favorite skin
 * from Options.favoriteSkin. getSkin and getSkinCount map one flat index onto these groups, and
 * selectSkin moves the favorite flag to the new current skin.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.gardatro.MainActivity;
import com.gardatro.components.options.Options;
import com.gardatro.gui.skin.SkinSelectorController;
import com.gardatro.gui.skin.SkinStructureException;
import com.astroplayerdarfm.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SkinSelectorModel {

    /**
     * Never null after construction, because loadFavoriteSkin falls back to a new Vega built-in.
     */
    private Skin currentSkin;
    private final Skin[] builtInSkins;
    private Skin[] skins;

    public SkinSelectorModel(Context context) {
        if (!SkinInitializer.isInitialized()) {
            throw new IllegalStateException("SkinSelectorModel can be used only after SkinInitializer is initialized");
        }

        builtInSkins = createBuiltInSkins(context);
        skins = loadSkins(context);
        currentSkin = loadFavoriteSkin(context);
    }

    private Skin[] createBuiltInSkins(Context context) {
        // The order here fixes the first four indices of getSkin.
        return new Skin[]{
                Skin.createBuiltIn(context, "Music", R.raw.music_preview),
                Skin.createBuiltIn(context, "Music White", R.raw.music_white_preview),
                Skin.createBuiltIn(context, "Vega", R.raw.vega_preview),
                Skin.createBuiltIn(context, "Plain", R.raw.plain_preview),
        };
    }

    /**
     * Custom skins come before external ones in index order.
     */
    private Skin[] loadSkins(Context context) {
        final List<Skin> loadedSkins = new LinkedList<Skin>();

        loadedSkins.addAll(loadCustomSkins());
        loadedSkins.addAll(loadExternalSkins(context));

        final Skin[] skins = new Skin[loadedSkins.size()];
        loadedSkins.toArray(skins);

        return skins;
    }

    private List<Skin> loadCustomSkins() {
        final List<Skin> customSkins = new LinkedList<Skin>();
        final File customSkinsDir = new File(Options.customViewsFolder);
        if (customSkinsDir.exists() && customSkinsDir.isDirectory()) {
            final File[] files = customSkinsDir.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.isDirectory() || pathname.getName().endsWith(".xml");
                }
            });
            // Each folder or XML file is parsed on its own; one with a broken structure is logged
            // and skipped.
            for (final File skinFile : files) {
                try {
                    final Skin skin = Skin.createCustom(skinFile);

                    // A skin is kept only if it provides a layout for the current orientation. Any
                    // orientation value other than 0 or 1 drops every custom skin.
                    if (skin != null) {
                        // orientation 0 is landscape, 1 is portrait
                        if (MainActivity.getOrientation() == 0 && skin.getLandscapeFile() != null) {
                            customSkins.add(skin);
                        } else if (MainActivity.getOrientation() == 1 && skin.getPortraitFile() != null) {
                            customSkins.add(skin);
                        }
                    }
                } catch (SkinStructureException ex) {
                    ExceptionLogger.logException(ex);
                }
            }
        }
        return customSkins;
    }

    private List<Skin> loadExternalSkins(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final List<Skin> externalSkins = new ArrayList<Skin>();
        // Only packages whose meta-data holds a boolean Skin set to true qualify;
        // Bundle.getBoolean returns false for a missing or non-boolean value.
        for (ApplicationInfo applicationInfo : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            Bundle metaData = applicationInfo.metaData;
            if (null != metaData) {
                boolean isSkin = metaData.getBoolean("Skin");
                if (isSkin) {
                    externalSkins.add(Skin.createExternal(context, applicationInfo));
                }
            }
        }
        return externalSkins;
    }

    /**
     * Options.favoriteSkin is loaded as a custom skin path. A missing file or a bad structure is
     * logged as a warning and the default is used instead.
     */
    private Skin loadFavoriteSkin(Context context) {
        Skin favoriteSkin = null;
        if (!StringUtils.isBlank(Options.favoriteSkin)) {
            try {
                favoriteSkin = Skin.loadCustom(Options.favoriteSkin);
                favoriteSkin.setFavorite(true);
            } catch (FileNotFoundException ex) {
                Log.w(SkinSelectorController.class.getName(), "An attempt to load favorite skin is failed, default skin will be used", ex);
            } catch (SkinStructureException ex) {
                Log.w(SkinSelectorController.class.getName(), "An attempt to load favorite skin is failed, default skin will be used", ex);
            }
        }

        if (favoriteSkin == null) { // Vega is default favorite skin
            favoriteSkin = Skin.createBuiltIn(context, "Vega", R.raw.vega_preview);
            favoriteSkin.setFavorite(true);
        }

        return favoriteSkin;
    }

    /**
     * Clears the old flag before setting the new one, so selecting the current skin again leaves
     * it marked.
     */
    public void selectSkin(Skin newSkin) {
        currentSkin.setFavorite(false);
        newSkin.setFavorite(true);
        currentSkin = newSkin;
    }

    /**
     * Indices below builtInCount give built-ins, builtInCount gives the current skin, and indices
     * from builtInCount+2 on give the loaded skins. With four built-ins, index 4 is the current
     * skin and index 6 is skins[0].
     */
    public Skin getSkin(int index) {
        int builtInCount = builtInSkins.length;
        if (index < builtInCount) {
            return builtInSkins[index];
        } else if (index == builtInCount) {
            return currentSkin;
        } else {
            return skins[index - builtInCount - 2];
        }
    }

    /**
     * Adds two slots to the built-ins and loaded skins: the current skin at builtInCount and the
     * slot at builtInCount+1 that isVegaIndex reports.
     */
    public int getSkinCount() {
        return builtInSkins.length + skins.length + 2;
    }

    public boolean isVegaIndex(int index) {
        return index == builtInSkins.length + 1;
    }
}
