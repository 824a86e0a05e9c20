/*
 * Shows path segments as clickable breadcrumbs on the parent's views and reports the joined path
 * up to a tapped segment.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class PathBreadcrumbAdapter extends StringListAdapter {

  PathSelectedListener pathListener;

  public interface PathSelectedListener {
    void onPathSelected(String pathValue);
  }

  public void setPathListener(PathSelectedListener li) {
    pathListener = li;
  }

  public PathBreadcrumbAdapter(Context context, List<String> items) {
    super(context, items);
  }

  @Override
  protected void bindView(View contentView, final int position) {
    TextView textView = (TextView) contentView.getTag();
    // Only a leading "/" is relabelled; a "/" elsewhere is shown as is.
    if (((String) getItems().get(position)).equals("/") && (position == 0))
      textView.setText("home/");
    else
      textView.setText((String) getItems().get(position));
    if (pathListener != null)
      contentView.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // For items ["/", "music", "rock"], tapping position 1 passes the join of ["/",
          // "music"].
          pathListener.onPathSelected(StorageUtil.joinPathSegments(getItems().subList(0, position + 1)));
        }
      });
  }
}
