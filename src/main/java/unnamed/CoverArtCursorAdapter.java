/*
 * Gives one image view per row, picked by id, cover art on top of a cursor-backed list adapter.
 * New rows start with a placeholder. Binding then shows the placeholder, a drawable resource id,
 * or an asynchronous load through the image loader. Every other image view is bound by the parent
 * class.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public class CoverArtCursorAdapter extends CursorListAdapter {
  private ImageLoader imageLoader;
  private int coverViewId;
  private int placeholderRes;

  public CoverArtCursorAdapter(Context context, ListAdapterParams params) {
    super(context, params.getLayoutId(), params.getCursor(), params.getFrom(), params.getTo(), params.getFlags());

    // The params must be a ListItemParams at runtime; any other subtype throws ClassCastException
    // here.
    ListItemParams lparams = (ListItemParams) params;
    this.imageLoader = lparams.getImageLoader();
    this.coverViewId = lparams.getCoverViewId();
    this.placeholderRes = lparams.getPlaceholderRes();
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    View ret = super.newView(context, cursor, parent);

    ImageView coverView = (ImageView) ret.findViewById(coverViewId);
    if (coverView != null)
      coverView.setImageResource(placeholderRes);

    return ret;
  }

  @Override
  public void bindImage(ImageView view, String value) {
    if (view.getId() == coverViewId) {
      if ("no_cover_art".equals(value)) {
        view.setImageResource(placeholderRes);
      } else {
        try {
          // A value that parses as an integer is used as a drawable resource id; anything else
          // falls through to the image loader.
          view.setImageResource(Integer.parseInt(value));
        } catch (NumberFormatException e) {
          File file = new File(value);
          if (file.exists())
            value = Uri.fromFile(file) + "";

          DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
          DisplayImageOptions options = builder.showImageOnLoading(placeholderRes).showImageForEmptyUri(placeholderRes).showImageOnFail(placeholderRes).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

          imageLoader.displayImage(value, view, options);
        }
      }
    } else {
      super.bindImage(view, value);
    }
  }
}
