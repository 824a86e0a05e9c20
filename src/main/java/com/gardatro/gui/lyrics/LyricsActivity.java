/*
 * Shows a track's lyrics in a scrolling text view sized by Options.lyricFontSize and keeps them in
 * step with playback. The first text comes from saved state or the launching intent. While the
 * screen is in the foreground, every position update from PlayerServiceClient reloads the lyrics
 * of the reported track.
 */
package com.gardatro.gui.lyrics;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardatro.AstroPlayerActivity;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

import unnamed.PlayerServiceClient;
import unnamed.PositionListener;
import unnamed.StringUtils;
import unnamed.TrackRepository;
import unnamed.ViewFactory;

public class LyricsActivity extends AstroPlayerActivity implements PositionListener {
    private TextView lyricsView;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        String text = null;
        // A non-null saved value wins and is used as is. Otherwise the intent's LYRIC_TEXT is
        // used, falling back to the NO_LYRICS string when there are no extras or the text is
        // blank.
        if (b != null) {
            text = b.getString("LYRIC_TEXT");
        }
        if (text == null) {
            text = getString(R.string.NO_LYRICS);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                text = bundle.getString("LYRIC_TEXT");
                if (StringUtils.isBlank(text)) text = getString(R.string.NO_LYRICS);
            }
        }

        lyricsView = ViewFactory.createTextViewWithText(this, text);
        lyricsView.setTextSize(Options.lyricFontSize);
        ScrollView scrollView = ViewFactory.createScrollView(this);
        scrollView.addView(lyricsView);
        setContentView(scrollView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, so no updates arrive while
        // the screen is hidden.
        PlayerServiceClient.addListener((PositionListener) this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayerServiceClient.removeListener((PositionListener) this);
    }

    @Override
    public void positionChanged(long position, int durationSec, long trackId) {
        // The track lookup runs on the caller's thread; only the view update is posted to the UI
        // thread.
        final String lyrics = TrackRepository.getInstance().getTrack(trackId).getLyrics();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isBlank(lyrics)) {
                    lyricsView.setText(R.string.NO_LYRICS);
                }
                else {
                    lyricsView.setText(lyrics);
                }
            }
        });
    }
}
