/*
 * On a background thread, collects the ids and paths of the feeds found for the selected rows.
 * Depending on AppConfig.isDarVersion, it passes those ids to ArticleDao.setStateForIdsUnfiltered
 * with STATE_REMOVED or deletes the feeds. It then deletes each feed folder recursively and drops
 * the media entries for those paths.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.gardatro.rss.Article;
import com.gardatro.rss.Feed;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeleteFeedsAction extends BackgroundAction {

	String columnName;
	
	public DeleteFeedsAction(long actionId, Cursor cursor, Context context, String columnName) {
		super(actionId, cursor, context);
		this.columnName = columnName;
	}

	@Override
	protected void runInBackground() {
		List<Long> feedIdList = new ArrayList<Long>();
		List<String> deletedFeedsList = new ArrayList<String>();
		for (int position : selectedPositions) {
			if (cursor.moveToPosition(position)) {
				long id = cursor.getLong(cursor.getColumnIndex(columnName));
				Feed f = FeedDAO.getFeedById(context, id);
				// Ids with no stored feed are dropped here, so the later steps only see feeds that
				// exist.
				if (f != null) {
					feedIdList.add(id);
					deletedFeedsList.add(f.getPath());
				}
			}
		}

		// A set is used so that feeds sharing one folder path delete that folder only once.
		Set<File> folders = new HashSet<File>();

		for (long feedId : feedIdList) {
			Feed feed = FeedDAO.getFeedById(context, feedId);
			File folder = new File(feed.getPath());
			folders.add(folder);
		}
		
		if (AppConfig.isDarVersion()) {
			ArticleDao.setStateForIdsUnfiltered(context, feedIdList, Article.STATE_REMOVED);
		} else {
			FeedDAO.deleteFeeds(context, feedIdList);
		}

		for (File folder : folders) {
			FileUtils2.deleteRecursively(folder);
		}

		MediaScanHelper.removeMediaEntries(context, deletedFeedsList);
	}

}
