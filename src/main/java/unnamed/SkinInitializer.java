/*
 * Unpacks the skin archives bundled as raw resources onto external storage, after first moving or
 * preparing the skin folder. initialize runs prepareViewsFolder and then extractBundledSkins, and
 * records success in a static flag that SkinSelectorModel checks before it loads skins. Each
 * archive is copied to a temporary zip file and extracted entry by entry into the skins folder
 * under AppConfig.appDir. XML layouts are skipped when the installed copy carries the same version
 * attribute. Extraction can also rewrite the selected layout options into full paths and save
 * them.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Xml;

import com.gardatro.MainActivity;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SkinInitializer {

    /**
     * Archives are extracted in this order, each one through the same temporary file.
     */
    private static final int[] skinZipResources = new int[]{
            R.raw.cold_light_zip,
            R.raw.midori_zip,
            R.raw.dar_fm_zip,
            R.raw.car_skin_zip,
            R.raw.huge_play_button_zip,
            R.raw.gkatsev_zip
    };

    private static boolean initialized = false;

    public static void initialize(Context context) {
        // Without mounted external storage nothing happens and the flag stays false, so a later
        // call tries again.
        if (!initialized && FileUtils2.isExternalStorageMounted()) {
            prepareViewsFolder();
            extractBundledSkins(context);
            initialized = true;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Acts only when an appDir/views folder exists. If the custom views folder exists too, the
     * views folder is deleted. Otherwise, with the music view off, the layout options are reset
     * either to Plain or to the cold_light layouts for the current density.
     */
    private static void prepareViewsFolder() {
        final File viewsFolder = new File(AppConfig.appDir + "/views");
        if (viewsFolder.exists()) {
            if ((new File(Options.customViewsFolder)).exists()) {
                FileUtils2.deleteRecursively(viewsFolder);
            } else if (!Options.showMusicView) {
                // In landscape, or when the portrait custom view is off, both orientations are
                // reset to the Plain name.
                if ((MainActivity.getOrientation() == 0) || !Options.customViewPortrait) {
                    Options.customViewFileNameLandscape = "Plain";
                    Options.customViewFileNamePortrait = "Plain";
                } else {
                    String densityBucket = ScreenMetrics.getDensityBucket();
                    Options.customViewFileNameLandscape = Options.customViewsFolder + "/cold_light/" + densityBucket + "/cold_light_landscape.xml";
                    Options.customViewFileNamePortrait = Options.customViewsFolder + "/cold_light/" + densityBucket + "/cold_light.xml";
                }
            }
        }
    }

    /**
     * Runs after prepareViewsFolder, so an appDir/views folder still present here had no custom
     * views folder beside it and is renamed into that place. Otherwise the custom folder is
     * created if it is missing.
     */
    private static void extractBundledSkins(Context context) {
        final File viewsFolder = new File(AppConfig.appDir + "/views");
        final File customViewsFolder = new File(Options.customViewsFolder);

        if (viewsFolder.exists()) {
            viewsFolder.renameTo(customViewsFolder);
        } else if (!customViewsFolder.exists()) {
            customViewsFolder.mkdir();
        }

        // One temporary file is reused: each copy overwrites it just before its own extraction, so
        // the two calls must stay paired and in this order.
        final File tmpSkinFile = new File(Options.customViewsFolder + File.separator + "tmpskin.zip");

        for (int resourceId : skinZipResources) {
            copyRawResource(resourceId, tmpSkinFile, context);
            extractZip(context, tmpSkinFile);
        }

        // Removed only after the last archive has been extracted.
        if (tmpSkinFile.exists()) {
            tmpSkinFile.delete();
        }
    }

    /**
     * Reads the resource into a buffer sized by available() and writes it to the destination in
     * one call. Any I/O error is logged instead of thrown, and both streams are closed in finally
     * blocks.
     */
    private static void copyRawResource(int resourceId, File destination, Context context) {
        try {
            final InputStream is = context.getResources().openRawResource(resourceId);
            try {
                final byte[] buff = new byte[is.available()];

                is.read(buff);

                final FileOutputStream fos = new FileOutputStream(destination);
                try {
                    fos.write(buff);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } finally {
                is.close();
            }
        } catch (IOException ex) {
            ExceptionLogger.logException(ex);
        }
    }

    /**
     * Entries are written to AppConfig.appDir/skins/ plus the entry name. Directory entries are
     * created with a single mkdir, so a parent directory must appear in the archive before its
     * children.
     */
    private static void extractZip(Context context, File zipFile) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            final Enumeration<? extends ZipEntry> zipEnum = zip.entries();
            final String skinFolder = AppConfig.appDir + "/skins" + File.separator;

            while (zipEnum.hasMoreElements()) {
                final ZipEntry entry = zipEnum.nextElement();

                if (entry.isDirectory()) {
                    File dataDir = new File(skinFolder + entry.getName());
                    if (!dataDir.exists()) {
                        dataDir.mkdir();
                    }
                    continue;
                }

                final String zipPath = skinFolder + entry.getName();
                final InputStream in = zip.getInputStream(entry);
                final File destFile = new File(zipPath);

                // When an option holds only a bare file name equal to this entry's name, it is
                // replaced by the full extracted path and saved; e.g. an option a.xml and an entry
                // x/a.xml give <appDir>/skins/x/a.xml.
                if (Options.customViewFileNameLandscape.equals(destFile.getName())) {
                    Options.customViewFileNameLandscape = zipPath;
                    OptionsStore.saveSettings(context);
                } else if (Options.customViewFileNamePortrait.equals(destFile.getName())) {
                    Options.customViewFileNamePortrait = zipPath;
                    OptionsStore.saveSettings(context);
                }

                // An existing XML layout with the same version ends processing of this whole
                // archive, so later entries keep whatever is already on disk.
                if (zipPath.endsWith(".xml")) {
                    if (destFile.exists()) {
                        if (hasSameVersion(zip.getInputStream(entry), destFile)) {
                            break;
                        }
                    }
                }

                // Non-XML entries, and XML entries without a matching installed version, overwrite
                // the destination.
                final FileOutputStream fos = new FileOutputStream(destFile);
                final ReadableByteChannel srcChannel = Channels.newChannel(in);
                final WritableByteChannel destChannel = Channels.newChannel(fos);

                try {
                    FileUtils2.copyChannel(srcChannel, destChannel);
                } finally {
                    in.close();
                    fos.close();
                }
            }

        } catch (Exception ex) {
            // Any failure is logged and ends only this archive; the remaining archives are still
            // processed by the caller's loop.
            ExceptionLogger.logException(ex);
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ex) {
                    ExceptionLogger.logException(ex);
                }
            }
        }
    }

    /**
     * Two empty versions count as different, so layouts without a version are always overwritten.
     * For example, 1.2 and 1.2 match, while an empty version and 1.2 don't. An I/O error on the
     * installed file also returns false.
     */
    private static boolean hasSameVersion(InputStream zipStream, File destFile) {
        try {
            final FileReader fileReader = new FileReader(destFile);
            String firstVersion;
            try {
                firstVersion = readSkinVersion(fileReader);
            } finally {
                fileReader.close();
            }
            String secondVersion = readSkinVersion(new InputStreamReader(zipStream));
            return (firstVersion.equals("") && secondVersion.equals("")) ? false : firstVersion.equals(secondVersion);
        } catch (IOException ex) {
            ExceptionLogger.logException(ex);
        }
        return false;
    }

    /**
     * Looks only at the first start tag, as Skin.parseDescription does. Any parse error, or a
     * different root tag, yields an empty string.
     */
    private static String readSkinVersion(Reader reader) {
        String version = "";
        try {
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            final XmlPullParser parser = factory.newPullParser();

            parser.setInput(reader);

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType != XmlPullParser.START_TAG) {
                    eventType = parser.next();
                    continue;
                }

                final String tag = parser.getName();
                final AttributeSet attrs = Xml.asAttributeSet(parser);

                if (tag.equals("LinearLayout") || tag.equals("SkinInfo")) {
                    version = Skin.getAttribute(attrs, "version");
                }
                break;
            }
        } catch (Exception ex) {
            // nop
        }
        return version;
    }
}
