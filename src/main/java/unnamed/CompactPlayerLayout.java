/*
 * Builds a compact now-playing screen in code. It holds a header bar with title, details, time and
 * a small cover, the current playlist hosted as a fragment, a hidden lyrics panel, a
 * three-by-three button grid and a seek bar. The constructor creates the panes, setupViews creates
 * every widget and starts the playlist fragment, and layoutViews then styles the lyrics panel,
 * arranges the widgets for the current orientation, and styles the buttons and cover, in that
 * order. layoutViews can run again, because layoutByOrientation detaches every reused child first,
 * while the header bar and button grid are built once and kept in fields.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardatro.MainActivity;
import com.gardatro.components.options.Options;
import com.gardatro.playlists.CurrentPlaylistFragment;
import com.astroplayerdarfm.R;

public class CompactPlayerLayout extends BasePlayerView
{
  /**
   * leftPane and rightPane are filled only in landscape, where row sets them side by side.
   */
  private LinearLayout leftPane;
  private LinearLayout rightPane;
  private LinearLayout row;
  /**
   * Edge of the cover thumbnail in pixels, the unit that the size setters and LayoutParams take.
   */
  private final int coverThumbSize = 38;
  /**
   * Button grid, built on the first layout and reused after that.
   */
  protected View buttons = null;
  /**
   * Playlist fragment hosted inside tracksView. hideProgress tells it that its data changed.
   */
  private CurrentPlaylistFragment playlistFragment;

  public CompactPlayerLayout(Context context)
  {
    super(context);

    leftPane  = ViewFactory.createLinearLayout(getContext());
    rightPane = ViewFactory.createLinearLayout(getContext());
    row       = ViewFactory.createLinearLayout(getContext());

    setupViews();

    layoutViews();
  }

  public void layoutViews()
  {
    SkinPlayerView.resetSkinChanged();

    styleLyricsPanel();

    layoutByOrientation();

    styleButtons();

    styleCover();
  }

  @Override
  protected void setupViews()
  {
    buttonPlayPause = ViewFactory.createImageButton(getContext());
    buttonUp = ViewFactory.createImageButton(getContext());
    buttonDown = ViewFactory.createImageButton(getContext());
    buttonRewind = ViewFactory.createImageButton(getContext());
    buttonFastForward = ViewFactory.createImageButton(getContext());
    buttonOpen = ViewFactory.createImageButton(getContext());
    buttonLyrics = ViewFactory.createImageButton(getContext());
    buttonLibrary = ViewFactory.createImageButton(getContext());
    buttonBookmark = ViewFactory.createImageButton(getContext());
    buttonRepeat = ViewFactory.createImageButton(getContext());
    buttonBookmarkContextMenu = ViewFactory.createImageButton(getContext());
    bar = ViewFactory.createSeekBar(getContext());
    cover = ViewFactory.createImageView(getContext());
    lyricsScroll = ViewFactory.createScrollView(getContext());
    lyricsText = ViewFactory.createTextView(getContext());
    tracksView = new FrameLayout(getContext());
    tracksView.setId(10101010);
    // getContext must be a FragmentActivity, or this cast throws.
    FragmentTransaction ft = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
    playlistFragment = new CurrentPlaylistFragment();
    // The replace target has to equal the frame's id, because the fragment manager finds the
    // container by id among the activity's views. commit only schedules the transaction.
    ft.replace(10101010, playlistFragment).commit();

    timeText = ViewFactory.createTextViewWithText(getContext(), "0:00/0:00");

    header = ViewFactory.createTextView(getContext());
    details = ViewFactory.createTextView(getContext());
    counter = new TimeFormatter();

    // Tags are applied here and again in styleButtons, after the button images are set.
    applyButtonTags();
  }

  @Override
  public void bindButtonAction(ImageButton button, String command)
  {
    // Only the icon changes: getActionCode maps the command to a drawable.
    button.setImageResource(getActionCode(command));
  }

  /**
   * Left empty, as this layout shows play state only through setPlaying.
   */
  @Override
  public void showPlayButton()
  {
  }

  @Override
  public void showPauseButton()
  {
  }

  @Override
  public void setPlaying(boolean playing)
  {
    // Icons come from the NORMAL set of ActionIcon: pause while playing, play otherwise.
    if (playing)
    {
      buttonPlayPause.setImageResource(ActionIcon.NORMAL.pause);
    }
    else
    {
      buttonPlayPause.setImageResource(ActionIcon.NORMAL.play);
    }
  }

  /**
   * Width and height return the same 38-pixel edge, so the thumbnail is square.
   */
  public int getCoverThumbWidth()
  {
    return coverThumbSize;
  }

  @Override
  public int getCoverThumbHeight()
  {
    return coverThumbSize;
  }

  @Override
  public void hideProgress()
  {
    // In this layout this only refreshes the playlist, and only when the fragment exists.
    if (playlistFragment != null)
    {
      playlistFragment.notifyDataSetChanged();
    }
  }

  private void styleButtons()
  {
    // Each button gets its action icon and the default button background. Play/pause starts from
    // playAction until setPlaying changes it.
    buttonRewind.setImageResource(rewindAction);
    buttonRewind.setBackgroundResource(R.drawable.btn_default);

    buttonFastForward.setImageResource(forwardAction);
    buttonFastForward.setBackgroundResource(R.drawable.btn_default);

    buttonUp.setImageResource(upCoverAction);
    buttonUp.setBackgroundResource(R.drawable.btn_default);

    buttonDown.setImageResource(downCoverAction);
    buttonDown.setBackgroundResource(R.drawable.btn_default);

    buttonOpen.setImageResource(openAction);
    buttonOpen.setBackgroundResource(R.drawable.btn_default);

    buttonLyrics.setImageResource(lyricsAction);
    buttonLyrics.setBackgroundResource(R.drawable.btn_default);

    buttonLibrary.setImageResource(libraryAction);
    buttonLibrary.setBackgroundResource(R.drawable.btn_default);

    buttonBookmark.setImageResource(bookmarkAction);
    buttonBookmark.setBackgroundResource(R.drawable.btn_default);

    buttonPlayPause.setImageResource(playAction);
    buttonPlayPause.setBackgroundResource(R.drawable.btn_default);

    applyButtonTags();
  }

  private void layoutByOrientation()
  {
    // This view and all three panes are cleared first, which detaches every reused child. addView
    // throws when a child still has a parent, so without this a second layoutViews call would
    // fail.
    removeAllViews();
    leftPane.removeAllViews();
    rightPane.removeAllViews();
    row.removeAllViews();

    // Orientation 0 takes the side-by-side arrangement, and any other value stacks everything in
    // one column.
    if (MainActivity.getOrientation() == 0)
    {
      layoutLandscape();
    }
    else
    {
      setOrientation(LinearLayout.VERTICAL);

      // topPanel is built once and kept, so the header widgets are not rebuilt on each layout.
      if (topPanel == null)
      {
        topPanel = getHeaderBar();
      }

      addView(topPanel);

      addView(tracksView);

      // addView without params gives the child default LinearLayout params, which makes this cast
      // valid. The edited params are then set back with setLayoutParams.
      layoutParams = (LinearLayout.LayoutParams) tracksView.getLayoutParams();
      layoutParams.gravity = Gravity.FILL_VERTICAL;
      layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
      // The tracks take weight 1.1 against the lyrics' 1.0. While the lyrics panel is GONE it
      // takes no space, which leaves the tracks the area above the buttons.
      layoutParams.weight = 1.1f;
      tracksView.setLayoutParams(layoutParams);

      addView(lyricsScroll);

      layoutParams = (LinearLayout.LayoutParams) lyricsScroll.getLayoutParams();
      layoutParams.gravity = Gravity.FILL_VERTICAL;
      layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
      layoutParams.weight = 1.0f;
      lyricsScroll.setLayoutParams(layoutParams);

      if (buttons == null)
      {
        buttons = getButtons();
      }

      addView(buttons);

      // The params of buttons and bar are edited in place without setLayoutParams, and the change
      // takes effect in the next layout pass.
      layoutParams = (LinearLayout.LayoutParams) buttons.getLayoutParams();
      layoutParams.gravity = Gravity.BOTTOM;

      addView(bar);

      layoutParams = (LinearLayout.LayoutParams) bar.getLayoutParams();
      layoutParams.width = LayoutParams.MATCH_PARENT;
      layoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
    }
  }

  private void layoutLandscape()
  {
    setOrientation(LinearLayout.VERTICAL);

    if (topPanel == null)
    {
      topPanel = getHeaderBar();
    }

    addView(topPanel);

    // The left pane stacks tracks over lyrics with the same 1.1 to 1.0 weights as portrait. The
    // right pane holds only the button grid.
    leftPane.setOrientation(LinearLayout.VERTICAL);
    leftPane.addView(tracksView);

    layoutParams = (LinearLayout.LayoutParams) tracksView.getLayoutParams();
    layoutParams.gravity = Gravity.FILL_VERTICAL;
    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
    layoutParams.weight = 1.1f;
    tracksView.setLayoutParams(layoutParams);

    leftPane.addView(lyricsScroll);

    layoutParams = (LinearLayout.LayoutParams) lyricsScroll.getLayoutParams();
    layoutParams.gravity = Gravity.FILL_VERTICAL;
    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
    layoutParams.weight = 1.0f;
    lyricsScroll.setLayoutParams(layoutParams);

    rightPane.setOrientation(LinearLayout.VERTICAL);

    if (buttons == null)
    {
      buttons = getButtons();
    }

    rightPane.addView(buttons);

    row.setOrientation(LinearLayout.HORIZONTAL);
    row.addView(leftPane);

    row.addView(rightPane);

    // Both panes get MATCH_PARENT width and weight 1, so the row splits its width between them
    // equally.
    layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.LEFT;
    layoutParams.weight = 1;
    leftPane.setLayoutParams(layoutParams);

    layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.RIGHT;
    layoutParams.weight = 1;
    rightPane.setLayoutParams(layoutParams);

    addView(row);

    // The row has weight 1 in this vertical layout, so it fills the height between the header bar
    // and the seek bar.
    layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.TOP | Gravity.FILL;
    layoutParams.weight = 1;
    row.setLayoutParams(layoutParams);

    addView(bar);

    layoutParams = (LinearLayout.LayoutParams) bar.getLayoutParams();
    layoutParams.width = LayoutParams.MATCH_PARENT;
    layoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
  }

  private void styleCover()
  {
    // The cover shows the nocover drawable until cover art is set. CENTER_INSIDE with
    // adjustViewBounds keeps the image within 38 by 38 pixels without cropping it.
    cover.setImageResource(R.drawable.nocover);
    cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    cover.setMaxWidth(coverThumbSize);
    cover.setMaxHeight(coverThumbSize);
    cover.setAdjustViewBounds(true);

    // layoutViews calls this after the header bar is built, so these fixed 38-by-38 params are the
    // ones the cover ends up with.
    layoutParams = new LinearLayout.LayoutParams(coverThumbSize, coverThumbSize);
    cover.setLayoutParams(layoutParams);
  }

  private void styleLyricsPanel()
  {
    // lyricsText is removed and added again on each layout, because a ScrollView takes only one
    // child. The panel starts hidden, and its font size comes from Options.lyricFontSize.
    lyricsScroll.removeAllViews();
    lyricsScroll.setVisibility(View.GONE);
    lyricsText.setTextSize(Options.lyricFontSize);
    lyricsScroll.addView(lyricsText);
  }

  /**
   * Builds a vertical block with the bold title over a row of details and time, and places it left
   * of the cover thumbnail in an outer horizontal row.
   */
  private LinearLayout getHeaderBar()
  {
    LinearLayout view = ViewFactory.createLinearLayout(getContext());

    view.setOrientation(LinearLayout.VERTICAL);
    view.addView(header);

    header.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    header.setSingleLine(true);
    header.setHorizontallyScrolling(true);
    // A repeat limit of -1 makes the marquee loop without end. It scrolls only while the view is
    // selected or focused.
    header.setMarqueeRepeatLimit(-1);
    header.setTypeface(header.getTypeface(), Typeface.BOLD);
    header.setTextSize(Options.headerFontSize);

    layoutParams = (LinearLayout.LayoutParams) header.getLayoutParams();
    layoutParams.gravity = Gravity.TOP;
    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;

    // This local row shadows the row field, so the row used in landscape is not touched.
    LinearLayout row = ViewFactory.createLinearLayout(getContext());
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.addView(details);

    details.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    details.setSingleLine(true);
    details.setMarqueeRepeatLimit(-1);
    details.setTextSize(Options.headerFontSize);

    layoutParams = (LinearLayout.LayoutParams) details.getLayoutParams();
    layoutParams.gravity = Gravity.TOP;
    // details takes weight 1 and so gets the width the time text does not use. The time stays at
    // the right, 10 pixels from it.
    layoutParams.weight = 1;
    layoutParams.width = LayoutParams.MATCH_PARENT;

    row.addView(timeText);
    timeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    timeText.setHorizontallyScrolling(false);
    timeText.setSingleLine(true);
    timeText.setTextSize(Options.headerFontSize);

    layoutParams = (LinearLayout.LayoutParams) timeText.getLayoutParams();
    layoutParams.gravity = Gravity.RIGHT;
    layoutParams.leftMargin = 10;

    view.addView(row);

    LinearLayout row2 = ViewFactory.createLinearLayout(getContext());
    row2.setOrientation(LinearLayout.HORIZONTAL);
    // The text block takes weight 1, which leaves the cover only its own width at the right.
    row2.addView(view);
    layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
    layoutParams.gravity = Gravity.LEFT;
    layoutParams.width = LayoutParams.MATCH_PARENT;
    layoutParams.weight = 1;

    row2.addView(cover);

    layoutParams = (LinearLayout.LayoutParams) cover.getLayoutParams();
    layoutParams.setMargins(5, 5, 5, 5);
    layoutParams.gravity = Gravity.RIGHT;
    layoutParams.width = LayoutParams.WRAP_CONTENT;
    layoutParams.height = LayoutParams.FILL_PARENT;

    // Full width and wrapped height, at the top of the parent.
    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
    layoutParams.gravity = Gravity.TOP;
    row2.setLayoutParams(layoutParams);

    return row2;
  }

  private LinearLayout getButtons()
  {
    LinearLayout row1 = ViewFactory.createLinearLayout(getContext());
    LinearLayout row2 = ViewFactory.createLinearLayout(getContext());
    LinearLayout row3 = ViewFactory.createLinearLayout(getContext());

    row1.setOrientation(LinearLayout.HORIZONTAL);
    row2.setOrientation(LinearLayout.HORIZONTAL);
    row3.setOrientation(LinearLayout.HORIZONTAL);

    // All nine buttons share one params object with weight 1, so each row divides its width into
    // equal thirds. The rows are lyrics, up, open; rewind, play/pause, fast forward; bookmark,
    // down, library.
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    params.weight = 1;
    buttonLyrics.setLayoutParams(params);
    buttonUp.setLayoutParams(params);
    buttonOpen.setLayoutParams(params);
    buttonRewind.setLayoutParams(params);
    buttonPlayPause.setLayoutParams(params);
    buttonFastForward.setLayoutParams(params);
    buttonBookmark.setLayoutParams(params);
    buttonDown.setLayoutParams(params);
    buttonLibrary.setLayoutParams(params);
    row1.addView(buttonLyrics);
    row1.addView(buttonUp);
    row1.addView(buttonOpen);
    row2.addView(buttonRewind);
    row2.addView(buttonPlayPause);
    row2.addView(buttonFastForward);
    row3.addView(buttonBookmark);
    row3.addView(buttonDown);
    row3.addView(buttonLibrary);

    LinearLayout col = ViewFactory.createLinearLayout(getContext());
    col.setOrientation(LinearLayout.VERTICAL);
    col.addView(row1);
    col.addView(row2);
    col.addView(row3);

    return col;
  }
}
