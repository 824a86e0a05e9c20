/*
 * Holds process-wide configuration in static members: storage paths concatenated when the class
 * loads, the store mode and licence type, build switches, and helpers that query system services
 * through a caller's Context. The helpers cache nothing, so each call asks the system again.
 * computeDeviceId hashes build properties, the secure Android ID and the Wi-Fi MAC into a short
 * hex string. The public, mutable restricted flag is read on every call by isRestrictedMode and by
 * AppInitializer's first-start and tag-scanner checks.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.gardatro.licensing.LicenseService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Static app configuration. Every path is built once, at class load, from
 * StorageUtil.externalStorageRoot.
 */
public class AppConfig {

    /**
     * Setting this true makes isRestrictedMode, AppInitializer.isFirstStart and
     * AppInitializer.isTagScannerMigrationPending all return false.
     */
    public static boolean restricted = false;

    /**
     * Concatenates a digit string from build fields, the secure Android ID and the Wi-Fi MAC,
     * hashes them with MD5, hex-encodes the 16 bytes into 32 characters and returns the last 15.
     * The result is deterministic, so it stays the same only while all three inputs do.
     */
    public static String computeDeviceId(Context context) {
        String macAddress = "";
        // "35" followed by one digit per build field, each being that field's length mod 10, so 2
        // + 13 = 15 characters. For example, a 7-character MODEL contributes 7 and a 12-character
        // BOARD contributes 2.
        String cpuUniqId = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

        ContentResolver cr = context.getContentResolver();
        String androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);

        WifiManager wifi_manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Without the Wi-Fi service the MAC part stays empty, and the ID rests on the build digits
        // and the Android ID alone.
        if (wifi_manager != null) {
            WifiInfo wifiInfo = wifi_manager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        }
        String idSrc = cpuUniqId + androidId + macAddress;
        byte[] hash = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(idSrc.getBytes(), 0, idSrc.length());
            hash = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        String hexStr = "";
        if (hash != null) {
            for (int i = 0, len = hash.length; i < len; i++) {
                // Masking gives 0 to 255 instead of a negative int. Values up to 0xf are padded,
                // so 0x0A becomes "0a" and every byte yields exactly two characters, which keeps
                // the 15-character tail aligned.
                int b = (int) hash[i] & 0xff;
                if (b <= 0xf) {
                    hexStr += "0";
                }
                hexStr += Integer.toHexString(b);
            }
        }
        hexStr = hexStr.toUpperCase();
        return !StringUtils.isEmpty("") ? "" : hexStr.substring(hexStr.length() - 15, hexStr.length());
    }

    /**
     * Each constant pairs a display name with a URI prefix and two suffixes that the link getters
     * append to it. A constant with a null prefix reports false from isMarketAvailable.
     */
    public static enum MarketMode {
        ANDROID_MODE("Android Market", "market://", "details?id=", "search?q=pname:"),
        AMAZON_MODE("Amazon Appstore for Android", "http://", "www.amazon.com/gp/mas/dl/android?p=",
                "www.amazon.com/gp/mas/dl/android?p="),
        HUAWEI_MODE("Huawei", null, null, null);

        final String marketName;
        final String marketPrefix;
        final String detailsSuffix;
        final String searchSuffix;

        private MarketMode(String name, String marketPrefix, String detailsSuffix, String searchSuffix) {
            this.marketName = name;
            this.marketPrefix = marketPrefix;
            this.detailsSuffix = detailsSuffix;
            this.searchSuffix = searchSuffix;
        }

        public String getMarketLink() {
            return marketPrefix;
        }

        public boolean isMarketAvailable() {
            return marketPrefix != null;
        }

        public String getDetailsLink() {
            return marketPrefix + detailsSuffix;
        }

        public String getSearchLink() {
            return marketPrefix + searchSuffix;
        }

        public String getMarketName() {
            return marketName;
        }
    }

    /**
     * Because isDarVersion returns true, this returns false whatever restricted holds, so
     * registerCallbackReceiver registers nothing.
     */
    public static boolean isRestrictedMode() {
        return !restricted && !isDarVersion();
    }

    /**
     * Build switch that also selects the crash-report endpoint in ExceptionLogger and drives
     * isDownloadFolderMode.
     */
    public static boolean isDarVersion() {
        return true;
    }

    /**
     * The DAR version's library is its download folder (Options.DARFMDownloadFolder): the settings
     * that move that folder empty T_MEDIA and restart FileSystemObserverService.
     */
    public static boolean isDownloadFolderMode() {
        return isDarVersion();
    }

    public static final MarketMode marketMode = MarketMode.ANDROID_MODE;

    public static final LicenseService.LicenseType licenseType = LicenseService.LicenseType.ASTRO;

    /**
     * The paths below that start from appDir are fixed once the class loads. systemDataDir and
     * appDataDir come from the system data directory instead.
     */
    public static final String appDir = StorageUtil.externalStorageRoot + "/darfm";
    public static final String cacheDir = appDir + "/cache";
    public static final String propertiesFile = appDir + "/astroplayerdar.properties";
    public static final String systemDataDir = Environment.getDataDirectory().getAbsolutePath();
    public static final String appDataDir = systemDataDir + "/data/com.astroplayerdarfm";

    public static final String languagesDir = appDir + "/languages";

    public static final String coverArtsDir = appDir + "/CoverArts";
    public static final String noCoverBigFile = appDir + "/nocover_big.png";
    public static final String noCoverCustomFile = appDir + "/nocover_custom.png";
    public static final String noCoverDesFile = appDir + "/des_no_cover.png";

    public static final String widgetPropertiesFile = appDir + "/astrowidget.properties";

    public static final String[] imageExtensions = new String[]{".jpeg", ".jpg", ".png", ".gif"};

    public static String selectedActionsKey = "SELECTED_ACTIONS";

    /**
     * The model is lowercased before a substring test, so the match ignores case and also hits any
     * longer model name containing the word.
     */
    public static boolean isKindle() {
        return DeviceInfo.getPhoneModel().toLowerCase().contains("kindle");
    }

    public static String contactEmail = "feedback@player.example";

    @Deprecated
    public static Context getLegacyContext() {
        return null;
    }

    /**
     * Returns true only when an active network exists and reports itself connected. No active
     * network gives false, not an error.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connManager.getActiveNetworkInfo();

        return ni != null && ni.isConnected();
    }

    /**
     * Returns on the first process whose name equals packageName exactly. A process name carrying
     * an extra suffix after the package does not match.
     */
    public static boolean isProcessRunning(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
            if (processInfo.processName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

}
