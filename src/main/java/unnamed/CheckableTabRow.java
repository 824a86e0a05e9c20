/*
 * Builds one horizontal list row with a labelled check box followed by a drag-handle icon, both
 * placed inside an inner horizontal layout. Callers read and watch the box only through isChecked,
 * the listener hook and an identity test, never directly.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.astroplayerdarfm.R;

/**
 * Row object used in the {@code TabOrderList}
 */
public class CheckableTabRow extends LinearLayout {
	private CheckBox checkBox;
	private ImageView moveIcon;
	/**
	 * These params are static, so a single object serves the check box of every row, and any
	 * change to it after construction affects all rows. Weight 1 gives the box the width the icon
	 * leaves free.
	 */
	protected static LayoutParams checkParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	protected static LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	static{
		checkParams.gravity = Gravity.LEFT | Gravity.RIGHT;
		checkParams.weight = 1f;
		iconParams.gravity = Gravity.CENTER | Gravity.RIGHT;
		iconParams.rightMargin = 5;
	}

	public CheckableTabRow(Context context, String text, boolean checked){
		super(context);
		setGravity(Gravity.BOTTOM);
		setOrientation(LinearLayout.HORIZONTAL);	

		moveIcon = ViewFactory.createImageView(getContext());
		moveIcon.setLayoutParams(iconParams );
		moveIcon.setImageResource(R.drawable.ic_mp_move);
		moveIcon.setId(123123123);

		checkBox = ViewFactory.createCheckBox(getContext());
		checkBox.setLayoutParams(checkParams);
		checkBox.setText(text);
		checkBox.setChecked(checked);

		LinearLayout layout = ViewFactory.createLinearLayout(getContext());
		LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); 
		lParam.gravity = Gravity.BOTTOM | Gravity.LEFT | Gravity.RIGHT;
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(lParam);	
		layout.addView(checkBox);
		layout.addView(moveIcon);

		addView(layout);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
		checkBox.setOnCheckedChangeListener(listener);
	}

	/**
	 * Compares identity, so one OnCheckedChangeListener attached to several rows can tell which
	 * row's box fired.
	 */
	public boolean matchesCheckBox(CompoundButton button){
		return button == checkBox;
	}

	public boolean isChecked(){
		return checkBox.isChecked();
	}
}
