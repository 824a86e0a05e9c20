/*
 * Runs the app's startup steps for an activity and keeps persisted startup flags. The constructor
 * reads three flags from a PropertyStore into static fields. initialize does the once-per-process
 * work, guarded by the static initialized flag, and then initialises the database and locale on
 * every call. The clear methods and migrateAutoBackup write "false" back under the same keys, so
 * later constructions read the new value. initTheme and release tie the callback receiver to the
 * player screen's lifetime, and showSharedStorageWarning can end the whole process when external
 * storage is shared.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Environment;
import android.util.Log;

import com.gardatro.components.options.Options;
import com.gardatro.hotkeys.shake.BroadShakeCommander;
import com.astroplayerdarfm.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class AppInitializer {

    private final Activity activity;
    /**
     * Static, so it outlives individual instances within one process. Only markInitialized sets
     * it.
     */
    private static boolean initialized = false;
    /**
     * These three flags are reloaded by every constructor call, overwriting what an earlier
     * instance held. Each defaults to true when its key has never been saved.
     */
    private static boolean firstStart;
    private static boolean tagScannerMigrated;
    private static boolean autoRestoreMigrated;
    /**
     * Created lazily by the callback receiver rather than by the constructor.
     */
    public Dialog sharedStorageDialog;
    public BroadcastReceiver callbackReceiver = null;

    public AppInitializer(Activity activity) {
        this.activity = activity;
        PropertyStore props = new PropertyStore(activity, PropertyStore.StoreKey.ASTRO_PLAYER_INITIALIZER);
        firstStart = Boolean.parseBoolean(props.getProperty("firstAppStart", "true"));
        tagScannerMigrated = Boolean.parseBoolean(props.getProperty("migrationTagScanner_2_5", "true"));
        autoRestoreMigrated = Boolean.parseBoolean(props.getProperty("migrationAutoRestore", "true"));
    }

    public void initialize() {
        // Skipped on later calls in the same process, while the database and locale steps after
        // this block run every time.
        if (!initialized) {
            Log.v("ASTROPLAYER", "Start initializing AstroPlayer");

            setMusicVolumeStream();
            // Options must be loaded before migrateAutoBackup and initFirstRunEncoding read and
            // change them.
            OptionsStore.ensureLoaded();

            // Runs while the stored "migrationAutoRestore" value is still true. migrateAutoBackup
            // writes it false once it acts.
            if (autoRestoreMigrated) {
                migrateAutoBackup();
            }
            // Set before showSharedStorageWarning, which shows its dialog through DialogUtils.
            DialogUtils.setActivity(activity);
            initFirstRunEncoding();
            // A .nomedia marker goes into both the cover-art folder and the app folder.
            // createNoMediaFile also creates a folder that is missing.
            createNoMediaFile(AppConfig.coverArtsDir);
            createNoMediaFile(AppConfig.appDir);
            showSharedStorageWarning();
            // Runs last, so an exception in an earlier step leaves initialized false and the whole
            // block runs again on the next call.
            markInitialized();
        }

        DatabaseManager.initialize(activity.getApplicationContext());
        LocaleUtils.updateLocaleIfNeeded(activity, activity.getResources().getConfiguration());
    }

    /**
     * The process-wide part for callers without an activity, such as a media-button broadcast
     * that starts the app.
     */
    public static void initialize(Context context) {
        OptionsStore.ensureLoaded();
        DatabaseManager.initialize(context.getApplicationContext());
    }

    private void markInitialized() {
        MenuRegistry.loadMenus(activity);

        initialized = true;
        Log.v("ASTROPLAYER", "End initializing AstroPlayer");
    }

    public boolean isFirstStart() {
        // Returns false while AppConfig.restricted is set, even if the stored flag is true.
        return !AppConfig.restricted && firstStart;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isTagScannerMigrationPending() {
        return !AppConfig.restricted && tagScannerMigrated;
    }

    public void clearFirstStart() {
        // Writes only while the flag is still set, so repeated calls do not rewrite the store.
        if (firstStart) {
            firstStart = false;
            PropertyStore props = new PropertyStore(activity, PropertyStore.StoreKey.ASTRO_PLAYER_INITIALIZER);
            props.setProperty("firstAppStart", "false");
            props.save();
        }
    }

    public void clearTagScannerMigration() {
        if (tagScannerMigrated) {
            tagScannerMigrated = false;
            PropertyStore props = new PropertyStore(activity, PropertyStore.StoreKey.ASTRO_PLAYER_INITIALIZER);
            props.setProperty("migrationTagScanner_2_5", "false");
            props.save();
        }
    }

    private void migrateAutoBackup() {
        // Acts only when auto backup is off: it switches backup on with rotation mode 2 and saves
        // both the options and the migration flag. When backup is already on, the flag stays true
        // and this check repeats on each first initialize.
        if (!Options.autoBackup) {
            Options.autoBackup = true;
            Options.autoBackupRotationMode = 2;

            OptionsStore.saveSettingsInBackground(activity);

            autoRestoreMigrated = false;
            PropertyStore props = new PropertyStore(activity, PropertyStore.StoreKey.ASTRO_PLAYER_INITIALIZER);
            props.setProperty("migrationAutoRestore", "false");
            props.save();
        }
    }

    /**
     * Called by the player screen once its theme is set: loads the theme's drawables and starts
     * listening for the licence callbacks.
     */
    public void initTheme() {
        ThemeResources.getInstance(activity);
        registerCallbackReceiver();
    }

    /**
     * The counterpart of initTheme, when the player screen is destroyed.
     */
    public void release() {
        unregisterCallbackReceiver();
    }

    public void unregisterCallbackReceiver() {
        if (callbackReceiver != null) {
            activity.unregisterReceiver(callbackReceiver);
        }
    }

    private static void initFirstRunEncoding() {
        // The option is cleared before the work, so the block is skipped on later launches once
        // the options have been saved with it false.
        if (Options.firstRunEncoding) {
            Options.firstRunEncoding = false;
            long t = System.currentTimeMillis();
            CharsetResolver charsetResolver = new CharsetResolver();

            String country = Locale.getDefault().getCountry();
            String language = Locale.getDefault().getLanguage();

            // Only countries that CharsetResolver supports move away from the system charset.
            // Other countries keep the current setting.
            if (charsetResolver.isCountrySupported(country)) {
                Options.userCharsetEncoding = charsetResolver.getCharsetForCountry(country);
                Options.useSystemCharsetEncoding = false;
            }

            // A Russian device language picks the Russian entry from LocaleUtils.codeToName. Any
            // other language, including null, picks English.
            if (language != null && language.toLowerCase().equals("ru")) {
                Options.language = LocaleUtils.codeToName.get("ru");
            } else {
                Options.language = LocaleUtils.codeToName.get("en");
            }

            Log.d("ASTROPLAYER", "First time load Encoding took: " + (System.currentTimeMillis() - t));
        }
    }


    private void setMusicVolumeStream() {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private void createNoMediaFile(String s) {
        // Creates folder s if it is missing, then an empty .nomedia file inside it. An IOException
        // is logged and startup carries on.
        File imageCacheDir = new File(s, ".nomedia");
        if (!imageCacheDir.exists()) {
            try {
                imageCacheDir.getParentFile().mkdirs();
                imageCacheDir.createNewFile();
            } catch (IOException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public void registerCallbackReceiver() {
        // Does nothing unless AppConfig.isRestrictedMode returns true.
        if (AppConfig.isRestrictedMode()) {
            IntentFilter intentFilter = null;
            if (callbackReceiver == null) {
                callbackReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        // One shared dialog is built on the first "no" and not shown again while
                        // it is on screen, so repeated "no" broadcasts do not stack dialogs.
                        if (intent.getAction().equals("astro.callback.no")) {
                            if (sharedStorageDialog == null) {
                                sharedStorageDialog = DialogFactory.createCallbackDialog(activity);
                            }

                            if (!sharedStorageDialog.isShowing()) {
                                DialogUtils.showDialog(sharedStorageDialog);
                            }
                        }

                        if (intent.getAction().equals("google.play.callback.no")) {
                        }

                        // Only a dialog currently showing is dismissed, with a success toast. The
                        // field is then cleared, so the next "no" builds a fresh dialog.
                        if (intent.getAction().equals("astro.callback.yes")) {
                            if (sharedStorageDialog != null && sharedStorageDialog.isShowing()) {
                                DialogUtils.dismissDialog(sharedStorageDialog);
                                DialogUtils2.postToast("Succeed", context);
                                sharedStorageDialog = null;
                            }
                        }
                    }
                };

                intentFilter = new IntentFilter();
                intentFilter.addAction("astro.callback.yes");
                intentFilter.addAction("astro.callback.no");
                intentFilter.addAction("google.play.callback.no");
            }

            activity.registerReceiver(callbackReceiver, intentFilter);
        }
    }

    protected void showSharedStorageWarning() {
        // Posted to the UI thread because dialogs must be created and shown there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // MEDIA_SHARED means the storage is exported over USB and unavailable to the app.
                // The dialog cannot be cancelled, so its button, which hides and then closes the
                // app, is the only way out.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideActivity();
                            closeApplication();
                        }
                    };
                    Dialog dialog = DialogUtils2.createExitDialog(activity, null,
                            activity.getString(R.string.SHARED_SDCARD), onClickListener);
                    dialog.setCancelable(false);
                    DialogUtils.showDialog(dialog);
                }
            }
        });
    }

    private void hideActivity() {
        // Playback is paused before the task goes to the back and the window is hidden.
        PlayerServiceClient.pause();
        activity.moveTaskToBack(false);
        activity.setVisible(false);
    }

    private void closeApplication() {
        Log.d("ASTROPLAYER", "Class MainActivity: method closeApplication");
        // Every cleanup step must come before System.exit, because nothing runs after it ends the
        // process.
        PlayerServiceClient.stopPlayerService(activity.getApplicationContext());

        // The action string and the COMMAND extra must match what the shake component listens for,
        // or the stop command is not received.
        Intent intent = new Intent("ShakeManager.ACTION");

        intent.putExtra("COMMAND", BroadShakeCommander.COMMAND_STOP);
        activity.sendBroadcast(intent);

        if (callbackReceiver != null) {
            activity.unregisterReceiver(callbackReceiver);
        }

        System.exit(0);
    }

}
