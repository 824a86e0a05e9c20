/*
 * Shows a list of feeds above a message line that reads as a loading hint, an empty notice or
 * nothing. The full constructor builds both views and picks the texts by subscription type.
 * setFeedList later swaps in a new adapter built from a copy of the given list, and
 * notifyDataSetChanged refreshes that adapter and clears the message once rows exist. FeedsAdapter
 * turns each feed into a SubscriptionListItem, reusing recycled rows.
 */
package com.gardatro.gui.rss;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatro.rss.Feed;
import com.astroplayerdarfm.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewFactory;

public class SubscriptionView extends LinearLayout {

	private ListView list;
    String loadingText;
    String emptyText;
    Context context;

    private TextView message;
    private BaseAdapter listAdapter;
 
	public SubscriptionView(Context context,ArrayList<Feed> myFeedList,int suscription_type) {
        super(context);
        this.context=context;
        setupComponents(myFeedList, suscription_type);
    }

    /**
     * Builds nothing, so list, message and adapter stay null; notifyDataSetChanged checks for that
     * before touching them.
     */
    public SubscriptionView(Context ctx) {        
        super(ctx);
		this.context=ctx;
    }

    public ListView getList() {
        return list;
    }
    
    private void setupComponents(ArrayList<Feed> myFeedList,int suscription_type) {
        setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.FILL_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);

        listAdapter = setupAdapter(myFeedList);
        
        list = new ListView(getContext());
        list.setAdapter(listAdapter);
        list.setLayoutParams(params);
        addView(list);

        message = ViewFactory.createTextView(context);
        message.setPadding(10, 10, 10, 10);
        // type 1 is the DarFM list, anything else podcasts
        if (suscription_type == 1) {
            loadingText = getContext().getString(R.string.DARFM_LOADING);
            emptyText = getContext().getString(R.string.NO_DARFM_ITEMS);
        }
        else {
        loadingText = getContext().getString(R.string.PODCASTS_LOADING);
            emptyText = getContext().getString(R.string.NO_PODCAST_ITEMS);
        }
            
        // An empty list at construction is treated as data still on its way, so the loading text
        // shows rather than the empty notice.
        if (list.getCount() == 0)
            message.setText(loadingText);
        addView(message);        
    }

    public synchronized void setFeedList(List<Feed> myFeedList, int position) {                
    	// A fresh snapshot adapter per call: changes made to myFeedList after this call stay out
    	// of the list until the next setFeedList.
    	listAdapter = setupAdapter(myFeedList);
        
    	list.setAdapter(listAdapter);
        // Out-of-range positions fall back to the top: with 5 feeds, 7 or -1 both select row 0.
        if (position >= 0 && position < myFeedList.size())
            list.setSelection(position);
        else
            list.setSelection(0);        
        // A non-empty list leaves the message untouched here; notifyDataSetChanged is what clears
        // it.
        if (myFeedList.size() == 0)
            message.setText(emptyText);
    }

    public void setFeedList(ArrayList<Feed> myFeedList) {
        setFeedList(myFeedList, 0);
    }
    
    private BaseAdapter setupAdapter(List<Feed> myFeedList) {

 		return new FeedsAdapter(myFeedList);
    }

    public void notifyDataSetChanged() {
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
        if (list != null && list.getCount() > 0)
            message.setText("");
    }

    class FeedsAdapter extends BaseAdapter {
        ArrayList<Feed> feeds;

        public FeedsAdapter(List<Feed> myFeedList) {
            // copy into our own list
            feeds = new ArrayList<Feed>(myFeedList.size());
            feeds.addAll(myFeedList);
        }

        @Override
        public int getCount() {
            return feeds.size();
        }

        @Override
        public Object getItem(int position) {
            // In-range positions yield the feed; past the end, getItemId returns the
            // Integer.MIN_VALUE marker and the NO_ITEMS string comes back instead of an exception.
            long id = getItemId(position);
            return (id == Integer.MIN_VALUE ?
                    getContext().getString(R.string.NO_ITEMS) :
                        feeds.get(position));
        }

        @Override
        public long getItemId(int position) {
            return (position < getCount() ?
                feeds.get(position).getFeedId() :
                Integer.MIN_VALUE);
        }

        /**
         * Recycled rows are reused and refilled; a null feed or an out-of-range position returns
         * the view still showing its previous content.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null)
                view = (SubscriptionListItem)new SubscriptionListItem(getContext());

            if (feeds != null && position < feeds.size()) {
                Feed currentFeed = feeds.get(position);
                if (currentFeed != null) {				
                    ((SubscriptionListItem)view).updateFeedView(currentFeed, position);
                }
            }
            return view;
        }
    }


}
