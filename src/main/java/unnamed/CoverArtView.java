/*
 * Builds a frame around a relative layout that holds a centered cover image, a gallery button, and
 * left and right arrow buttons centered vertically at the two edges. The arrow buttons start
 * hidden, and each is tagged with a ButtonNames.ExtendedButton value. The fields are public, so
 * callers set the image and attach listeners directly.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.astroplayerdarfm.R;

public class CoverArtView extends FrameLayout
{
	public ImageView coverImage;
	public ImageButton galleryButton;
	public ImageButton nextButton;
	public ImageButton previousButton;

	RelativeLayout container;

	public CoverArtView(Context context)
	{
		super(context);

		coverImage = ViewFactory.createImageView(context);
		// CENTER_INSIDE shrinks an image to fit without cropping and never enlarges a smaller one.
		coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		galleryButton = ViewFactory.createImageButton(context);

		previousButton = ViewFactory.createImageButton(context);
		nextButton = ViewFactory.createImageButton(context);

		previousButton.setImageResource(R.drawable.ic_menu_left_32);
		previousButton.setBackgroundResource(R.drawable.btn_default);

		nextButton.setImageResource(R.drawable.ic_menu_right_32);
		nextButton.setBackgroundResource(R.drawable.btn_default);

		galleryButton.setImageResource(R.drawable.ic_menu_gallery_32);
		galleryButton.setBackgroundResource(R.drawable.btn_default);
		
		// GONE removes the arrows from the layout entirely until a caller makes them visible.
		nextButton.setVisibility(View.GONE);
		previousButton.setVisibility(View.GONE);

		container = ViewFactory.createRelativeLayout(context);

		container.addView(coverImage);
		// The gallery button gets no layout rules, so the RelativeLayout places it at the top-left
		// corner.
		container.addView(galleryButton);

		// The rules are added after addView, and the cast expects the child to hold
		// RelativeLayout.LayoutParams at that point; each button below follows the same order.
		RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
		coverParams.addRule(RelativeLayout.CENTER_VERTICAL);
		coverParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		container.addView(previousButton);
		RelativeLayout.LayoutParams previousParams = (RelativeLayout.LayoutParams) previousButton.getLayoutParams();
		previousParams.addRule(RelativeLayout.CENTER_VERTICAL);
		previousParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		container.addView(nextButton);
		RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
		nextParams.addRule(RelativeLayout.CENTER_VERTICAL);
		nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		if (nextButton != null)
			nextButton.setTag(ButtonNames.ExtendedButton.buttonCoverNext);
		if (previousButton != null)
			previousButton.setTag(ButtonNames.ExtendedButton.buttonCoverPrevious);

		// The relative layout is this frame's only child.
		addView(container);
	}
}
