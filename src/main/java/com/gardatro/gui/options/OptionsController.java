/*
 * Builds and runs the main settings screen. onCreate fills the list preferences with labels and
 * values from DisplayOptions and LocaleUtils, attaches intents to the sub-screens, copies the
 * static Options fields into the widgets and then registers this activity as change and click
 * listener. Most edits stay in the widgets until onPause, where saveOptionValues copies each
 * differing value back into Options and persists everything once through OptionsStore. A few
 * choices act at once in onPreferenceChange, such as enabling dependent widgets, the click delay
 * and the pause notification. The custom cover path travels as the summary text of
 * customCoverArtCurrentFile, written by the file picker result and read back on save.
 */
package com.gardatro.gui.options;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.widget.Toast;

import com.gardatro.AstroPlayerPreferenceActivity;
import com.gardatro.MainActivity;
import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.options.Options;
import com.gardatro.gui.mediabrowser.filebrowser.FileListActivity;
import com.gardatro.gui.options.encoding.EncodingController;
import com.gardatro.gui.options.actionslist.ActionsListController;
import com.gardatro.gui.options.general.GeneralController;
import com.gardatro.gui.options.headset.HeadsetHotkeysPreferenceActivity;
import com.gardatro.gui.options.hotkeysconfiguration.HotkeysConfigurationController;
import com.gardatro.gui.options.menuplaybackspeedconfiguration.MenuPlaybackSpeedConfigurationController;
import com.gardatro.gui.options.scrobbling.ScrobblingOptions;
import com.gardatro.gui.options.shake.ShakePreferenceActivity;
import com.gardatro.rss.options.PodcastOptionsController;
import com.gardatro.tagger.TagScannerService;
import com.astroplayerdarfm.R;

import unnamed.LocaleUtils;
import unnamed.AppConfig;
import unnamed.ExceptionLogger;
import unnamed.FileTypeUtils;
import unnamed.DialogUtils2;
import unnamed.OptionsStore;
import unnamed.DatabaseManager;
import unnamed.DatabaseTask;
import unnamed.MediaUtils2;
import unnamed.DisplayOptions;
import unnamed.SettingsPreferenceTree;
import unnamed.ButtonBinder;
import unnamed.ButtonNames;
import unnamed.TrackPatternDialog;
import unnamed.PlayerServiceClient;

/**
 * controller class for the settings screen
 */
public class OptionsController extends AstroPlayerPreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Tree of preference widgets built from this activity's preference manager; every load, save
     * and listener step reads its fields, so it must be assigned before loadOptionValues or
     * registerListeners run.
     */
    SettingsPreferenceTree preferences;
    /**
     * Label/value maps used both to fill list entries and to turn a stored value back into a
     * summary label.
     */
    DisplayOptions optionLists;

    /**
     * Static flag set from the launch intent in onCreate and cleared again once the user-interface
     * sub-screen has been reopened; nothing else in this class reads it.
     */
    public static boolean languageChanged = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras returns null when the intent carries no extras, hence the null check before
        // containsKey.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("language changed")) {
            // The extra is removed after reading so that a later onCreate with the same intent
            // sees no pending language change and leaves the flag false.
            getIntent().removeExtra("language changed");
            languageChanged = true;
        } else {
            languageChanged = false;
        }
        
        setTitle(R.string.OPTIONS);

        // Must exist before the set*Entries calls below, which read its maps.
        optionLists = new DisplayOptions(this);

        preferences = new SettingsPreferenceTree(getPreferenceManager(), this);

        // inflate the custom options into the list
        setLanguageEntries();
        setRatingEntries();
        setDoubleClickDelayEntries();
        setFontSizeEntries();
        setAutoBackupEntries();
        setCoverModeEntries();

        // now assign the intents manually to the screens
        preferences.podcastsScreen.setIntent(new Intent(this,
                PodcastOptionsController.class));
        preferences.scrobblingScreen.setIntent(new Intent(this,
                ScrobblingOptions.class));
        preferences.headsetHotkeysScreen.setIntent(new Intent(this,
                HeadsetHotkeysPreferenceActivity.class));
        preferences.playbackSpeedScreen.setIntent(new Intent(this,
                MenuPlaybackSpeedConfigurationController.class));
        preferences.shakeOptionsScreen.setIntent(new Intent(this,
                ShakePreferenceActivity.class));
        preferences.charsetListScreen.setIntent(new Intent(this,
                EncodingController.class));
        preferences.generalScreen.setIntent(new Intent(this,
                GeneralController.class));
        preferences.hotkeysAndActionsScreen.setIntent(new Intent(this,
                ActionsListController.class));

        // and assign the click listeners for the custom views
        preferences.namePatternEditorScreen
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        new TrackPatternDialog(
                                preferences.namePatternEditorScreen).showDialog(
                                OptionsController.this, getLayoutInflater());
                        return true;
                    }
                });

        // push the root screen with the category lists
        setPreferenceScreen(preferences.rootScreen);
        // Values are loaded only after the entries are filled, because clickDelays.setValueIndex
        // picks from the entry values set by setDoubleClickDelayEntries; listeners are attached
        // after loading.
        loadOptionValues();
        registerListeners();

        // Hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (languageChanged) {
            languageChanged = false;
            
            // Simulates a tap on the root list at the position given by the user-interface
            // screen's order, reopening that sub-screen after the activity was restarted for a
            // language change; the flag is reset first so this happens once.
            preferences.rootScreen.onItemClick(null, null, preferences.userInterfaceScreen.getOrder(), 0);
        }
    }

    /**
     * The map's values become the visible labels and its keys the stored values; both arrays come
     * from the same map, so index i of each refers to the same entry. loadOptionValues later looks
     * up Options.customCoverMode as a key in this map for the summary.
     */
    private void setCoverModeEntries() {
        String[] entryNames = optionLists.customCoverModes.values().toArray(
                new String[optionLists.customCoverModes.size()]);
        String[] values = optionLists.customCoverModes.keySet().toArray(
                new String[optionLists.customCoverModes.size()]);
        preferences.customCoverArtOptions.setEntries(entryNames);
        preferences.customCoverArtOptions.setEntryValues(values);
    }

    /**
     * Opposite direction to the cover modes: here the map's keys are the visible labels and its
     * values the stored strings that end up in Options.showRatingInMusicView.
     */
    private void setRatingEntries() {
        String[] displays = optionLists.ratingModes.keySet().toArray(
                new String[optionLists.ratingModes.size()]);
        String[] values = optionLists.ratingModes.values().toArray(
                new String[optionLists.ratingModes.size()]);
        preferences.musicViewRating.setEntries(displays);
        preferences.musicViewRating.setEntryValues(values);
    }

    /**
     * Each language name is both label and stored value, so Options.language holds the displayed
     * name itself; non-null names are also logged at verbose level.
     */
    private void setLanguageEntries() {
        String[] languages = new String[LocaleUtils.languageNames.size()];
        LocaleUtils.languageNames.toArray(languages);

        for (String lang : languages) {
            if (lang != null) {
                Log.v("ASTROPLAYER", lang);
            }
        }

        preferences.languageSetting.setEntries(languages);
        preferences.languageSetting.setEntryValues(languages);
    }

    /**
     * The delay strings serve as labels and values alike. loadOptionValues selects the entry by
     * index (delay - 300) / 100, so this matches only when the entries run from 300 in steps of
     * 100; onPreferenceChange parses the chosen string back to an int.
     */
    private void setDoubleClickDelayEntries() {
        preferences.clickDelays.setEntries(optionLists.sampleSizes);
        preferences.clickDelays.setEntryValues(optionLists.sampleSizes);
    }

    /**
     * Header and lyric sizes share the textSizes map, while track-info and system-info sizes use
     * lyricSizes and titleSizes; in every case the keys are stored values that saveOptionValues
     * parses as integers and the map values are the labels.
     */
    private void setFontSizeEntries() {
        String[] values = optionLists.textSizes.keySet().toArray(new String[optionLists.textSizes.size()]);
        String[] labels = optionLists.textSizes.values().toArray(new String[optionLists.textSizes.size()]);
        preferences.headerFontSize.setEntries(labels);
        preferences.headerFontSize.setEntryValues(values);
        preferences.lyricFontSize.setEntries(labels);
        preferences.lyricFontSize.setEntryValues(values);
        preferences.trackInfoFontSize.setEntries(optionLists.lyricSizes.values().toArray(
                new String[optionLists.lyricSizes.size()]));
        preferences.trackInfoFontSize.setEntryValues(optionLists.lyricSizes.keySet().toArray(
                new String[optionLists.lyricSizes.size()]));
        preferences.systemInfoFontSize.setEntries(optionLists.titleSizes.values().toArray(
                new String[optionLists.titleSizes.size()]));
        preferences.systemInfoFontSize.setEntryValues(optionLists.titleSizes.keySet().toArray(
                new String[optionLists.titleSizes.size()]));
    }

    /**
     * The map's keys become the stored values and its values the visible labels; saveOptionValues
     * parses the stored value into Options.autoBackupRotationMode.
     */
    private void setAutoBackupEntries() {
        String labels[] = optionLists.rotationDays.keySet()
                .toArray(new String[optionLists.rotationDays.size()]);
        String values[] = optionLists.rotationDays.values().toArray(
                new String[optionLists.rotationDays.size()]);

        preferences.backupRotation.setEntries(values);
        preferences.backupRotation.setEntryValues(labels);
    }

    /**
     * Saving here covers every way of leaving this screen, including opening a sub-screen or the
     * cover picker, since each pauses this activity before the next one runs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveOptionValues();

        Log.v("ASTROPLAYER", "Options onPause");
    }

    /**
     * This activity serves as both change and click listener, so the handlers below tell
     * preferences apart by identity. A click listener returning false still lets a preference open
     * its intent, which is how shakeOptionsScreen and playbackSpeedScreen keep working despite
     * being registered here.
     */
    private void registerListeners() {
        preferences.resetLockScreenActions.setOnPreferenceClickListener(this);
        preferences.forceRescan.setOnPreferenceClickListener(this);

        preferences.autoBackup.setOnPreferenceChangeListener(this);

        preferences.allowCoverArtDownload.setOnPreferenceChangeListener(this);
        preferences.allowCoverArtDownload.setOnPreferenceClickListener(this);
        preferences.pauseIconVisible.setOnPreferenceChangeListener(this);
        preferences.activateLockScreen.setOnPreferenceChangeListener(this);
        preferences.customCoverArtOptions
                .setOnPreferenceChangeListener(this);
        preferences.customCoverArtCurrentFile.setOnPreferenceClickListener(this);
        preferences.autoRewindAfterCall.setOnPreferenceChangeListener(this);
        preferences.autoRewindOnLongPause.setOnPreferenceChangeListener(this);
        preferences.autoRewindOnBookmark.setOnPreferenceChangeListener(this);
        preferences.autoRewindOnLongPause.setOnPreferenceClickListener(this);
        preferences.autoRewindOnBookmark.setOnPreferenceClickListener(this);
        preferences.rememberTrackPosition.setOnPreferenceChangeListener(this);
        preferences.customLockScreenHome.setOnPreferenceChangeListener(this);
        preferences.removeCoverArt.setOnPreferenceClickListener(this);
        preferences.backButtonSettings.setOnPreferenceChangeListener(this);
        preferences.autoBookmarks.setOnPreferenceClickListener(this);
        preferences.shakeOptionsScreen.setOnPreferenceClickListener(this);
        preferences.beepSignal.setOnPreferenceClickListener(this);
        preferences.backupRotation.setOnPreferenceClickListener(this);
        preferences.backupRotationPref.setOnPreferenceClickListener(this);
        preferences.backgroundVideoPlayback.setOnPreferenceClickListener(this);
        preferences.playbackSpeedScreen.setOnPreferenceClickListener(this);
        preferences.clickDelays.setOnPreferenceChangeListener(this);
    }

    /**
     * Copies each Options field into its widget and derives the enabled state of dependent widgets
     * from the same flags, so the dependents start consistent with their master checkbox, e.g.
     * afterCallRewindInterval is enabled only when rewindOnCall is true.
     */
    private void loadOptionValues() {
        preferences.forwardRewindInterval.setIntValue(Options.seekInterval);

        preferences.autoRewindAfterCall.setChecked(Options.rewindOnCall);
        preferences.afterCallRewindInterval
                .setEnabled(Options.rewindOnCall);
        preferences.afterCallRewindInterval.setIntValue(Options.intervalRewindOnCall);

        preferences.autoRewindOnLongPause.setChecked(Options.rewindOnPause);
        setRewindIntervalsEnabled(Options.rewindOnPause);
        preferences.longPauseRewindDelay.setIntValue(Options.delayRewindOnPause);
        preferences.longPauseRewindInterval.setIntValue(Options.intervalRewindOnPause);

        preferences.autoRewindOnBookmark.setChecked(Options.rewindOnBookmark);
        preferences.bookmarkRewindInterval
                .setEnabled(Options.rewindOnBookmark);
        preferences.bookmarkRewindInterval.setIntValue(Options.intervalRewindOnBookmark);

        preferences.customCoverArtOptions.setSummary(optionLists.customCoverModes
                .get(Options.customCoverMode));
        // The custom cover path lives in the summary text; saveOptionValues reads it back from
        // there, and onActivityResult and the "no_custom" choice overwrite it.
        preferences.customCoverArtCurrentFile.setSummary(Options.customCoverPath);
        preferences.customCoverArtOptions
                .setValue(Options.customCoverMode);
        preferences.languageSetting.setValue(Options.language);
        preferences.musicViewRating.setValue(Options.showRatingInMusicView);
        preferences.showLyricsAutomatically
                .setChecked(Options.showLyricAutomatically);
        preferences.oneSkin.setChecked(Options.saveSkinWithOrientation);
        preferences.advancePrevBehaviour
                .setChecked(Options.isAdvancedPrevBehavour);
        preferences.startByHeadset.setChecked(Options.isStartByHeadsetClick);
        preferences.beepSignal.setChecked(Options.isBeepSignal);
        preferences.headsetPlugResume.setChecked(Options.headsetPlugResume);
        preferences.autoBookmarks.setChecked(Options.autoBookmark);
        preferences.skipExitConfirmation
                .setChecked(Options.skipExitHideConfirmation);
        preferences.skipDeleteFromSdCardConfirmation
                .setChecked(Options.skipDeleteFromSdCardConfirmation);
        preferences.skipDeleteHotkey
                .setChecked(Options.skipDeleteControlConfirmation);
        preferences.skipHotkeyConflict
                .setChecked(Options.skipHotkeyConflictConfirmation);
        preferences.rememberTrackPosition
                .setChecked(Options.rememberTrackPosition);
        // the continues playing option is only available if remember track
        // position is checked
        preferences.continuesPlaying.setEnabled(Options.rememberTrackPosition);
        // The stored continuesPlaying value is shown only while rememberTrackPosition is on;
        // otherwise the box appears unchecked whatever Options holds.
        preferences.continuesPlaying
                .setChecked(Options.rememberTrackPosition ? Options.continuesPlaying : false);

        // List preferences hold strings, so the integer sizes are converted here and parsed again
        // in saveOptionValues.
        preferences.headerFontSize.setValue(Integer.toString(Options.headerFontSize));
        preferences.lyricFontSize.setValue(Integer.toString(Options.lyricFontSize));
        preferences.trackInfoFontSize.setValue(Integer
                .toString(Options.lockScreenTrackInfoFontSizeMedium));
        preferences.systemInfoFontSize.setValue(Integer
                .toString(Options.lockScreenSystemInfoFontSizeMedium));

        preferences.autoBackup.setChecked(Options.autoBackup);
        preferences.backupRotation.setEnabled(Options.autoBackup);
        preferences.backupRotation.setValue(Integer
                .toString(Options.autoBackupRotationMode));
        // Worked example: a delay of 300 selects index 0, 400 index 1 and 700 index 4 of the click
        // delay entries.
        preferences.clickDelays
                .setValueIndex((Options.doubleOrTripleClickDelay - 300) / 100);
        preferences.pauseIconVisible.setChecked(Options.isPauseIconVisible);

        preferences.allowCoverArtDownload
                .setChecked(Options.coverDownloadFlag);
        preferences.wifiCoverDownload
                .setChecked(Options.onlyWiFiCoverDownload);
        preferences.wifiCoverDownload
                .setEnabled(Options.coverDownloadFlag);

        preferences.tagScannerFixEncoding.setChecked(Options.fixEncoding);

        preferences.activateLockScreen.setChecked(Options.astroLockScreen);
        setLockScreenOptionsEnabled(Options.astroLockScreen);
        preferences.activateFlip.setChecked(Options.flipPlaylistView);

        preferences.drawTextLockScreen
                .setChecked(Options.drawTextInLockscreen);
        preferences.customLockScreenHome
                .setChecked(Options.astroUnlockHomeButton);
        preferences.subtitlesSettings.setChecked(Options.subtitlesEnabled);
        preferences.backgroundVideoPlayback
                .setChecked(Options.backgroundVideoPlayback);

        // The video-screen tap setting is stored as an index; indexToFirstLabels maps it to a
        // label string, which becomes the list value, and saveOptionValues maps the label back
        // through firstLabelsToIndex.
        preferences.tapScreenSettings.setValue((String) com.gardatro.gui.video.options.OptionsController
                .indexToFirstLabels(this)
                .get(Options.currentTabSettingsForVideoScreen));
        preferences.backButtonSettings.setValue((String) com.gardatro.gui.video.options.OptionsController
                .indexToSecondLabels(this)
                .get(Options.currentBackButtonSettingsForVideoScreen));

        preferences.pieMenuControl.setChecked(Options.menuMainPieViewEnabled);
        preferences.pieMenuLabels
                .setChecked(Options.menuMainPieViewLablesEnabled);
        preferences.startPlayer.setChecked(Options.startPlayer);
    }

    /**
     * Compares every widget with its Options field and assigns only on difference, setting change
     * so that the background save at the end runs once for any number of edits and not at all when
     * nothing differs.
     */
    private void saveOptionValues() {
        boolean change = false;

        String value = preferences.musicViewRating.getValue();
        if (value != null
                && !value.equals(Options.showRatingInMusicView)) {
            Options.showRatingInMusicView = value;
            // A new rating mode also clears MainActivity's active screen in addition to updating
            // the option.
            MainActivity.clearActiveScreen();
            change = true;
        }

        if (Options.changeEncoding) {
            Options.changeEncoding = false;
        }

        // Each numeric list value goes through the same pattern: parse, compare, assign. A
        // non-numeric value is logged through ExceptionLogger and leaves that Options field as it
        // was, while the remaining settings are still saved.
        value = preferences.trackInfoFontSize.getValue();
        if (value != null) {
            try {
                int sizeint = Integer.parseInt(value);
                if (sizeint != Options.lockScreenTrackInfoFontSizeMedium) {
                    Options.lockScreenTrackInfoFontSizeMedium = sizeint;
                    change = true;
                }
            } catch (NumberFormatException e) {
                ExceptionLogger.logException(e, true);
            }
        }

        value = preferences.lyricFontSize.getValue();
        if (value != null) {
            try {
                int sizeint = Integer.parseInt(value);
                if (sizeint != Options.lyricFontSize) {
                    Options.lyricFontSize = sizeint;
                    change = true;
                }
            } catch (NumberFormatException e) {
                ExceptionLogger.logException(e, true);
            }
        }

        value = preferences.backupRotation.getValue();
        if (value != null) {
            try {
                int rotationMode = Integer.parseInt(value);
                if (rotationMode != Options.autoBackupRotationMode) {
                    Options.autoBackupRotationMode = rotationMode;
                    change = true;
                }
            } catch (NumberFormatException e) {
                ExceptionLogger.logException(e, true);
            }
        }

        value = preferences.headerFontSize.getValue();
        if (value != null) {
            try {
                int sizeint = Integer.parseInt(value);
                if (sizeint != Options.headerFontSize) {
                    Options.headerFontSize = sizeint;
                    change = true;
                }
            } catch (NumberFormatException e) {
                ExceptionLogger.logException(e, true);
            }
        }

        value = preferences.systemInfoFontSize.getValue();
        if (value != null) {
            try {
                int sizeint = Integer.parseInt(value);
                if (sizeint != Options.lockScreenSystemInfoFontSizeMedium) {
                    Options.lockScreenSystemInfoFontSizeMedium = sizeint;
                    change = true;
                }
            } catch (NumberFormatException e) {
                ExceptionLogger.logException(e, true);
            }
        }

        value = preferences.languageSetting.getValue();
        if (value != null && !value.equals(Options.language)) {
            String newLang = Options.language + "->" + value;

            Options.language = value;
            change = true;
        }

        value = preferences.customCoverArtOptions.getValue();
        if (value != null && !value.equals(Options.customCoverMode)) {
            Options.customCoverMode = value;
            change = true;
        }

        // The summary was set by loadOptionValues, onActivityResult or the "no_custom" branch of
        // onPreferenceChange, so it carries the current custom cover path.
        value = preferences.customCoverArtCurrentFile.getSummary().toString();
        if (value != null && !value.equals(Options.customCoverPath)) {
            Options.customCoverPath = value;
            change = true;
        }

        boolean check = preferences.showLyricsAutomatically.isChecked();
        if (Options.showLyricAutomatically != check) {
            Options.showLyricAutomatically = check;
            change = true;
        }
        check = preferences.oneSkin.isChecked();
        if (Options.saveSkinWithOrientation != check) {
            Options.saveSkinWithOrientation = check;
            change = true;
        }
        check = preferences.advancePrevBehaviour.isChecked();
        if (Options.isAdvancedPrevBehavour != check) {
            Options.isAdvancedPrevBehavour = check;
            change = true;
        }
        check = preferences.startByHeadset.isChecked();
        if (Options.isStartByHeadsetClick != check) {
            Options.isStartByHeadsetClick = check;
            change = true;
        }
        check = preferences.beepSignal.isChecked();
        if (Options.isBeepSignal != check) {
            Options.isBeepSignal = check;
            // A beep setting change is persisted at once, and again at the end because change is
            // also set.
            OptionsStore.saveSettingsInBackground(this);
            change = true;
        }
        check = preferences.headsetPlugResume.isChecked();
        if (Options.headsetPlugResume != check) {
            Options.headsetPlugResume = check;
            change = true;
        }
        check = preferences.autoBookmarks.isChecked();
        if (Options.autoBookmark != check) {
            Options.autoBookmark = check;
            change = true;
        }
        check = preferences.skipExitConfirmation.isChecked();
        if (Options.skipExitHideConfirmation != check) {
            Options.skipExitHideConfirmation = check;
            change = true;
        }
        check = preferences.skipDeleteFromSdCardConfirmation.isChecked();
        if (Options.skipDeleteFromSdCardConfirmation != check) {
            Options.skipDeleteFromSdCardConfirmation = check;
            change = true;
        }
        check = preferences.skipDeleteHotkey.isChecked();
        if (Options.skipDeleteControlConfirmation != check) {
            Options.skipDeleteControlConfirmation = check;
            change = true;
        }
        check = preferences.skipHotkeyConflict.isChecked();
        if (Options.skipHotkeyConflictConfirmation != check) {
            Options.skipHotkeyConflictConfirmation = check;
            change = true;
        }
        check = preferences.rememberTrackPosition.isChecked();
        if (Options.rememberTrackPosition != check) {
            Options.rememberTrackPosition = check;
            change = true;
        }
        // When rememberTrackPosition was toggled, onPreferenceChange already wrote false into
        // Options.continuesPlaying and unchecked the box, so both sides normally agree here.
        check = preferences.continuesPlaying.isChecked();
        if (Options.continuesPlaying != check) {
            Options.continuesPlaying = check;
            change = true;
        }
        check = preferences.pauseIconVisible.isChecked();
        if (Options.isPauseIconVisible != check) {
            Options.isPauseIconVisible = check;
            change = true;
        }
        check = preferences.allowCoverArtDownload.isChecked();
        if (Options.coverDownloadFlag != check) {
            Options.coverDownloadFlag = check;
            change = true;
        }
        check = preferences.wifiCoverDownload.isChecked();
        if (Options.onlyWiFiCoverDownload != check) {
            Options.onlyWiFiCoverDownload = check;
            change = true;
        }

        check = preferences.tagScannerFixEncoding.isChecked();
        if (Options.fixEncoding != check) {
            Options.fixEncoding = check;
            change = true;
        }

        check = preferences.activateLockScreen.isChecked();
        if (Options.astroLockScreen != check) {
            Options.astroLockScreen = check;
            change = true;
        }
        check = preferences.activateFlip.isChecked();
        if (Options.flipPlaylistView != check) {
            Options.flipPlaylistView = check;
            change = true;
        }

        check = preferences.autoRewindAfterCall.isChecked();
        if (Options.rewindOnCall != check) {
            Options.rewindOnCall = check;
            change = true;
        }

        check = preferences.autoBackup.isChecked();
        if (Options.autoBackup != check) {
            Options.autoBackup = check;
            change = true;
        }

        int iValue;

        // Numeric widgets expose their value through getIntValue and follow the same
        // compare-then-assign pattern as the checkboxes.
        iValue = preferences.afterCallRewindInterval.getIntValue();
        if (Options.intervalRewindOnCall != iValue) {
            Options.intervalRewindOnCall = iValue;
            change = true;
        }

        iValue = preferences.forwardRewindInterval.getIntValue();
        if (Options.seekInterval != iValue) {
            Options.seekInterval = iValue;
            change = true;
        }

        check = preferences.autoRewindOnLongPause.isChecked();
        if (Options.rewindOnPause != check) {
            Options.rewindOnPause = check;
            change = true;
        }

        iValue = preferences.longPauseRewindDelay.getIntValue();
        if (Options.delayRewindOnPause != iValue) {
            Options.delayRewindOnPause = iValue;
            change = true;
        }

        iValue = preferences.longPauseRewindInterval.getIntValue();
        if (Options.intervalRewindOnPause != iValue) {
            Options.intervalRewindOnPause = iValue;
            change = true;
        }

        check = preferences.autoRewindOnBookmark.isChecked();
        if (Options.rewindOnBookmark != check) {
            Options.rewindOnBookmark = check;
            change = true;
        }

        iValue = preferences.bookmarkRewindInterval.getIntValue();
        if (Options.intervalRewindOnBookmark != iValue) {
            Options.intervalRewindOnBookmark = iValue;
            change = true;
        }

        check = preferences.drawTextLockScreen.isChecked();
        if (Options.drawTextInLockscreen != check) {
            Options.drawTextInLockscreen = check;
            change = true;
        }
        check = preferences.customLockScreenHome.isChecked();
        if (Options.astroUnlockHomeButton != check) {
            Options.astroUnlockHomeButton = check;
            change = true;
        }
        check = preferences.subtitlesSettings.isChecked();
        if (Options.subtitlesEnabled != check) {
            Options.subtitlesEnabled = check;
            change = true;
        }
        check = preferences.backgroundVideoPlayback.isChecked();
        if (Options.backgroundVideoPlayback != check) {
            Options.backgroundVideoPlayback = check;
            change = true;
        }
        check = preferences.pieMenuControl.isChecked();
        if (Options.menuMainPieViewEnabled != check) {
            Options.menuMainPieViewEnabled = check;
            change = true;
        }
        check = preferences.pieMenuLabels.isChecked();
        if (Options.menuMainPieViewLablesEnabled != check) {
            Options.menuMainPieViewLablesEnabled = check;
            change = true;
        }
        check = preferences.startPlayer.isChecked();
        if (Options.startPlayer != check) {
            Options.startPlayer = check;
            change = true;
        }
        // A label missing from the map gives null and leaves the stored index unchanged; the null
        // test also keeps a null from being unboxed into iValue.
        if (com.gardatro.gui.video.options.OptionsController.firstLabelsToIndex(this)
                .get(preferences.tapScreenSettings.getValue()) != null) {
            iValue = (Integer) com.gardatro.gui.video.options.OptionsController.firstLabelsToIndex(this)
                    .get(preferences.tapScreenSettings.getValue());
            if (Options.currentTabSettingsForVideoScreen != iValue) {
                Options.currentTabSettingsForVideoScreen = iValue;
                change = true;
            }
        }
        if (com.gardatro.gui.video.options.OptionsController.secondLabelsToIndex(this)
                .get(preferences.backButtonSettings.getValue()) != null) {
            iValue = (Integer) com.gardatro.gui.video.options.OptionsController.secondLabelsToIndex(this)
                    .get(preferences.backButtonSettings.getValue());
            if (Options.currentBackButtonSettingsForVideoScreen != iValue) {
                Options.currentBackButtonSettingsForVideoScreen = iValue;
                change = true;
            }
        }

        // A single background write covers every field changed above.
        if (change) {
            OptionsStore.saveSettingsInBackground(this);
        }
    }

    /**
     * run a rescan of all media
     */
    public static void rescanMedia(Context context) {
        // Marks every media row as not scanned and starts TagScannerService; the update runs
        // inside a DatabaseManager task and startService is called once execute returns.
        DatabaseManager.getInstance(context).execute(
                new DatabaseTask() {
                    @Override
                    public Object run(SQLiteDatabase dbx) {

                        // endTransaction in the finally block commits only when
                        // setTransactionSuccessful was reached, so an exception from update rolls
                        // back and leaves every SCANNED value as it was.
                        dbx.beginTransaction();
                        try {
                            ContentValues rowall = new ContentValues();
                            rowall.put("SCANNED", 0);
                            // update the setting to 0 on all files
                            dbx.update("T_MEDIA", rowall,
                                    null, null);

                            dbx.setTransactionSuccessful();
                        } finally {
                            dbx.endTransaction();
                        }

                        return null;
                    }
                }, false);

        context.startService(new Intent(context, TagScannerService.class));
    }

    /**
     * interface listener for custom field updates
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the framework store the new value in the widget; returning false
        // rejects it and the widget keeps its old state.
        boolean handled = true;

        if (preference.equals(preferences.allowCoverArtDownload)) {
            // Toggling cover download clears Options.firstRun, and the wifi-only box is enabled to
            // match the new state.
            Options.firstRun = false;

            // enable/disable the wifi only download checkbox
            boolean enabled = (Boolean) newValue;
            preferences.wifiCoverDownload.setEnabled(enabled);
        } else if (preference.equals(preferences.pauseIconVisible)) {
            // The notification is shown or removed only while playback is paused; otherwise the
            // new value takes effect when saveOptionValues stores it.
            if (PlayerServiceClient.isPaused()) {
                if ((Boolean) newValue) {
                    PlayerServiceClient.showNotification();
                } else
                    PlayerServiceClient.cancelNotification();
            }
        } else {
            // customCoverArtOptions also reaches the final else of the chain below and returns
            // false, so the framework does not store its value; the explicit setValue call here is
            // what records the choice.
            if (preference.equals(preferences.customCoverArtOptions)) {
                preferences.customCoverArtOptions.setSummary(optionLists.customCoverModes
                        .get(newValue.toString()));
                preferences.customCoverArtOptions
                        .setValue(newValue.toString());

                // Both custom modes open the image picker, whose result lands in onActivityResult
                // under request code 3.
                if (newValue.equals("custom_all")
                        || newValue.equals("custom_nocover")) {
                    pickCoverFile();
                }

                // if new value was set to disabled, clear out the selected custom
                // path
                if (newValue.equals("no_custom")) {
                    preferences.customCoverArtCurrentFile
                            .setSummary(AppConfig.noCoverBigFile);
                }
            }

            if (preference.equals(preferences.activateLockScreen)) {
                setLockScreenOptionsEnabled((Boolean) newValue);
            } else if (preference.equals(preferences.autoRewindOnLongPause)) {
                setRewindIntervalsEnabled((Boolean) newValue);
            } else if (preference.equals(preferences.autoBackup)) {
                preferences.backupRotation.setEnabled((Boolean) newValue);
            } else if (preference.equals(preferences.autoRewindOnBookmark)) {
                preferences.bookmarkRewindInterval
                        .setEnabled((Boolean) newValue);
            } else if (preference.equals(preferences.autoRewindAfterCall)) {
                preferences.afterCallRewindInterval
                        .setEnabled((Boolean) newValue);
            } else if (preference.equals(preferences.rememberTrackPosition)) {
                // if the remember position option changes we have to reset the
                // continue playing option immediately
                preferences.continuesPlaying.setChecked(false);
                // isChecked on rememberTrackPosition still reports the state before this change,
                // because the listener runs before the value is applied, so the negation equals
                // the new state: switching it on enables continuesPlaying, switching it off
                // disables it.
                Options.continuesPlaying = false;
                preferences.continuesPlaying
                        .setEnabled(!preferences.rememberTrackPosition
                                .isChecked());
            } else if (preference.equals(preferences.customLockScreenHome)) {
                // do not allow this change if the custom home button is enabled
                // and the unlock action is bound to at most one hotkey
                if (preferences.customLockScreenHome.isChecked()
                        && ButtonBinder
                        .countBindings("ActionUnlock") <= 1) {
                    // isChecked still reports the previous state, so this branch fires when the
                    // user clears the box while ActionUnlock has at most one binding; the toast
                    // explains the refusal and returning false keeps it checked.
                    DialogUtils2.postToast(
                            R.string.CAN_NOT_REMOVE_CURRENT,
                            OptionsController.this);
                    handled &= false;
                }
            } else if (preference.equals(preferences.backButtonSettings)) {
                // The summary shows the fixed text followed by the chosen label in lower case.
                preferences.backButtonSettings
                        .setSummary(getString(R.string.BACK_BUTTON_SETTINGS_SUMMARY)
                                + " "
                                + newValue.toString().toLowerCase());
            } else if (preference.equals(preferences.clickDelays)) {
                // The chosen delay string, e.g. "500", is applied to Options and persisted at once
                // instead of waiting for onPause; handled stays true so the widget keeps the new
                // value.
                int newDelay = Integer.valueOf((String) newValue);

                Options.doubleOrTripleClickDelay = newDelay;
                OptionsStore.saveSettingsInBackground(this);
            } else {
                handled &= false;
            }
        }

        return handled;
    }

    /**
     * Keeps the delay and interval fields for long-pause rewind enabled or disabled together; used
     * by loadOptionValues and by the autoRewindOnLongPause change.
     */
    private void setRewindIntervalsEnabled(Boolean value) {
        preferences.longPauseRewindDelay
                .setEnabled(value);
        preferences.longPauseRewindInterval.setEnabled(value);
    }

    /**
     * Request code 3 must match the case in onActivityResult; the image extension list is passed
     * as the "fileFilter" extra so the file browser shows only those files.
     */
    private void pickCoverFile() {
        startActivityForResult(
                new Intent(FileListActivity.PICK_FILE, null, this,
                        FileListActivity.class).putExtra("fileFilter",
                        FileTypeUtils.imageExtensions), 3);
    }

    /**
     * Used by loadOptionValues and by the activateLockScreen change, so the four
     * lock-screen-dependent widgets always follow that checkbox.
     */
    private void setLockScreenOptionsEnabled(boolean value) {
        // enable/disable the options dependent on the lock screen state
        preferences.trackInfoFontSize.setEnabled(value);
        preferences.systemInfoFontSize.setEnabled(value);
        preferences.drawTextLockScreen.setEnabled(value);
        preferences.customLockScreenHome.setEnabled(value);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning true consumes the click; false lets the default handling go on, including
        // opening a preference's intent.
        boolean handled = true;
        if (preference == preferences.resetLockScreenActions) {
            assignLockScreenHotkeys();

            Toast.makeText(getBaseContext(), R.string.ADJUSTMENTS_CHANGED,
                    Toast.LENGTH_SHORT).show();
        } else {
            // The cover file and rescan actions run here and then reach the assignment below, so
            // those clicks return false; removeCoverArt returns true early after its work.
            if (preference == preferences.customCoverArtCurrentFile) {
                pickCoverFile();
            } else if (preference == preferences.forceRescan) {
                rescanMedia(this);

                // The rescan only queues the database reset and starts the scanner service, so the
                // toast announces the start, not completion.
                DialogUtils2.postToast(R.string.SCANNING_MEDIA,
                        getApplicationContext());
            } else if (preference == preferences.removeCoverArt) {
                // The toast appears only when clearCacheDirectory reports success; a failure
                // produces no message.
                if (MediaUtils2.clearCacheDirectory()) {
                    Toast.makeText(getBaseContext(), R.string.REMOVE_COVER_ART_DONE, Toast.LENGTH_SHORT)
                            .show();
                }
                return handled;
            }
            handled &= false;
        }

        return handled;
    }

    /**
     * Binds four fixed actions to the lock-screen buttons: left toggles play/pause, right saves a
     * bookmark, up skips to the next track and down unlocks.
     */
    private void assignLockScreenHotkeys() {
        // assign fixed actions to lock screen
        assignHotkey("ActionPlayPause", ButtonNames.ExtendedButton.buttonLockScreenLeft.name());
        assignHotkey("ActionSaveBookmark", ButtonNames.ExtendedButton.buttonLockScreenRight.name());
        assignHotkey("ActionNextTrack", ButtonNames.ExtendedButton.buttonLockScreenUp.name());
        assignHotkey("ActionUnlock", ButtonNames.ExtendedButton.buttonLockScreenDown.name());
    }

    /**
     * ButtonBinder.lastAction is static shared state, so each call sets it right before its own
     * save and the four calls in assignLockScreenHotkeys must not interleave.
     */
    private void assignHotkey(String action, String keyCode) {
        // first set the last action to this one so it is carried over in the
        // intent
        ButtonBinder.lastAction = action;
        HotkeysConfigurationController.saveHotkeyAction(true,
                keyCode, ActionProcessor.buttonActionNames,
                ActionProcessor.buttonActionClasses,
                OptionsController.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only request code 3, the cover picker, is handled. A successful pick without a
        // "resultFilePath" extra falls back to AppConfig.noCoverBigFile, and a cancelled pick
        // leaves the previous path in the summary.
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    String value = data.getStringExtra("resultFilePath");
                    if (value == null) {
                        preferences.customCoverArtCurrentFile
                                .setSummary(AppConfig.noCoverBigFile);
                    } else {
                        preferences.customCoverArtCurrentFile.setSummary(value);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
