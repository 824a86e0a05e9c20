/*
 * Shows a pie menu full-screen over a render overlay. onCreate builds the layout, reads a
 * MenuBuilder from the intent extras and lets it fill the menu. onResume then centers the menu at
 * the point given in the extras, or at the screen middle. getOverlay creates the overlay, pieMenu
 * and itemFactory together, so it must run before fillMenu, because those fields are null until
 * then. Touches go to the pie menu, and lifting a finger while the menu is closed ends the
 * activity.
 */
package com.gardatro.components.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardatro.AstroPlayerActivity;
import com.astroplayerdarfm.R;
import com.malinskiy.ccontrols.RenderOverlay;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemFactory;
import unnamed.PieMenu;
import unnamed.PositionListAdapter;
import unnamed.SelectableItem;
import unnamed.SelectionListener;

public class MenuActivity extends AstroPlayerActivity implements View.OnTouchListener {
	
	/**
	 * These are the intent extra keys that callers use to pass the menu center and the MenuBuilder
	 * parcelable.
	 */
	public static String centerXExtra = "MENU_CENTER_X";
	public static String centerYExtra = "MENU_CENTER_Y";
	public static String builderExtra = "MENU_BUILDER";
	
	private RenderOverlay overlay;
	private PieMenu pieMenu;
	private ItemFactory itemFactory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call also creates pieMenu and itemFactory, which fillMenu needs later in this
		// method.
		RenderOverlay overlay = getOverlay();
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		relativeLayout.addView(overlay);
		setContentView(relativeLayout);
		relativeLayout.setOnTouchListener(this);
        relativeLayout.requestLayout();
        Log.v("ASTROPLAYER", "New menu builder");
		MenuBuilder builder = getIntent().getExtras().getParcelable(builderExtra);
		// Without a builder in the extras, the menu is shown with no items.
		if (builder != null) {
			Log.v("ASTROPLAYER", "Menu filling");
			builder.fillMenu(pieMenu, itemFactory, this);
		}
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// The value -1 marks a missing extra; the given point is used only when both coordinates
		// are present.
		int centerX = getIntent().getIntExtra(centerXExtra, -1);
		int centerY = getIntent().getIntExtra(centerYExtra, -1);
		if(centerX != -1 && centerY != -1) {
            pieMenu.setCenter(new Point(centerX, centerY));
		}
		else {
            // On a 1080 by 1920 pixel screen, the fallback center is (540, 960).
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            Point point = new Point(metrics.widthPixels / 2, metrics.heightPixels / 2);
            pieMenu.setCenter(point);
		}
	}
	
	protected RenderOverlay getOverlay() {
		// Later calls return the same overlay, so the renderer is added once and pieMenu and
		// itemFactory are not replaced.
		if (overlay == null) {
			overlay = new RenderOverlay(this, null);
			overlay
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
			pieMenu = new PieMenu(this);
			itemFactory = new ItemFactory(this, pieMenu);
            overlay.addRenderer(pieMenu);
		}
		return overlay;
	}
	
	public void showMoreDialog(List<SelectableItem> items, SelectionListener<SelectableItem> listener) {
		// The adapter and the click handler share this copy, so the position that is clicked
		// indexes the same list that is shown.
		final List<SelectableItem> moreItems = new ArrayList<SelectableItem>(items);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.MORE_MENU_ELEMENTS);
		builder.setAdapter(new PositionListAdapter(this, moreItems), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onItem(moreItems.get(which));
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back closes the whole menu activity along with the dialog; returning false still
				// lets the dialog handle the key itself.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return false;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = pieMenu.onTouchEvent(event);
		// A release that leaves the menu closed, for example a tap that opened nothing or one that
		// finished a selection, dismisses the activity.
		if(event.getAction() == MotionEvent.ACTION_UP && !pieMenu.isOpen()) {
			finish();
		}
		return handled;
	}
}
