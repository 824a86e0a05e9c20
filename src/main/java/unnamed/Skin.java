/*
 * Describes one selectable player skin and applies it by writing the static Options fields that
 * choose the main view. Instances come only from the static factories: createBuiltIn for skins
 * known by name, createCustom and loadCustom for skin XML files or folders on storage, and
 * createExternal for installed packages that declare skin meta-data. Each factory sets type after
 * construction, and apply later switches on it. Custom skins are read by parseDescription, which
 * takes attributes from the first start tag and resolves the landscape and portrait layout files.
 * Applying a skin depends on MainActivity's current orientation and on ScreenMetrics' density
 * bucket.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.gardatro.MainActivity;
import com.gardatro.components.options.Options;
import com.gardatro.gui.skin.SkinStructureException;
import com.astroplayerdarfm.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Skin {

    /**
     * Set by the factory that created the instance; apply dispatches on it and isCustom compares
     * against custom.
     */
    enum SkinType {
        builtIn,
        custom,
        external
    }

    private String displayedName = "";
    // for external skin only
    private String packageName = "";

    private String description = "";
    private String version = "";
    private String author = "";
    private Date date = null;
    private File landscapeFile = null;
    private File portraitFile = null;
    private String previewPath = "";
    private Drawable icon;
    /**
     * Built-in and external skins keep true. Custom skins take changable_skin through
     * Boolean.parseBoolean, which gives false when the attribute is absent.
     */
    private boolean changeable = true;
    private ResourceProvider resourceSource;
    private boolean favorite = false;
    /**
     * Set by the directory constructor when a density subfolder matches ScreenMetrics.density. An
     * mdpi folder is accepted without checking for a layout inside, while hdpi, ldpi and xhdpi
     * also need <name>.xml in them.
     */
    private String densityFolder;
    private SkinType type;
    /**
     * Used only inside the Context constructor; getResources returns resourceSource, which that
     * constructor and createExternal set.
     */
    private ResourceProvider resources;

    /**
     * Accepts either one .xml file, named after the file without its extension, or a directory,
     * named after the directory; e.g. skins/midori.xml gives the name midori.
     */
    private Skin(File file) throws SkinStructureException {

        String name;
        boolean descriptionFound = false;

        if (file.isFile()) {

            if (!file.getName().endsWith(".xml")) {
                throw new SkinStructureException(file.getName() + " is not skin file.");
            }

            // Removes the four characters of the .xml suffix.
            name = file.getName().substring(0, file.getName().length() - 4);
            parseDescription(file);

        } else {
            name = file.getName();
            final File[] skins = file.listFiles();
            if (skins == null) {
                throw new SkinStructureException(name + " cannot be listed.");
            }
            // Every .xml file directly inside the folder is parsed in listing order, so text
            // attributes from a later file overwrite those of an earlier one.
            for (File el : skins) {
                if (el.isDirectory()) {
                    if (el.getName().equalsIgnoreCase("mdpi")) {
                        if (ScreenMetrics.density == 1f) {
                            densityFolder = "mdpi";
                        }
                    } else if (el.getName().equalsIgnoreCase("hdpi")) {
                        if ((findFile(el, name + ".xml") != null) && (ScreenMetrics.density == 1.5f)) {
                            densityFolder = "hdpi";
                        }
                    } else if (el.getName().equalsIgnoreCase("ldpi")) {
                        if ((findFile(el, name + ".xml") != null) && (ScreenMetrics.density == 0.75f)) {
                            densityFolder = "ldpi";
                        }
                    } else if (el.getName().equalsIgnoreCase("xhdpi")) {
                        if ((findFile(el, name + ".xml") != null) && (ScreenMetrics.density == 2f)) {
                            densityFolder = "xhdpi";
                        }
                    }
                } else if (el.isFile() && el.getName().endsWith(".xml")) {
                    parseDescription(el);
                    descriptionFound = true;
                }
            }

            // A folder with no top-level .xml file is rejected even when a density subfolder
            // matched.
            if (!descriptionFound) {
                throw new SkinStructureException(name + " description.xml not found.");
            }

            if (StringUtils.isBlank(displayedName)) {
                displayedName = name;
            }
        }

        // Fallback for both branches when the description had no displayed_name, because
        // getAttribute then returns an empty string.
        if (StringUtils.isBlank(displayedName)) {
            displayedName = name;
        }
    }

    /**
     * Used for built-in and external skins. It leaves both layout files null; only the custom type
     * reads them, in applyCustom.
     */
    private Skin(String displayedName, String authorName, Drawable icon) {
        this.displayedName = displayedName;
        this.author = authorName;
        this.icon = icon;
    }

    /**
     * Builds a resource provider from the context and loads the icon through it. The same provider
     * is handed out later by getResources.
     */
    private Skin(Context context, String displayedName, String authorName, int iconResId) {
        this(displayedName, authorName, (Drawable) null);
        if (resources == null) {
            resources = SkinResourcesFactory.createResources(context);
        }
        this.icon = resources.getDrawable(iconResId);
        this.resourceSource = resources;
    }

    /**
     * Matches names case-insensitively among the immediate children only. Returns null when
     * nothing matches or when the directory cannot be listed.
     */
    private File findFile(File dir, String fileName) {
        final File[] files = dir.listFiles();

        if (files != null) {
            for (File f : files) {
                if (f.getName().equalsIgnoreCase(fileName)) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Reads only the first start tag. If it is LinearLayout or SkinInfo, its attributes fill the
     * metadata and the layout files; any other root tag leaves everything unchanged. In both cases
     * parsing stops there. Parser and I/O errors are rethrown as SkinStructureException, and the
     * reader is closed in every case.
     */
    private void parseDescription(File file) throws SkinStructureException {
        FileReader reader = null;
        try {
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            final XmlPullParser parser = factory.newPullParser();

            reader = new FileReader(file);
            parser.setInput(reader);

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Skips non-tag events such as the document start until the first element is
                // reached.
                if (eventType != XmlPullParser.START_TAG) {

                    eventType = parser.next();
                    continue;

                } else {

                    final String tag = parser.getName();
                    final AttributeSet attrs = Xml.asAttributeSet(parser);

                    if (tag.equals("LinearLayout") || tag.equals("SkinInfo")) {

                        author = getAttribute(attrs, "author_name");
                        version = getAttribute(attrs, "version");
                        description = getAttribute(attrs, "description");
                        displayedName = getAttribute(attrs, "displayed_name");
                        previewPath = getAttribute(attrs, "preview");

                        // A relative preview name is resolved against the description's folder.
                        // For example, preview shot.png in /sd/skins/a/description.xml becomes
                        // /sd/skins/a/shot.png; an absent preview stays empty.
                        if (!StringUtils.isBlank(previewPath)) {
                            previewPath = file.getParent() + "/" + previewPath;
                        }

                        changeable = Boolean.parseBoolean(getAttribute(attrs, "changable_skin"));

                        String densityBucket = ScreenMetrics.getDensityBucket();

                        // Only a file named exactly description.xml points at separate layouts.
                        // These are looked up as <folder>/<density bucket>/<xml_landscape> and
                        // must exist. Any other XML file is itself the layout for that
                        // orientation.
                        if (!getAttribute(attrs, "xml_landscape").equals("")) {
                            if (file.getName().equals("description.xml")) {
                                final File landscape = new File(file.getParent() + File.separator + densityBucket + File.separator + getAttribute(attrs, "xml_landscape"));
                                if (landscape.exists()) {
                                    landscapeFile = landscape;
                                } else {
                                    throw new SkinStructureException("description.xml contains 'xml_landscape' attribute but corresponding file is not found.");
                                }
                            } else {
                                landscapeFile = file;
                            }
                        }

                        if (!getAttribute(attrs, "xml_portrait").equals("")) {
                            if (file.getName().equals("description.xml")) {
                                final File portrait = new File(file.getParent() + File.separator + densityBucket + File.separator + getAttribute(attrs, "xml_portrait"));
                                if (portrait.exists()) {
                                    portraitFile = portrait;
                                } else {
                                    throw new SkinStructureException("description.xml contains 'xml_portrait' attribute but corresponding file is not found.");
                                }
                            } else {
                                portraitFile = file;
                            }
                        }

                        // With neither orientation attribute, the file serves as the layout for
                        // both orientations.
                        if (landscapeFile == null && portraitFile == null) {
                            landscapeFile = file;
                            portraitFile = file;
                        }

                        break;

                    } else {
                        break;
                    }
                }
            }
        } catch (XmlPullParserException ex) {
            throw new SkinStructureException(ex);
        } catch (FileNotFoundException ex) {
            throw new SkinStructureException(ex);
        } catch (IOException ex) {
            throw new SkinStructureException(ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Looks up an attribute by its exact, case-sensitive name. Returns an empty string, never
     * null, when the attribute is missing; callers test for this with equals("") or isBlank.
     */
    public static String getAttribute(AttributeSet attrs, String attribute) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals(attribute)) {
                return attrs.getAttributeValue(i);
            }
        }
        return "";
    }

    @Override
    public String toString() {
        return displayedName;
    }

    public String getName() {
        return displayedName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAuthor() {
        return author;
    }

    public File getLandscapeFile() {
        return landscapeFile;
    }

    public File getPortraitFile() {
        return portraitFile;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getVersion() {
        return version;
    }

    public boolean isCustom() {
        return SkinType.custom.equals(type);
    }

    public SkinType getType() {
        return type;
    }

    public boolean isChangeable() {
        return changeable;
    }

    public ResourceProvider getResources() {
        return resourceSource;
    }

    /**
     * Only writes Options fields. It neither saves them nor refreshes any view.
     */
    public void apply(Context context) {
        switch (this.getType()) {
            case builtIn:
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ConfigurationInfo cInfo = am.getDeviceConfigurationInfo();
                // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means
                // OpenGL ES 2.0. Builds whose fingerprint starts with generic are accepted as
                // well.
                boolean hasES20Support = (cInfo.reqGlEsVersion >= 0x20000 || Build.FINGERPRINT.startsWith("generic"));
                boolean isVegaSkin = this.getName().equals("Vega");
                // Only the built-in Vega skin needs ES 2.0. When it is missing, a toast is posted
                // and the options stay unchanged.
                if (!hasES20Support && isVegaSkin) {
                    DialogUtils2.postToast(R.string.VEGA_DESIGN_OPENGLES20_IS_NOT_SUPPORTED, context);
                } else {
                    applyBuiltIn(getName());
                }
                break;

            case custom:
                applyCustom();
                break;

            case external:
                // An external skin is applied only when its declared version is exactly 1.0, the
                // same check createExternal uses to prefix the names of other versions.
                if ("1.0".equals(this.getVersion())) {
                    applyExternalVega(this.getPackageName());
                } else {
                    DialogUtils2.postToast(R.string.EXTERNAL_SKIN_IS_NOT_SUPPORTED, context);
                }
                break;

            default:
                Log.e(Skin.class.getName(), "Unknown skin type: " + this.getType());
        }
    }

    /**
     * Sets the layout path only for the current orientation and leaves the other orientation's
     * option as it was. It also clears the music and Vega view flags.
     */
    private void applyCustom() {
        Options.showMusicView = false;
        Options.newVegaViewEnabled = false;
        // orientation 0 is landscape
        if (MainActivity.getOrientation() == 0) {
            Options.customViewFileNameLandscape = this.getLandscapeFile().getPath();
        } else {
            Options.customViewFileNamePortrait = this.getPortraitFile().getPath();
        }
    }

    /**
     * Enables the Vega view loaded from the given package. The Vega name goes into the file option
     * for the current orientation only.
     */
    private void applyExternalVega(String packageName) {
        Options.newVegaViewEnabled = true;
        Options.externalVegaView = true;
        Options.externalVegaViewName = packageName;
        Options.showMusicView = false;
        if (MainActivity.getOrientation() == 0) {
            Options.customViewFileNameLandscape = "Vega";
        } else {
            Options.customViewFileNamePortrait = "Vega";
        }
    }

    /**
     * Music and Music White differ only in showDefaultMusicColor. Plain and Vega store their name
     * instead of a path. Any other name falls through to the cold_light layouts.
     */
    private void applyBuiltIn(String skinName) {
        if ("Music".equals(skinName)) {
            Options.showDefaultMusicColor = true;
            Options.showMusicView = true;
            Options.newVegaViewEnabled = false;
        } else if ("Music White".equals(skinName)) {
            Options.showDefaultMusicColor = false;
            Options.showMusicView = true;
            Options.newVegaViewEnabled = false;
        } else if ("Plain".equals(skinName)) {
            Options.showMusicView = false;
            Options.newVegaViewEnabled = false;

            if (MainActivity.getOrientation() == 0) {
                Options.customViewFileNameLandscape = "Plain";
            } else {
                Options.customViewFileNamePortrait = "Plain";
            }
        } else if ("Vega".equals(skinName)) {
            Options.newVegaViewEnabled = true;
            // Clears the external settings that applyExternalVega may have left behind.
            Options.externalVegaView = false;
            Options.externalVegaViewName = "";
            Options.showMusicView = false;

            if (MainActivity.getOrientation() == 0) {
                Options.customViewFileNameLandscape = "Vega";
            } else {
                Options.customViewFileNamePortrait = "Vega";
            }
        } else {
            Options.newVegaViewEnabled = false;
            applyColdLight();
        }
    }

    /**
     * Unlike the other branches, this sets both orientations at once. For example,
     * customViewsFolder /sd/app/skins with bucket hdpi gives
     * /sd/app/skins/cold_light/hdpi/cold_light.xml for portrait.
     */
    private void applyColdLight() {
        Options.showMusicView = false;

        final String densityBucket = ScreenMetrics.getDensityBucket();
        final String dir = Options.customViewsFolder + File.separator + "cold_light" + File.separator + densityBucket + File.separator;
        Options.customViewFileNameLandscape = dir + "cold_light_landscape.xml";
        Options.customViewFileNamePortrait = dir + "cold_light.xml";
    }

    /**
     * Built-ins never parse a description, so their version, description and layout files keep
     * their defaults.
     */
    public static Skin createBuiltIn(Context context, String name, int iconResId) {
        final Skin instance = new Skin(context, name, "Example Studio", iconResId);
        instance.type = SkinType.builtIn;
        return instance;
    }

    /**
     * Structure errors from the file constructor propagate to the caller.
     */
    public static Skin createCustom(File file) throws SkinStructureException {
        final Skin instance = new Skin(file);
        instance.type = SkinType.custom;
        return instance;
    }

    /**
     * Creates or tries to load a custom skin.
     *
     * @param filePath the skin path, should be not blank
     */
    public static Skin loadCustom(String filePath) throws SkinStructureException, FileNotFoundException {
        // A blank path and a nonexistent path both end in FileNotFoundException. An existing path
        // with a bad structure throws SkinStructureException instead.
        if (!StringUtils.isBlank(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                final Skin instance = new Skin(file);
                instance.type = SkinType.custom;
                return instance;
            }
        }

        throw new FileNotFoundException("Skin file cannot be found: " + filePath);
    }

    /**
     * Creates an external skin from the applicationInfo, or the built-in Vega skin if it is null.
     */
    public static Skin createExternal(Context context, ApplicationInfo applicationInfo) {
        if (null == applicationInfo) {
            return createBuiltIn(context, "Vega", R.raw.vega_preview);
        } else {
            PackageManager packageManager = context.getPackageManager();
            String version = "";
            if (applicationInfo.metaData != null) {
                // The version is read from the package meta-data under this key. Any value type is
                // accepted through toString, and a missing key leaves the version empty.
                final Object versionValue = applicationInfo.metaData.get("com.gardatro.gui.skin.Version");
                if (versionValue != null) {
                    version = versionValue.toString();
                }
            }
            // Any version other than 1.0, including an empty one, marks the displayed name, e.g.
            // UNSUPPORTED SKIN: Foo.
            String prefix = !"1.0".equals(version) ? "UNSUPPORTED SKIN: " : "";
            CharSequence name = applicationInfo.loadLabel(packageManager);
            // Falls back to the package name when the label is null.
            String displayedName = prefix.concat(name != null ? name.toString() : applicationInfo.packageName);
            CharSequence description = applicationInfo.loadDescription(packageManager);
            String str_description = description != null ? description.toString() : "Unknown";
            ResourceProvider externalResources = SkinResourcesFactory.createResources(context, applicationInfo);

            // drawable with id R.raw.place_holder_preview MUST BE in the raw
            // folder
            Drawable icon = externalResources.getDrawable(R.raw.place_holder_preview);

            // The loaded description is passed in the author position, so getAuthor returns it
            // while the description field stays empty.
            Skin instance = new Skin(displayedName, str_description, icon);
            instance.type = SkinType.external;
            // resourceSource is what getResources hands out; packageName is used later by
            // applyExternalVega.
            instance.resourceSource = externalResources;
            instance.packageName = applicationInfo.packageName;
            instance.version = version;
            return instance;
        }
    }
}
