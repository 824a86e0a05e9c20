/*
 * Lets the user pick or type an internet radio stream and hand it to the player. The station list
 * is read from a file when the screen is created and shown in a picker view. Each add, remove or
 * rename goes through refreshList, which redraws the view and writes the file back. Playing first
 * resolves the url in a background task, either to a direct MPEG stream or to the first MPEG
 * stream listed in a playlist file. A resolved url is added to the radio user playlist and the
 * main activity is brought to the front.
 */
package com.gardatro.gui.radio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gardatro.AstroPlayerActivity;
import com.gardatro.MainActivity;
import com.gardatro.playlists.entries.Playlist;
import com.gardatro.playlists.entries.UserPlaylist;
import com.astroplayerdarfm.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppConfig;
import unnamed.CommitListener;
import unnamed.DatabaseManager;
import unnamed.DatabaseTask;
import unnamed.DialogUtils;
import unnamed.DialogUtils2;
import unnamed.ExceptionLogger;
import unnamed.FileUtils;
import unnamed.MediaDao;
import unnamed.MediaQuery;
import unnamed.MenuAction;
import unnamed.ObjectDumper;
import unnamed.ObjectLoader;
import unnamed.PlaylistAddTask;
import unnamed.PlaylistDao;
import unnamed.PlaylistEntries;
import unnamed.PlaylistFactory;
import unnamed.RadioStationPickerView;
import unnamed.Track;
import unnamed.TrackRepository;

@SuppressWarnings("deprecation")
@Deprecated
public class SelectRadioActivity extends AstroPlayerActivity implements View.OnClickListener,
  AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CommitListener {
    public static final String dataDir = AppConfig.appDir;
    public static final String stationsFile = dataDir + "/radiostations.txt";
    public static final String mostRecentFile = dataDir + "/RadioMostRecent.txt";
    /**
     * Row position set by a tap or long press. Play, remove, rename and the menu title all read it
     * later, and it stays -1 until a row is chosen.
     */
    private static int selectedIndex = -1;
    private static final Pattern urlPattern = Pattern.compile("(http://[^ ]+)");

    private RadioStationPickerView stationView;
    /**
     * In-memory station list. List row positions are used directly as indexes into it.
     */
    private List<RadioStation> stations = new ArrayList<>();



  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(R.string.RADIO);

    // Loaded before the view is built, because the view is constructed with this list.
    stations.addAll(loadStations(stationsFile));

    stationView = new RadioStationPickerView(this, stations, mostRecentFile);
    setContentView(stationView);
    // Needs stationView to exist, so it must follow setContentView's view creation.
    bindListListeners();
    stationView.setButtonListener(this);
  }


  public void onClick(View view) {
    commit();
  }


  @Override
  public void commit()
  {
    // Network work runs in doInBackground off the UI thread, and onPostExecute runs back on the UI
    // thread to touch the view. On success the url joins the input history, is queued for
    // playback, is stored as a new station and is persisted by refreshList. A null result shows
    // the error dialog instead.
    new AsyncTask() {
      String resolvedUrl;


      protected Object doInBackground(Object... params) {
        this.resolvedUrl = resolveStreamUrl(SelectRadioActivity.this.stationView.getSelectedUrl());
        return null;
      }


      protected void onPostExecute(Object input) {
        super.onPostExecute(input);
        if (this.resolvedUrl != null) {
          SelectRadioActivity.this.stationView.getUrlInputComponent().addUrl(this.resolvedUrl);
          SelectRadioActivity.this.onUrlSelected(this.resolvedUrl);

          // A url that is already listed is added again here. loadStations drops such repeats by
          // url on the next start.
          SelectRadioActivity.this.stations.add(new RadioStation(this.resolvedUrl, "Unknown Station"));
          SelectRadioActivity.this.refreshList();
          SelectRadioActivity.this.openMainActivity();
        } else {
          DialogUtils.show(
            DialogUtils2.createErrorDialog(SelectRadioActivity.this, SelectRadioActivity.this.getString(R.string.MSG_ENTER_URL))
          );
        }
      }

    }
    .execute(new Object[0]);
  }


  public void playSelected()
  {
    // Read on the UI thread before the task starts, so a later change to selectedIndex does not
    // change which stream is resolved.
    final String url = getUrlAt(selectedIndex);

    new AsyncTask() {
      String resolvedUrl;


      protected Object doInBackground(Object... params) {
        this.resolvedUrl = resolveStreamUrl(url);
        return null;
      }


      protected void onPostExecute(Object input) {
        super.onPostExecute(input);
        if (this.resolvedUrl != null) {
          SelectRadioActivity.this.onUrlSelected(this.resolvedUrl);
          SelectRadioActivity.this.openMainActivity();
        } else {
          DialogUtils.show(
            DialogUtils2.createErrorDialog(SelectRadioActivity.this, SelectRadioActivity.this.getString(R.string.MSG_ENTER_URL))
          );
        }

      }

    }
    .execute(new Object[0]);
  }


  final void openMainActivity() {
    Intent intent = new Intent(this, MainActivity.class);
    // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
    intent.setFlags(603979776);
    startActivity(intent);
  }


  public void refreshList() {
    if (this != null) {
      // The view update is posted to the UI thread, while the file save below runs at once on the
      // calling thread.
      runOnUiThread(new Runnable() {
        public void run() {
          if (SelectRadioActivity.this.stationView != null) {
            SelectRadioActivity.this.stationView.updateList(SelectRadioActivity.this.stations, SelectRadioActivity.selectedIndex);
          }
        }
      });
    }
    saveStations(stationsFile, this.stations);
  }


  private String resolveStreamUrl(String url) {
    if (isUnresolvable(url)) {
      return null;
    }

    HttpURLConnection urlConnection = null;
    String result = null;
    try {
      urlConnection = (HttpURLConnection) new URL(url).openConnection();
      urlConnection.setConnectTimeout(4000);
      urlConnection.connect();

      String contentType = urlConnection.getContentType();
      // The comparison is exact, so a content type carrying extra parameters falls through to the
      // playlist check.
      if ("audio/mpeg".equals(contentType)) {
        result = url;
      } else if ((contentType != null) && (contentType.startsWith("audio/x-scpls")))
      {
          // Playlist: take the first MPEG stream found
          BufferedReader reader = new BufferedReader(
            new InputStreamReader(urlConnection.getInputStream())
          );
          String line;
          // Reading stops at the first stream found. Every candidate costs one more connection.
          while ((result == null) && ((line = reader.readLine()) != null))
          {
            Matcher matcher = urlPattern.matcher(line);
            while (matcher.find()) {
              String mpegStream = matcher.group();
              if (isMpegStream(mpegStream)) {
                result = mpegStream;
                // This leaves the matcher loop, and the line loop then ends as result is set.
                break;
              }
            }
          }
      }

    } catch (IOException e)
    {
      ExceptionLogger.logException(e);
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
    return result;
  }


  /**
   * Keeps the first station for each url and drops empty urls. For example, urls [a, "", a, b]
   * load as [a, b]. Any exception is logged, and whatever was collected before it is returned.
   * Because the method is synchronized with saveStations on the same instance, a load and a save
   * never overlap.
   */
  private synchronized List<RadioStation> loadStations(String filePath) {
    List<RadioStation> rawStations = new ArrayList<>();
    List<RadioStation> uniqueStations = new ArrayList<>();
    FileUtils.resetFile(filePath);
    try {

      RadioStation[] loadedStations = (RadioStation[])(RadioStation[]) ObjectLoader.load(filePath, RadioStation.class);
      if (loadedStations != null) {
        rawStations.addAll(Arrays.asList(loadedStations));
      }
      // Used only as a set of urls already seen.
      Map<String, RadioStation> map = new HashMap<>();
      for (RadioStation station : rawStations) {
        if ((!station.getUrl().equals("")) && (!map.containsKey(station.getUrl()))) {
          map.put(station.getUrl(), station);
          uniqueStations.add(station);
        }
      }
    } catch (Exception e) {
      ExceptionLogger.logException(e);
    }
    return uniqueStations;
  }


  private synchronized void saveStations(String filePath, List<RadioStation> stations)
  {
    try {
      // The list is first written to a ".tmp" sibling path, which is then passed to
      // FileUtils.renameFile together with the target path.
      FileUtils.resetFile(filePath);
      String tmpfile = filePath + ".tmp";


      // The same empty-url filter as loadStations, so the file never holds stations with blank
      // urls.
      List<RadioStation> nonEmptyStations = new ArrayList<>();
      for (int i = 0; i < stations.size(); i++) {
        if (!stations.get(i).getUrl().equals("")) {
          nonEmptyStations.add(stations.get(i));
        }
      }
      ObjectDumper.dump(nonEmptyStations.toArray(new RadioStation[nonEmptyStations.size()]), tmpfile);
      FileUtils.renameFile(filePath, tmpfile);
    } catch (IOException e) {
      ExceptionLogger.logException(e);
    }
  }


  private boolean isUnresolvable(String urlString) {
    return false;
  }


  /**
   * Probes a candidate with a separate connection and accepts it only when its content type is
   * exactly audio/mpeg. Any exception counts as not a stream.
   */
  private boolean isMpegStream(String url) {
    HttpURLConnection cn = null;
    String contentType = null;
    try
    {
      cn = (HttpURLConnection) new URL(url).openConnection();
      cn.setConnectTimeout(4000);
      cn.connect();
      contentType = cn.getContentType();
    } catch (Exception e) {
      ExceptionLogger.logException(e);
    } finally {
      if (cn != null) {
        cn.disconnect();
      }
    }

    return "audio/mpeg".equals(contentType);
  }


  /**
   * Plays the stream: its url becomes a track of the user playlist named after this screen, and
   * the player opens http:// tracks with its radio engine.
   */
  final void onUrlSelected(final String url) {
    new PlaylistAddTask(this) {
      int position;

      protected Playlist findPlaylist() {
        String name = context.getString(R.string.RADIO);
        // A media row for the url must exist before getIdByPath below can find its track id.
        DatabaseManager.peekInstance().execute(new DatabaseTask() {
          public Object run(SQLiteDatabase db) {
            return MediaDao.insert(db, url, 0L);
          }
        }, false);
        // The playlist is named after the RADIO string. When it is missing, it is saved and then
        // read back so that the stored instance is used.
        Playlist radio = PlaylistDao.getPlaylistByType(name, PlaylistFactory.PlaylistType.USER, "", "");
        if (radio == null) {
          PlaylistDao.savePlaylist(new UserPlaylist(name));
          radio = PlaylistDao.getPlaylistByType(name, PlaylistFactory.PlaylistType.USER, "", "");
        }
        long trackId = TrackRepository.getInstance().getIdByPath(url);
        PlaylistEntries.addMediaIfMissing(radio, new Track(trackId));
        // Stored for getPosition, so the player starts at this track's place in the playlist.
        position = MediaQuery.getPositionInPlaylist(context, radio, trackId);
        return radio;
      }

      protected int getPosition() {
        return position;
      }
    }.execute();
  }


  @Override
  public Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      // Ids 0 and 1 match showMenuDialog and showRenameDialog; any other id yields null.
      switch (id)
      {
          case 0:
              dialog = createMenuDialog();
              break;
          case 1:
              dialog = createRenameDialog();
              break;
      }
      return dialog;
  }


  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
      selectAndPlay(position);
  }


  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
  {
      selectAndShowMenu(position);
      // Returning true consumes the long press, so the normal item click does not also start
      // playback.
      return true;
  }

  private void selectAndPlay(int selectedIndex)
  {
    SelectRadioActivity.selectedIndex = selectedIndex;
    playSelected();
  }


  private void selectAndShowMenu(int selectedIndex)
  {
    SelectRadioActivity.selectedIndex = selectedIndex;

      showMenuDialog();
  }


  public String getUrlAt(int index)
  {
      return stations.get(index).getUrl();
  }


  private void showMenuDialog()
  {
      // Removing first forces onCreateDialog to build the dialog again. Otherwise the cached
      // dialog for an earlier row would be shown.
      removeDialog(0);
      showDialog(0);
  }


  private void showRenameDialog() {
      removeDialog(1);
      showDialog(1);
  }


  private void bindListListeners()
  {
      stationView.getList().setOnItemClickListener(this);
      stationView.getList().setOnItemLongClickListener(this);
  }


  private Dialog createRenameDialog()
  {
      // The station is captured when the dialog is built, so the rename applies to the row
      // selected at that moment.
      final RadioStation station = (RadioStation)stations.get(selectedIndex);

      LinearLayout layout = new LinearLayout(this);
      // 0 is LinearLayout.HORIZONTAL; -1 and -2 below are MATCH_PARENT and WRAP_CONTENT.
      layout.setOrientation(0);

      final EditText input = new EditText(this);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);

      params.setMargins(1, 0, 0, 0);
      input.setLayoutParams(params);
      layout.addView(input);

      return DialogUtils2.createViewDialog(this, station.getUrl(), getString(R.string.RENAME), layout, new DialogInterface.OnClickListener()
      {
          public void onClick(DialogInterface dialog, int which) {
              // Only the name field changes; the url and radioStationName stay as they were.
              // refreshList then saves the change.
              station.setName(input.getText().toString());
              refreshList();
          }
      });
  }


  private Dialog createMenuDialog()
  {
    // The url is used as the menu title and as the stream to resolve for Play.
    final String url = getUrlAt(selectedIndex);

    final List<MenuAction> actions = new ArrayList<>();
    actions.add(new MenuAction(getString(R.string.PLAY))
    {
      public void execute() {
        new AsyncTask() {
          String resolvedUrl;


          protected Object doInBackground(Object... params) {
            this.resolvedUrl = resolveStreamUrl(url);
            return null;
          }


          protected void onPostExecute(Object input) {
            super.onPostExecute(input);
            if (this.resolvedUrl != null) {
              onUrlSelected(this.resolvedUrl);
              openMainActivity();
            } else {
              DialogUtils.show(
                DialogUtils2.createErrorDialog(SelectRadioActivity.this, SelectRadioActivity.this.getString(R.string.MSG_ENTER_URL))
              );
            }

          }

        }
        .execute(new Object[0]);
      }
    });
    actions.add(new MenuAction(getString(R.string.REMOVE))
    {
      public void execute() {
        // Uses selectedIndex at the moment the item is chosen, then redraws the list and saves the
        // file without the station.
        stations.remove(selectedIndex);
        refreshList();
      }
    });
    actions.add(new MenuAction(getString(R.string.RENAME))
    {
      public void execute() {
        showRenameDialog();
      }
    });
    // Labels are filled in the same order as actions, so the clicked position "which" indexes
    // straight back into actions.
    String[] items = new String[actions.size()];
    int i = 0;
    for (MenuAction action : actions) {
      items[(i++)] = action.getLabel();
    }
    return DialogUtils2.createListDialog(this, url, items, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which) {
        ((MenuAction)actions.get(which)).execute();
      }
    }, null);
  }
}
