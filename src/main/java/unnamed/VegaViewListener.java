/*
 * A listener with empty callbacks: click and position changes do nothing, while long-click and
 * touch return true, so those events count as consumed. The activity is stored, and controlPanel
 * stays null because nothing in the class assigns it.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.gardatro.gui.main.vega.VegaTActivity;

public class VegaViewListener implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
		PositionListener {

	private VegaTActivity activity;
	private NowPlayingView2 controlPanel;

	public VegaViewListener(VegaTActivity activity) {
		this.activity = activity;
		this.init();
	}

	private void init() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onLongClick(View v) {

		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return true;
	}

	@Override
	public void positionChanged(long duration, int millis, long pos) {

	}

	public NowPlayingView2 getControlPanel() {
		return controlPanel;
	}

}
