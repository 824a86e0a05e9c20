/*
 * Keeps a static catalog of skin property files, and for each requested image name, which property
 * keys of each skin point at that image. loadSkins must run first. It clears all state and loads
 * the properties of a fixed list of skins, holding null where the file is missing. It then records
 * the current skin name taken from the action-button path and fills the image index that
 * getSkinStrings reads. All state is static and shared by every caller.
 */
package unnamed;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class SkinCatalog {
    private static HashMap<String, Properties> skinProperties = new HashMap();
    private static HashMap<String, HashMap<Object, String>> skinStrings = new HashMap();
    private static String skinPath = null;

    public static void loadSkins(List<String> imageNames) {
        clearSkins();
        Properties p;
        skinProperties.put("Music", loadSkinProperties("Music"));
        skinProperties.put("Vega", loadSkinProperties("Vega"));
        skinProperties.put("Plain", loadSkinProperties("Plain"));
        skinProperties.put("car_skin", loadSkinProperties("car_skin"));
        skinProperties.put("cold_light", loadSkinProperties("cold_light"));
        skinProperties.put("dar_fm", loadSkinProperties("dar_fm"));
        skinProperties.put("dar_fm", loadSkinProperties("dar_fm"));
        skinProperties.put("midori", loadSkinProperties("midori"));

        Set<String> skinList = getSkinNames();
        skinPath = stripSkinPath(FileUtils2.getActionButtonsPath());
        for (String name : imageNames) {
            HashMap<Object, String> names = new HashMap();
            for (String skinname : skinList) {
                StringBuilder filenames = new StringBuilder();
                // p is null for a skin whose properties file was absent, and that skin gets no
                // entry.
                p = (Properties) skinProperties.get(skinname);
                if (p != null) {
                    // The loop treats the key at index i as the key of the value at index i.
                    Object[] files = p.values().toArray();
                    Object[] skinObjectNames = p.keySet().toArray();
                    if (!(files == null || skinObjectNames == null)) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].toString().endsWith(name)) {
                                // Keeps the key without its first six characters, followed by a
                                // space, so two matching keys give text like "a b " with a
                                // trailing space.
                                filenames.append(skinObjectNames[i].toString().substring(6)).append(" ");
                            }
                        }
                    }
                }
                // Only skins with at least one match are added. The same names map is reused for
                // every skin of this image, so putting it again only refreshes the reference. An
                // image that no skin matches gets no entry, and getSkinStrings returns null for
                // it.
                if (filenames.toString().length() > 0) {
                    names.put(skinname, filenames.toString());
                    skinStrings.put(name, names);
                }
            }
        }
    }

    public static HashMap<Object, String> getSkinStrings(String imagePath) {
        return (HashMap) skinStrings.get(imagePath);
    }

    /**
     * Returns null when the file does not exist. HashMap accepts that null, so the skin name still
     * appears in getSkinNames.
     */
    private static Properties loadSkinProperties(String skin) {
        String skinPath = FileUtils2.getSkinActionButtonsPath(skin);
        if (FileUtils2.fileExists(skinPath)) {
            return FileUtils2.loadProperties(skinPath);
        }
        return null;
    }

    /**
     * Reduces the full action-button path to the skin name: appDir +
     * "/skins/Vega/actionbuttons.properties" gives "Vega". Both patterns are matched as literal
     * text.
     */
    private static String stripSkinPath(String p) {
        if (p != null) {
            return p.replace(new StringBuilder(String.valueOf(AppConfig.appDir)).append("/skins").append(File.separator).toString(), "").replace("/actionbuttons.properties", "");
        }
        return null;
    }

    public static String getCurrentSkin() {
        return skinPath;
    }

    /**
     * Returns the live key set of the catalog, so it changes with the next loadSkins call.
     */
    public static Set<String> getSkinNames() {
        return skinProperties.keySet();
    }

    private static void clearSkins() {
        // All three fields are reset together, so a reload keeps no entries for skins or images
        // from the previous run.
        skinProperties.clear();
        skinPath = null;
        skinStrings.clear();
    }
}
