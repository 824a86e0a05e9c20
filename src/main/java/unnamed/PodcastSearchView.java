/*
 * A vertical podcast search screen with a URL input that has history, a search button, a result
 * list, and title and description text views. setup must run before setupList, setButtonListener,
 * setListViewListener and getSelectedUrl, because those use the views setup creates. The getters
 * create each view on first use and return the same one afterwards.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatro.rss.Feed;
import com.astroplayerdarfm.R;

import java.util.List;

public class PodcastSearchView extends LinearLayout {

    private UrlHistoryView urlInput;
    private Button checkButton;
    private TextView descriptionPodcast;
    private TextView titlePodcast;
    private ListView listView;
    private List<Feed> feeds;
    private BaseAdapter adapter;
    private String searchUrl = "";

    public PodcastSearchView(final Context context) {
        super(context);
    }

    public void setup(final String where) {
        // Must be set before getUrlInputComponent first runs below, since the input is built with
        // this value.
        searchUrl = where;
        setOrientation(LinearLayout.VERTICAL);

        addView(getUrlInputComponent());

        addView(getCheckButton());

        listView = new ListView(getContext());
        // Half-transparent white divider, 2 pixels high.
        listView.setDivider(new ColorDrawable(0x80ffffff));
        listView.setDividerHeight(2);


        addView(listView);
        addView(getTitlePodcast());
        addView(getDescriptionPodcast());
    }

    /**
     * The adapter reads this.feeds on every call, so calling setupList again replaces both the
     * data and the adapter.
     */
    public void setupList(final List<Feed> feeds) {
        this.feeds = feeds;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return PodcastSearchView.this.feeds.size();
            }

            @Override
            public Object getItem(int position) {
                return PodcastSearchView.this.feeds.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                final Feed feed = PodcastSearchView.this.feeds.get(position);
                FeedItemView rowView = (FeedItemView) convertView;
                if (rowView == null) {
                    rowView = new FeedItemView(getContext(), feed.getTitle(), feed.getDescription(), feed.getUrl());
                } else {
                    rowView.bind(feed.getTitle(), feed.getDescription(), feed.getUrl());
                }

                return rowView;
            }
        };
        listView.setAdapter(adapter);
    }

    public UrlHistoryView getUrlInputComponent() {
        if (urlInput == null) {
            // Created once with the search hint; later calls return the same view.
            urlInput = new UrlHistoryView(getContext(), searchUrl, getContext().getString(R.string.PODCASTS_SEARCH_HINT));
            urlInput.setText("");
        }
        return urlInput;
    }

    public Button getCheckButton() {
        if (checkButton == null) {
            checkButton = new Button(getContext());
            checkButton.setText(R.string.SEARCH);
        }
        return checkButton;
    }

    public TextView getTitlePodcast() {
        if (titlePodcast == null) {
            titlePodcast = new TextView(getContext());
        }
        return titlePodcast;
    }


    public TextView getDescriptionPodcast() {
        if (descriptionPodcast == null) {
            descriptionPodcast = new TextView(getContext());
        }
        return descriptionPodcast;
    }

    public String getSelectedUrl() {
        // Reads the input created in setup; calling it before setup would dereference a null
        // field.
        return urlInput.getText();
    }

    public void setButtonListener(final OnClickListener listener) {
        // Needs the button created by setup; it replaces any earlier listener.
        checkButton.setOnClickListener(listener);
    }

    public void setListViewListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

}
