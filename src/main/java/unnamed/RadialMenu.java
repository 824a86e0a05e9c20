/*
 * Places items evenly around a circle. The constructor splits 2π radians into itemCount steps.
 * Each add method creates an item through ItemFactory at the current angle, and advance moves the
 * angle one step. A click hands a SelectionListener either the single value or the whole list.
 */
package unnamed;

import java.util.List;

public class RadialMenu<T> {
	
	ItemFactory itemFactory;
	
	int defaultIcon;
	
	float angle = .0f;
	private final float angleStep; 	

	public RadialMenu(ItemFactory itemFactory, int itemCount) {		
		this.itemFactory = itemFactory;	
		this.defaultIcon = android.R.drawable.arrow_up_float;
		// With itemCount 4 the step is π/2, so four advance calls come back to 2π. itemCount 0
		// gives an infinite step.
		this.angleStep = (float)(Math.PI * 2 / itemCount);
	}
	
	/**
	 * Only restores the default icon; the current angle is kept.
	 */
	public RadialMenu<T> reset() { 
		this.defaultIcon = android.R.drawable.arrow_up_float;
		return this;
	}
	
	public RadialMenu<T> advance() { 
		angle += angleStep; 
		return this;
	}
	
	/**
	 * Adding does not move the angle. Without advance between calls, items share one position.
	 */
	public AnimatedItem addItem(final T t, String title, final SelectionListener<T> listener) {
		return addButton(angle, defaultIcon, title, new AnimatedItem.RadialMenuItemListener() {							
			@Override
			public void onClick(AnimatedItem item) {
				listener.onItem(t);
			}							
		});
	}
	
	public AnimatedItem addItem(final T t, String title, int imageResource, final SelectionListener<T> listener) {
		return addButton(angle, imageResource, title, new AnimatedItem.RadialMenuItemListener() {							
			@Override
			public void onClick(AnimatedItem item) {
				listener.onItem(t);
			}							
		});
	}
	
	public AnimatedItem addItems(final List<T> t, String title, int imageResource, final SelectionListener<T> listener) {
		return addButton(angle, imageResource, title, new AnimatedItem.RadialMenuItemListener() {							
			@Override
			public void onClick(AnimatedItem item) {
				listener.onItems(t);
			}							
		});
	}
	
	private AnimatedItem addButton(float menuAngle, int imageResource, 
	 		 					   String title, AnimatedItem.RadialMenuItemListener listener) {
		// An imageResource of 0 falls back to defaultIcon.
		AnimatedItem item = itemFactory.createItem(imageResource != 0 ? imageResource : defaultIcon, title, 0);
		item.setPosition(menuAngle, angleStep);
		item.setListener(listener);
		return item;
	}
}
