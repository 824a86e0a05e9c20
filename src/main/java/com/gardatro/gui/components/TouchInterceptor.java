package com.gardatro.gui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows are reordered by dragging their grip, the view with id GRIP_ID (the
 * ic_mp_move image at the row's right). The row follows the finger; on release the drop listener
 * gets the row's old and new position and moves the item itself.
 */
public class TouchInterceptor extends ListView {

	/** Id that the rows give their grip image. */
	public static final int GRIP_ID = 123123123;

	public interface DropListener {
		void drop(int from, int to);
	}

	/** Same as DropListener, for subclasses that declare a DropListener of their own. */
	public interface DropCallback extends DropListener {
	}

	private DropListener dropListener;
	/** Set when a row's state is edited, so a caller can tell the list was touched. */
	protected boolean changed;
	private int dragFrom = INVALID_POSITION;
	private View draggedRow;
	private float downY;

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void markChanged() {
		changed = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && dropListener != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				View row = getChildAt(position - getFirstVisiblePosition());
				View grip = row.findViewById(GRIP_ID);
				if (grip != null && isOnGrip(row, grip, x)) {
					dragFrom = position;
					draggedRow = row;
					downY = ev.getY();
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION)
			return super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			draggedRow.setTranslationY(ev.getY() - downY);
			break;
		case MotionEvent.ACTION_UP:
			draggedRow.setTranslationY(0);
			int to = dropPosition((int) ev.getX(), (int) ev.getY());
			int from = dragFrom;
			endDrag();
			if (to != from)
				dropListener.drop(from, to);
			break;
		case MotionEvent.ACTION_CANCEL:
			draggedRow.setTranslationY(0);
			endDrag();
			break;
		}
		return true;
	}

	private void endDrag() {
		dragFrom = INVALID_POSITION;
		draggedRow = null;
	}

	/** The row under the finger; above the first row or below the last one, that row. */
	private int dropPosition(int x, int y) {
		int position = pointToPosition(x, y);
		if (position != INVALID_POSITION)
			return position;
		if (getChildCount() == 0 || y < getChildAt(0).getTop())
			return getFirstVisiblePosition();
		return getFirstVisiblePosition() + getChildCount() - 1;
	}

	private static boolean isOnGrip(View row, View grip, int x) {
		int left = row.getLeft();
		for (View v = grip; v != row; v = (View) v.getParent())
			left += v.getLeft();
		return x >= left && x < left + grip.getWidth();
	}
}
