/*
 * Shows a scrolling list of icons, each row an image beside its label, and gives the tapped icon
 * to the static targetButton through the active screen before closing. ImageLabelAdapter takes
 * labels from iconNames and images from iconResIds by the same position, and onItemClick indexes
 * iconResIds with the tapped position, so the two arrays must keep the same length and order.
 * targetButton has to be set before this activity starts. The back key closes the list with no
 * change.
 */
package com.gardatro.gui.customizablebuttons;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatro.AstroPlayerActivity;
import com.gardatro.MainActivity;
import com.astroplayerdarfm.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ImagesForCustomButton extends AstroPlayerActivity implements AdapterView.OnItemClickListener {

    /*
     * PUBLIC DATA
     */
	public static ImageButton targetButton;
	
    class ImageLabelAdapter extends BaseAdapter {
    	/**
    	 * Copies iconNames into the shared static labels list; each new adapter replaces that
    	 * list, so it matches iconNames as of the latest adapter.
    	 */
    	public ImageLabelAdapter() {
    		labels = new LinkedList<String>();
			labels.addAll( Arrays.asList( iconNames ) );
    	}
        public int getCount() {
            return labels.size();
        }

        public Object getItem(int position) {
            return labels.get( position );
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new row on each call, with the icon from iconResIds at this position followed
         * by the label, so position must be below both the label count and iconResIds.length.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	String imgLabel = labels.get( position );

        	TextView textLabel = new TextView( ImagesForCustomButton.this );
        	textLabel.setTextAppearance( ImagesForCustomButton.this, android.R.style.TextAppearance_Medium);
        	textLabel.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL );
        	textLabel.setText( imgLabel );
        	// padding-left
        	textLabel.setPadding( 10, 0, 0, 0 );
        	
        	ImageView imgIcon = new ImageView( ImagesForCustomButton.this );
        	imgIcon.setImageResource( iconResIds[position] );
        	
        	LinearLayout layout = new LinearLayout( ImagesForCustomButton.this );
        	// These padding values, like the label's, are raw pixels, which is what setPadding
        	// takes.
        	layout.setPadding( 3, 3, 3, 3 );
        	layout.setOrientation( LinearLayout.HORIZONTAL );
        	// image + text
        	layout.addView( imgIcon );
        	layout.addView( textLabel );
        	
            return layout;
        }
    }

    /*
     * PRIVATE DATA
     */
	static int[] iconResIds = new int[] {
		R.drawable.bookmark,
		R.drawable.btn_custom,
		R.drawable.ic_action_collection,
		R.drawable.ic_action_time,
		R.drawable.ic_action_next_black,
		R.drawable.ic_action_pause_black,
		R.drawable.ic_action_play_black,
		R.drawable.ic_action_previous_black,
		R.drawable.ic_menu_account_list,
		R.drawable.ic_action_bar_add,
		
		R.drawable.ic_menu_close_clear_cancel,		
		R.drawable.ic_menu_equalizer,
		R.drawable.ic_menu_friendslist,
		R.drawable.ic_menu_gallery_32,
		R.drawable.ic_menu_music_library,		
		R.drawable.ic_action_refresh,		
		R.drawable.ic_action_bookmark,		
		R.drawable.ic_menu_start_conversation,
		R.drawable.ic_menu_stop,
		R.drawable.ic_mp_move,
		
		R.drawable.ic_tab_albums_selected_black,
		R.drawable.ic_tab_songs_selected_black,		

		R.drawable.icon,
		R.drawable.input_goto,
		R.drawable.list_bookmarks,
		R.drawable.library,
		R.drawable.lyrics,
		R.drawable.min1_left,
		R.drawable.min1_right,
		R.drawable.min2_left,
		R.drawable.min2_right,
		R.drawable.min3_left,
		R.drawable.min3_right,
		R.drawable.repeat_all,
		R.drawable.repeat_off,
		R.drawable.repeat_one,		
		R.drawable.sec15_left,		
		R.drawable.sec15_right,		
		R.drawable.shuffle_off,		 
		R.drawable.shuffle_off_1,		 
		R.drawable.shuffle_off_2,		 
		R.drawable.shuffle_off_white,		
		R.drawable.shuffle_on}; 
	
	/**
	 * Label shown beside each icon, where entry i describes iconResIds[i]; both arrays hold 43
	 * entries, and the text need not match the drawable name.
	 */
	static String[] iconNames = new String[] {
		"bookmark",
		"btn_custom",
		"folder_32x32",
		"ic_action_time",
		"next_black",
		"pause_black",
		"play_black",
		"previous_black",
		"menu_account_list",
		"menu_add_32",		
		"menu_close_clear_cancel",
		"menu_equalizer",
		"menu_friendslist",
		"menu_gallery_32",
		"music_library",
		"refresh",
		"star_32",
		"start_conversation",
		"stop",
		"ic_mp_move",		
		"tab_albums_selected_black",		
		"tab_songs_selected_black",
		"icon",
		"input_goto",
		"list_bookmarks",
		"library",
		"lyrics",
		"min1_left",
		"min1_right",		
		"min2_left",
		"min2_right",		
		"min3_left",
		"min3_right",		
		"repeat_all",
		"repeat_off",
		"repeat_one",
		"sec15_left",
		"sec15_right",
		"shuffle_off",		
		"shuffle_off_1",
		"shuffle_off_2",
		"shuffle_off_white",		
		"shuffle_on"}; 
	
	/** The content to be displayed */
	public static List<String> labels;

    /*
     * PUBLIC METHODS
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		ListView list = new ListView( this );
		ImageLabelAdapter adapter = new ImageLabelAdapter();		
		
		list.setAdapter( adapter );
		list.setOnItemClickListener( this );
		
		setContentView( list );
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row position indexes iconResIds directly because the adapter lists icons in
		// that order; a zero id leaves the button as it is, but the list closes either way.
		int iconResId = iconResIds[ position ];
        if (iconResId != 0) {
        	// apply the current button icon
        	MainActivity.getActiveScreen().setButtonImage( targetButton, iconResId );
        }        
        // back to last view on selection
		finish();		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is handled on key release and consumed by returning true, closing the list without
		// applying an icon; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		}
		else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
}
