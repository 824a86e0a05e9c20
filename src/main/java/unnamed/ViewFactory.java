/*
 * Builds Android widgets in code and gives each one an id taken from its own hashCode before
 * returning it. Each create method constructs the view with the given context, may set text, an
 * image, a check box drawable or a range, and passes the view through assignUniqueId, directly or
 * by way of withImageResource or createNumberPicker. assignUniqueId returns the same object it was
 * given, so the casts back to the concrete widget type hold.
 */
package unnamed;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardatro.components.NumberPicker;
import com.astroplayerdarfm.R;

public class ViewFactory {
    /**
     * The id comes from hashCode rather than from resources, so two views get the same id only
     * when their hash codes are equal; returning v allows chaining and casting.
     */
    public static View assignUniqueId(View v)
    {
        //use the view's hash code as its id
        v.setId(v.hashCode());
        return v;
    }

    /**
     * Assigns the id, then sets the image resource, and returns the same button typed as
     * ImageView.
     */
    public static ImageView withImageResource(int imageResourceId, ImageView button)
    {
        assignUniqueId(button);
        button.setImageResource(imageResourceId);
        return button;
    }

    public static ContextMenuEditText createContextMenuEditText(Context context)
    {
        return (ContextMenuEditText) assignUniqueId(new ContextMenuEditText(context));
    }

    public static TextView createTextView(Context context)
    {
        return (TextView) assignUniqueId(new TextView(context));
    }

    public static CheckBox createCheckBox(Context context)
    {
        return (CheckBox) assignUniqueId(new CheckBox(context));
    }

    public static ImageView createImageView(Context context)
    {
        return (ImageView) assignUniqueId(new ImageView(context));
    }

    public static ImageButton createImageButton(Context context)
    {
        return (ImageButton) assignUniqueId(new ImageButton(context));
    }
    /**
     * The ImageView returned by withImageResource is the new ImageButton, so the cast back holds.
     */
    public static ImageButton createImageButtonWithIcon(Context context, int imageResourceId)
    {
        return (ImageButton) withImageResource(imageResourceId, new ImageButton(context) );
    }

    public static ScrollView createScrollView(Context context)
    {
        return (ScrollView) assignUniqueId(new ScrollView(context));
    }

    public static SeekBar createSeekBar(Context context)
    {
        return (SeekBar) assignUniqueId(new SeekBar(context));
    }

    public static Button createButton(Context context)
    {
        return (Button) assignUniqueId(new Button(context));
    }

    public static LinearLayout createLinearLayout(Context context)
    {
        return (LinearLayout) assignUniqueId(new LinearLayout(context));
    }

    public static RelativeLayout createRelativeLayout(Context context)
    {
        return (RelativeLayout) assignUniqueId(new RelativeLayout(context));
    }

    public static FrameLayout createFrameLayout(Context context)
    {
        return (FrameLayout) assignUniqueId(new FrameLayout(context));
    }

    /**
     * setText with an int looks up a string resource, so resourceId must name one.
     */
    public static TextView createTextViewFromRes(Context context, int resourceId)
    {
        TextView tv = new TextView(context);
        tv.setText(resourceId);
        return (TextView) assignUniqueId(tv);
    }

    public static TextView createTextViewWithText(Context context, String text)
    {
        TextView tv = new TextView(context);
        tv.setText(text);
        return (TextView) assignUniqueId(tv);
    }

    /**
     * A Spanned keeps its styling spans, such as bold text or links, when set as the text.
     */
    public static TextView createTextViewWithSpanned(Context context, Spanned text)
    {
        TextView tv = new TextView(context);
        tv.setText(text);
        return (TextView) assignUniqueId(tv);
    }

    /**
     * Parameter order differs from the text-view helpers: resource id first, then context.
     */
    public static Button createButtonFromRes(int idResource, Context context) {
        Button theButton = new Button(context);
        theButton.setText(idResource);
        return (Button) assignUniqueId(theButton);
    }

    public static Button createButtonWithText(String text, Context context) {
        Button theButton = new Button(context);
        theButton.setText(text);
        return (Button) assignUniqueId(theButton);
    }

    /**
     * Replaces the default check mark with the des_vega_check_box drawable; createCheckBoxFromRes
     * does the same with a string resource for the label.
     */
    public static CheckBox createCheckBoxWithText(Context context, String text)
    {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(text);
        checkBox.setButtonDrawable(R.drawable.des_vega_check_box);
        return (CheckBox) assignUniqueId(checkBox);
    }
    public static CheckBox createCheckBoxFromRes(Context context, int resId)
    {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(resId);
        checkBox.setButtonDrawable(R.drawable.des_vega_check_box);
        return (CheckBox) assignUniqueId(checkBox);
    }

    public static NumberPicker createNumberPicker(Context context)
    {
        return  (NumberPicker) assignUniqueId( new NumberPicker(context));
    }
    /**
     * Delegates to createNumberPicker for the id, then applies the range through
     * NumberPicker.setRange; min and max are passed on unchecked.
     */
    public static NumberPicker createNumberPickerWithRange(Context context, int min, int max)
    {
        NumberPicker np = createNumberPicker(context);
        np.setRange(min, max);
        return np;
    }

}
