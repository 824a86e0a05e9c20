/*
 * Thin progress bar made through create. create parses the attributes of the small_progress_bar
 * layout once and reuses them for every instance. Measuring asks for 20 pixels of width and
 * fixedHeight pixels of height, within what the parent allows.
 */
package unnamed;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;
import android.widget.ProgressBar;

import com.astroplayerdarfm.R;

import org.xmlpull.v1.XmlPullParser;

public class SmallProgressBar extends ProgressBar {
	
	private boolean useCustomDraw = false;
	private Drawable progressDrawable;
	private Drawable backgroundDrawable;
	 
	private int fixedHeight = 1;

	/**
	 * Static, so it is shared by all instances and contexts; the first create call fills it.
	 */
	private static AttributeSet cachedAttributes;
	
	private SmallProgressBar(Context context, AttributeSet attrs, int fixedHeight) {
		super(context, attrs);
		this.fixedHeight = fixedHeight;
	}
	
	public static SmallProgressBar create(Context context, int fixedHeight) {		
		if (cachedAttributes == null) {
			XmlResourceParser parser = context.getResources().getXml(R.layout.small_progress_bar);			
			try {
				int type;
				// Moves the parser to the first start tag so asAttributeSet reads that element's
				// attributes. A parse error is swallowed and leaves the parser where it stopped.
				while ((type = parser.getEventType()) != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG) {
					parser.next();
				} 
			} catch (Exception ignored) {
				// Nothing to do.
			}		
			cachedAttributes = Xml.asAttributeSet(parser);
		}		
		return new SmallProgressBar(context, cachedAttributes, fixedHeight);
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		// resolveSize keeps the wanted size unless the spec limits it. An AT_MOST spec of 10 with
		// fixedHeight 12 gives 10, and an EXACTLY spec always wins.
		setMeasuredDimension(resolveSize(20, widthMeasureSpec), resolveSize(fixedHeight, heightMeasureSpec));
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {				
		if (useCustomDraw) {
			int max = getMax();					
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			int progressPixel = (int)(width * ((double)getProgress() / max));
			
			backgroundDrawable.setBounds(getPaddingLeft(), getPaddingTop(), width + getPaddingLeft(), getHeight() - getPaddingBottom());
			backgroundDrawable.draw(canvas);
			
			progressDrawable.setBounds(getPaddingLeft(), getPaddingTop(), progressPixel + getPaddingLeft(), getHeight() - getPaddingBottom());
			progressDrawable.draw(canvas);			
		} else {
			super.onDraw(canvas);
		}
		
	}
}
