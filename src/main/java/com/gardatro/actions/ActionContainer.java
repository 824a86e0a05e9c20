/*
 * Holds the player's user-triggerable actions as nested Action subclasses, plus the name lists
 * that select them. ActionProcessor loads each class by appending its simple name to this class's
 * binary name. It creates a fresh instance for each dispatch and calls perform with a Context, the
 * active BaseController as the first argument and sometimes the pressed View as the second.
 * Playback actions go straight to the in-process PlayerService when PlayerService.isRunning() is
 * true, and otherwise through PlayerServiceClient or an explicit service Intent. Most DelayAction
 * subclasses here share one 500 ms debounce window, and several actions read or flip global fields
 * on Options.
 */
package com.gardatro.actions;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.gardatro.MainActivity;
import com.gardatro.components.options.Options;
import com.gardatro.gui.skin.SkinSelectorController;
import com.gardatro.gui.skin.SkinStructureException;
import com.gardatro.playback.PlayerService;
import com.gardatro.playlists.entries.Playlist;
import com.gardatro.track.TagEditorTabHost;
import com.astroplayerdarfm.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

import unnamed.ActivityNavigator;
import unnamed.AppConfig;
import unnamed.BaseController;
import unnamed.DialogUtils2;
import unnamed.ExceptionLogger;
import unnamed.FavoritesHelper;
import unnamed.OptionsStore;
import unnamed.PlayerServiceClient;
import unnamed.PlaylistEntries;
import unnamed.StringUtils;
import unnamed.Skin;
import unnamed.SkinInitializer;
import unnamed.Track;
import unnamed.TrackRepository;

public class ActionContainer {

    /**
     * ActionProcessor.registerAllActions walks this list. Each name must equal a nested class name
     * here and resolve to a public field on Options, or registration logs that name and skips it.
     * ActionUndo and ActionRedo appear only in extendedActionNames, so registerAllActions does not
     * map them.
     */
    public static String[] allActionNames = {"ActionOpenPlaylists", "ActionOpenFiles", "ActionChangeView", "ActionShowPodcasts", "ActionSelectSkin",
    "ActionMusicBrowser", "ActionRandomTrack", "ActionForward30sec", "ActionRewind30sec", "ActionSelectSkinFromCode", "ActionOpenFullScreenCoverArt",
    "ActionSaveBookmark", "ActionNextTrack", "ActionOpenEq", "ActionFastForward", "ActionToggleScreenLyrics", "ActionToggleRepeat", "ActionToggleShuffle",
    "ActionPreviousTrack", "ActionOpenFullScreenLyrics", "ActionPlayPause", "ActionRewind", "ActionShowHistoryActionsDialog",
    "ActionShowPlaybackSpeedScreen", "ActionToolTipCurrentTrack", "ActionOptions", "ActionShowBookmarks", "ActionShowHistory",
    "ActionSleepTimer", "ActionQuit", "ActionGoToTrackStart", "ActionForward1min", "ActionRewind1min", "ActionForward2min",
    "ActionRewind2min", "ActionForward3min", "ActionRewind3min", "ActionForward15sec", "ActionRewind15sec", "ActionGoTo",
    "ActionBookmarkContextMenu", "ActionBeginPlayList", "ActionStop", "ActionRenewSleepTimer", "ActionVolumeUp", "ActionVolumeDown", "ActionSetLike", "ActionSoundControl"};
    /**
     * Returned by getActionNames whenever AppConfig.isDarVersion() is false.
     */
    public static String[] playbackActionNames = {"ActionPlayPause", "ActionNextTrack", "ActionPreviousTrack", "ActionRandomTrack", "ActionSaveBookmark", "ActionForward15sec",
            "ActionRewind15sec", "ActionForward30sec", "ActionRewind30sec", "ActionForward1min", "ActionRewind1min", "ActionForward2min", "ActionRewind2min",
            "ActionBeginPlayList", "ActionGoToTrackStart", "ActionStop"};
    /**
     * Same entries as playbackActionNames minus ActionSaveBookmark and ActionBeginPlayList;
     * returned by getActionNames when AppConfig.isDarVersion() is true.
     */
    public static String[] compactActionNames = {"ActionPlayPause", "ActionNextTrack", "ActionPreviousTrack", "ActionRandomTrack", "ActionForward15sec",
            "ActionRewind15sec", "ActionForward30sec", "ActionRewind30sec", "ActionForward1min", "ActionRewind1min", "ActionForward2min", "ActionRewind2min",
            "ActionGoToTrackStart", "ActionStop"};
    public static String[] extendedActionNames = {"ActionMusicBrowser", "ActionSaveBookmark", "ActionNextTrack", "ActionFastForward", "ActionPreviousTrack",
            "ActionPlayPause", "ActionRewind", "ActionUndo", "ActionRedo", "ActionGoToTrackStart", "ActionForward1min", "ActionRewind1min", "ActionForward2min",
            "ActionRewind2min", "ActionForward3min", "ActionRewind3min", "ActionForward15sec", "ActionRewind15sec", "ActionGoTo", "ActionBeginPlayList",
            "ActionRenewSleepTimer", "ActionVolumeUp", "ActionVolumeDown"};

    static {
        // Sorting happens in place at class initialization, so every reader, including
        // registerAllActions, sees these two arrays in String order rather than declared order. If
        // two names claim the same token, the alphabetically later name is registered last and
        // wins. playbackActionNames and compactActionNames keep their declared order.
        Arrays.sort(allActionNames);
        Arrays.sort(extendedActionNames);
    }

    public static String[] getActionNames() {
        if (AppConfig.isDarVersion()) {
            return compactActionNames;
        }

        return playbackActionNames;
    }

    /**
     * File name, relative to Options.customViewsFolder, that loadCustomView loads; when it is
     * blank, loadCustomView also turns Options.showMusicView on.
     */
    public static String customViewFileName = "";

    /**
     * Sends the togglepause command as an Intent addressed explicitly to PlayerService through
     * startService. isDebounced is called before the null check, so a call with a null context
     * still stamps the shared 500 ms window and sends nothing.
     */
    public static class ActionPlayPause extends DelayAction {

        @Override
        public synchronized void perform(Context context, Object... args) {
            if (!isDebounced()) {
                Intent intent = new Intent("com.gardatro.playerservicecommand.togglepause");
                if (context != null) {
                    intent.setComponent(new ComponentName(context, PlayerService.class));
                    context.startService(intent);
                }
            }
        }
    }

    /**
     * Same debounce and explicit-Intent path as ActionPlayPause, with the next command.
     */
    public static class ActionNextTrack extends DelayAction {

        @Override
        public synchronized void perform(Context context, Object... args) {
            if (!isDebounced()) {
                Intent intent = new Intent("com.gardatro.playerservicecommand.next");
                if (context != null) {
                    intent.setComponent(new ComponentName(context, PlayerService.class));
                    context.startService(intent);
                }
            }
        }
    }

    /**
     * Same path as ActionPlayPause, with the previous command.
     */
    public static class ActionPreviousTrack extends DelayAction {

        @Override
        public synchronized void perform(Context context, Object... args) {
            if (!isDebounced()) {
                Intent intent = new Intent("com.gardatro.playerservicecommand.previous");
                if (context != null) {
                    intent.setComponent(new ComponentName(context, PlayerService.class));
                    context.startService(intent);
                }
            }
        }
    }

    /**
     * Same path as ActionPlayPause, with the random next command.
     */
    public static class ActionRandomTrack extends DelayAction {

        @Override
        public synchronized void perform(Context context, Object... args) {
            if (!isDebounced()) {
                Intent intent = new Intent("com.gardatro.playerservicecommand.random.next");
                if (context != null) {
                    intent.setComponent(new ComponentName(context, PlayerService.class));
                    context.startService(intent);
                }
            }
        }
    }

    /**
     * Calls the live PlayerService instance when it runs in this process, otherwise
     * PlayerServiceClient. The debounce window is shared with every other DelayAction, so a seek
     * within 500 ms of a play or next press is dropped.
     */
    public static class ActionRewind extends DelayAction {

        @Override
        public synchronized void perform(Context context, Object... args) {
            if (!isDebounced()) {
                if (PlayerService.isRunning()) {
                    PlayerService.getInstance().seekBackward();
                } else {
                    PlayerServiceClient.seekBackward();
                }
            }
        }
    }

    public static class ActionFastForward extends DelayAction {

        @Override
        public synchronized void perform(Context context, Object... args) {
            if (!isDebounced()) {
                if (PlayerService.isRunning()) {
                    PlayerService.getInstance().seekForward();
                } else {
                    PlayerServiceClient.seekForward();
                }
            }
        }
    }

    /**
     * Only shows the DISCLAIMER string formatted with the action name. It never calls isDebounced,
     * so it neither checks nor stamps the shared window, and getString needs a non-null context.
     */
    public static class ActionPrevPlayList extends DelayAction {

        @Override
        public void perform(Context context, Object... args) {
            Toast.makeText(context, context.getString(R.string.DISCLAIMER, "ActionPrevPlayList"), Toast.LENGTH_LONG).show();
        }
    }

    public static class ActionNextPlayList extends DelayAction {

        @Override
        public synchronized void perform(Context context, Object... args) {
            Toast.makeText(context, context.getString(R.string.DISCLAIMER, "ActionNextPlayList"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the formatted DISCLAIMER toast and nothing else; it is not debounced.
     */
    public static class ActionUndo extends Action {

        @Override
        public void perform(Context context, Object... args) {
            Toast.makeText(context, context.getString(R.string.DISCLAIMER, "Undo"), Toast.LENGTH_LONG).show();
        }
    }

    public static class ActionRedo extends Action {

        @Override
        public void perform(Context context, Object... args) {
            Toast.makeText(context, context.getString(R.string.DISCLAIMER, "Redo"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Seeks to position 0 with no debounce, through the service instance or the client.
     */
    public static class ActionGoToTrackStart extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (PlayerService.isRunning()) {
                PlayerService.getInstance().seekTo(0);
            } else {
                PlayerServiceClient.seekTo(0);
            }
        }
    }

    /**
     * The minute and fifteen-second seeks follow ActionRewind's pattern: the instance method when
     * the service runs here, the client method of the same span otherwise.
     */
    public static class ActionForward1min extends DelayAction {

        @Override
        public synchronized void perform(Context context, Object... args) {
            if (!isDebounced()) {
                if (PlayerService.isRunning()) {
                    PlayerService.getInstance().forward1min2();
                } else {
                    PlayerServiceClient.forward1min();
                }
            }
        }
    }

    public static class ActionRewind1min extends DelayAction {

        @Override
        public synchronized void perform(Context context, Object... args) {
            if (!isDebounced()) {
                if (PlayerService.isRunning()) {
                    PlayerService.getInstance().rewind1min2();
                } else {
                    PlayerServiceClient.rewind1min();
                }
            }
        }
    }

    public static class ActionForward2min extends DelayAction {

        @Override
        public synchronized void perform(Context context, Object... args) {
            if (!isDebounced()) {
                if (PlayerService.isRunning()) {
                    PlayerService.getInstance().forward2min2();
                } else {
                    PlayerServiceClient.forward2min();
                }
            }
        }
    }

    public static class ActionRewind2min extends DelayAction {

        @Override
        public synchronized void perform(Context context, Object... args) {
            if (!isDebounced()) {
                if (PlayerService.isRunning()) {
                    PlayerService.getInstance().rewind2min2();
                } else {
                    PlayerServiceClient.rewind2min();
                }
            }
        }
    }

    public static class ActionForward3min extends DelayAction {

        @Override
        public synchronized void perform(Context context, Object... args) {
            if (!isDebounced()) {
                if (PlayerService.isRunning()) {
                    PlayerService.getInstance().forward3min2();
                } else {
                    PlayerServiceClient.forward3min();
                }
            }
        }
    }

    public static class ActionRewind3min extends DelayAction {

        @Override
        public synchronized void perform(Context context, Object... args) {
            if (!isDebounced()) {
                if (PlayerService.isRunning()) {
                    PlayerService.getInstance().rewind3min2();
                } else {
                    PlayerServiceClient.rewind3min();
                }
            }
        }
    }

    /**
     * Unlike the other timed seeks, there is no client fallback: when PlayerService is not running
     * nothing happens. If the window was open it is still stamped, because isDebounced is
     * evaluated first.
     */
    public static class ActionForward30sec extends DelayAction {

        @Override
        public synchronized void perform(Context context, Object... args) {
            if (!isDebounced() && PlayerService.isRunning()) {
                PlayerService.getInstance().forward30sec();
            }
        }
    }

    public static class ActionRewind30sec extends DelayAction {

        @Override
        public synchronized void perform(Context context, Object... args) {
            if (!isDebounced() && PlayerService.isRunning()) {
                PlayerService.getInstance().rewind30sec();
            }
        }
    }

    public static class ActionForward15sec extends DelayAction {

        @Override
        public synchronized void perform(Context context, Object... args) {
            if (!isDebounced()) {
                if (PlayerService.isRunning()) {
                    PlayerService.getInstance().forward15sec2();
                } else {
                    PlayerServiceClient.forward15sec();
                }
            }
        }
    }

    public static class ActionRewind15sec extends DelayAction {

        @Override
        public synchronized void perform(Context context, Object... args) {
            if (!isDebounced()) {
                if (PlayerService.isRunning()) {
                    PlayerService.getInstance().rewind15sec2();
                } else {
                    PlayerServiceClient.rewind15sec();
                }
            }
        }
    }

    /**
     * Acts only while the service is not running in this process and a controller was passed,
     * handing off to the controller's postTask.
     */
    public static class ActionGoTo extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (!PlayerService.isRunning() && hasFirstArg(args)) {
                ((BaseController) args[0]).postTask();
            }
        }
    }

    public static class ActionBookmarkContextMenu extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (context != null) {
                ActivityNavigator.openBookmarksList(context);
            }
        }
    }

    /**
     * The confirmation toast appears only on the client path and only for an Activity context; a
     * service or application context gets no feedback.
     */
    public static class ActionBeginPlayList extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (PlayerService.isRunning()) {
                PlayerService.getInstance().beginPlaylist();
            } else {
                PlayerServiceClient.beginPlayList();
                if (context instanceof Activity) {
                    Toast.makeText(context, R.string.GOTO_PLAYLIST_BEGIN, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Follows the same feedback rule as ActionBeginPlayList, using the STOP string.
     */
    public static class ActionStop extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (PlayerService.isRunning()) {
                PlayerService.getInstance().stop();
            } else {
                PlayerServiceClient.stop();
                if (context instanceof Activity) {
                    Toast.makeText(context, R.string.STOP, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Restarts an active sleep timer with Options.sleepTime; a current sleep time of 0 or less
     * counts as no timer, and nothing changes. Example: remaining time 5 and Options.sleepTime 30
     * cancels the old timer, sets 30 and toasts SLEEP_TIMER_RENEW formatted with 30.
     */
    public static class ActionRenewSleepTimer extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (PlayerService.isRunning()) {
                if (PlayerService.getInstance().getSleepTime2() > 0) {
                    // Reloads Options before Options.sleepTime is read. The client branch below
                    // skips this step and uses the value already in memory.
                    OptionsStore.applySettings();
                    PlayerService.getInstance().cancelSleepTimer2();
                    PlayerService.getInstance().setSleepTime(Options.sleepTime);
                    DialogUtils2.postToast(String.format(PlayerService.getInstance().getString(R.string.SLEEP_TIMER_RENEW), Options.sleepTime), PlayerService.getInstance());
                }
            } else {
                if (PlayerServiceClient.getSleepTime() > 0) {
                    PlayerServiceClient.cancelSleepTimer();
                    // The toast appears only when the client reports that the new timer was set.
                    if (PlayerServiceClient.setSleepTime(Options.sleepTime, context)) {
                        DialogUtils2.postToast(String.format(context.getString(R.string.SLEEP_TIMER_RENEW), Options.sleepTime), context);
                    }
                }
            }
        }
    }

    public static class ActionVolumeUp extends Action {

        @Override
        public void perform(Context context, Object... args) {
            // No operation.
        }
    }

    public static class ActionVolumeDown extends Action {

        @Override
        public void perform(Context context, Object... args) {
            // No operation.
        }
    }

    public static class ActionQuit extends Action {

        @Override
        public void perform(Context context, Object... args) {
            // Exiting needs an Activity; any other context makes this a no-op.
            if (context instanceof Activity) {
                ActivityNavigator.exitAppOnUiThread((Activity) context);
            }
        }
    }

    public static class ActionSleepTimer extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (context instanceof Activity) {
                ActivityNavigator.showSleepTimerDialog((Activity) context);
            }
        }
    }

    public static class ActionShowHistory extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (context != null) {
                ActivityNavigator.openBookmarkTab(context, false, 1);
            }
        }
    }

    public static class ActionShowBookmarks extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (context != null) {
                ActivityNavigator.openBookmarkTab(context, false, 0);
            }
        }
    }

    public static class ActionOptions extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (context != null) {
                // invalidateOptionsMenu tells Android the Activity's options menu has changed, so
                // it is rebuilt the next time it is shown; the options screen then opens for any
                // non-null context.
                if (context instanceof Activity) {
                    ((Activity) context).invalidateOptionsMenu();
                }
                ActivityNavigator.openOptions(context);
            }
        }
    }

    public static class ActionToolTipCurrentTrack extends Action {

        @Override
        public void perform(Context context, Object... args) {
            // Calls the controller's onPause; without a controller argument this does nothing.
            if (hasFirstArg(args)) {
                ((BaseController) args[0]).onPause();
            }
        }
    }

    public static class ActionShowPlaybackSpeedScreen extends Action {

        @Override
        public void perform(Context context, Object... args) {
            // The pressed View arrives as the second argument only from
            // ActionProcessor.dispatchViewAction. Key dispatch passes just the controller, so
            // activeButton is null then, and a non-View second argument would throw
            // ClassCastException.
            View activeButton = (args != null && args.length >= 2) ? (View) args[1] : null;
            if (hasFirstArg(args)) {
                ((BaseController) args[0]).onSettingsClick(activeButton);
            }
        }
    }

    public static class ActionShowHistoryActionsDialog extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (hasFirstArg(args)) {
                ((BaseController) args[0]).onPlayPause();
            }
        }
    }

    public static class ActionOpenFullScreenLyrics extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (hasFirstArg(args)) {
                ((BaseController) args[0]).openLyrics();
            }
        }
    }

    public static class ActionToggleShuffle extends Action {

        @Override
        public void perform(Context context, Object... args) {
            // The flag is flipped in memory first, so both saveSettings and setShuffle see the new
            // value. The controller refresh runs only when one was passed.
            Options.shuffle = !Options.shuffle;
            OptionsStore.saveSettings(context);
            PlayerServiceClient.setShuffle(Options.shuffle);
            if (hasFirstArg(args)) {
                ((BaseController) args[0]).updateControls();
            }

        }
    }

    public static class ActionToggleRepeat extends Action {

        @Override
        public void perform(Context context, Object... args) {
            // Cycles 0 to 1 to 2 to 0: from 2 the increment gives 3, which exceeds 2 and wraps to
            // 0. Any stored value above 2 also becomes 0 on the next press.
            Options.repeatType = Options.repeatType + 1;
            if (Options.repeatType > 2) {
                Options.repeatType = 0;
            }
            OptionsStore.saveSettings(context);
            PlayerServiceClient.setRepeatType(Options.repeatType);
            if (hasFirstArg(args)) {
                ((BaseController) args[0]).refreshControls();
            }
        }
    }

    public static class ActionToggleScreenLyrics extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (hasFirstArg(args)) {
                ((BaseController) args[0]).onResume();
            }
        }
    }

    public static class ActionSetLike extends Action {

        @Override
        public void perform(Context context, Object... args) {

            // Toggles the current track in the playlist from FavoritesHelper.getOrCreateFavorites.
            // Membership is tested with the id from getCurrentTrack, while removal and insertion
            // take the Track object looked up from that id.
            long trackPosition = PlayerServiceClient.getCurrentTrack();
            Track selectedTrack = TrackRepository.getInstance().getTrack(trackPosition);
            Playlist favorites = FavoritesHelper.getOrCreateFavorites();
            if (PlaylistEntries.containsMedia(favorites, trackPosition)) {
                PlaylistEntries.removeMedia(favorites, selectedTrack);
            } else {
                PlaylistEntries.addMedia(favorites, selectedTrack);
            }
        }
    }

    public static class ActionOpenEq extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (hasFirstArg(args)) {
                ((BaseController) args[0]).openSettingsScreen();
            }
        }
    }

    public static class ActionSoundControl extends Action {

        @Override
        public void perform(final Context context, Object... args) {
            // Opening the equalizer settings is posted to the UI thread, so perform can run on any
            // thread; non-Activity contexts do nothing.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityNavigator.openEqualizerSettings(context);
                    }
                });
            }
        }
    }

    /**
     * Needs a non-null context. The current track's id goes to TagEditorTabHost under TRACK_ID_KEY.
     */
    public static class ActionEditTags extends Action {

        /**
         * Kept on the instance after perform and overwritten on each call.
         */
        private long trackId;

        @Override
        public void perform(Context context, Object... args) {
            trackId = PlayerServiceClient.getCurrentTrack();
            Intent intent = new Intent(context, TagEditorTabHost.class);
            intent.putExtra("TRACK_ID_KEY", trackId);
            context.startActivity(intent);
        }
    }

    public static class ActionSaveBookmark extends Action {

        @Override
        public void perform(Context context, Object... args) {
            // The in-process service gives vibration feedback. Without the service, the
            // controller's showCurrentInfo runs instead, and only if a controller was passed.
            if (PlayerService.isRunning()) {
                PlayerService.getInstance().vibrateBookmark();
            } else {
                if (hasFirstArg(args)) {
                    ((BaseController) args[0]).showCurrentInfo();
                }
            }
        }
    }

    public static class ActionOpenFullScreenCoverArt extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (hasFirstArg(args)) {
                ((BaseController) args[0]).openCoverArt();
            }
        }
    }

    public static class ActionCoverPrevious extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (hasFirstArg(args)) {
                ((BaseController) args[0]).showPreviousCover();
            }
        }
    }

    public static class ActionSelectSkinFromCode extends Action {

        @Override
        public void perform(Context context, Object... args) {
            // Loads the skin named by customViewFileName; an Activity is needed for the UI-thread
            // rebuild that follows.
            if (context instanceof Activity) {
                loadCustomView((Activity) context);
            }
        }
    }

    /**
     * Fallback that ActionProcessor.dispatchViewAction runs for a tagged, non-lock-screen button
     * with no bound class and no suffix. It needs both an Activity context and a controller. Skin
     * buttons are enabled first only outside customizeButtonsMode, and then the action menu opens
     * for the controller's active button.
     */
    public static class ActionEmpty extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (context instanceof Activity && hasFirstArg(args)) {
                BaseController controller = (BaseController) args[0];
                MainActivity activity = controller.getActivity();
                if (!MainActivity.customizeButtonsMode) ActivityNavigator.enableSkinButtons(activity);
                activity.showButtonActionMenu(controller.getActiveButton(), "");
            }
        }
    }

    public static class ActionMusicBrowser extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (hasFirstArg(args)) {
                ((BaseController) args[0]).skipBack();
            }
        }
    }

    public static class ActionSelectSkin extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (context != null) {
                // Default covers and skin initialization run before the skin selector opens.
                ActivityNavigator.setDefaultCovers(context);
                SkinInitializer.initialize(context);
                ActivityNavigator.openSkinSelector(context);
            }
        }
    }

    public static class ActionShowPodcasts extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (context != null) {
                ActivityNavigator.openPodcasts(context);
            }
        }
    }

    public static class ActionChangeView extends Action {

        @Override
        public void perform(Context context, Object... args) {
            // Acts only while the service is not running here. The flip, the view rebuild and
            // onStop run together on the UI thread, so initViews already sees the new
            // showMusicView value.
            if (!PlayerService.isRunning() && hasFirstArg(args)) {
                final BaseController controller = (BaseController) args[0];
                controller.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Options.showMusicView = !Options.showMusicView;
                        controller.initViews();
                        controller.onStop();
                    }
                });
            }
        }
    }

    public static class ActionOpenFiles extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (hasFirstArg(args)) {
                ((BaseController) args[0]).skipForward();
            }
        }
    }

    public static class ActionOpenPlaylists extends Action {

        @Override
        public void perform(Context context, Object... args) {
            if (hasFirstArg(args)) {
                ((BaseController) args[0]).showMenu();
            }
        }
    }

    private static void loadCustomView(final Activity activity) {
        // Rebuilds the portrait path from the folder and customViewFileName on every call. This
        // overwrites Options.customViewFileNamePortrait even when the load below fails.
        Options.customViewFileNamePortrait = Options.customViewsFolder + File.separator + ActionContainer.customViewFileName;
        // A missing file or a bad skin structure is only logged: the current skin stays, and the
        // views are still rebuilt below. Other exceptions are not caught here.
        try {
            SkinSelectorController.setCurrentSkin(Skin.loadCustom(Options.customViewFileNamePortrait));
        } catch (FileNotFoundException e) {
            ExceptionLogger.logException(e);
        } catch (SkinStructureException e) {
            ExceptionLogger.logException(e);
        }
        // Applied after the load attempt, so a blank name switches the screen to the music view.
        if (StringUtils.isBlank(ActionContainer.customViewFileName)) Options.showMusicView = true;
        // Runs initViews then onStop on the active screen, the same rebuild ActionChangeView
        // performs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.getActiveScreen().initViews();
                MainActivity.getActiveScreen().onStop();
            }
        });
    }

    /**
     * True only when args is non-null and its first element is non-null. An empty array gives
     * false.
     */
    private static boolean hasFirstArg(Object... args) {
        return args != null && args.length > 0 && args[0] != null;
    }

}
