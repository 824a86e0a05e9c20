/*
 * On a background thread, loads the article for each selected row and marks every article not in
 * STATE_SKIPPED as STATE_REMOVED. It then deletes each such article's file and removes media
 * entries for the files that were actually deleted.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.gardatro.rss.Article;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteArticlesAction extends BackgroundAction {

	private String columnName;
	
	public DeleteArticlesAction(long actionId, Cursor cursor, Context context, String columnName) {
		super(actionId, cursor, context);
		this.columnName = columnName;
	}

	@Override
	protected void runInBackground() {
		List<Article> articles = new ArrayList<Article>();
		for (int position : selectedPositions) {
			if (cursor.moveToPosition(position)) {
				long id = cursor.getLong(cursor.getColumnIndex(columnName));
				articles.add(ArticleDao.getArticleById(context, id));
			}
		}
		
		List<Long> articleIdList = new ArrayList<Long>(articles.size());
		List<String> articleFilesList = new ArrayList<String>(articles.size());

		// Skipped articles keep both their state and their files; only the rest are marked removed
		// and queued for deletion.
		for (Article a : articles) {
			if (a.getState() != Article.STATE_SKIPPED) {
				articleIdList.add(a.getArticleId());
				articleFilesList.add(ArticleDao.getArticleFilePath(context, a));
			}
		}
		
		ArticleDao.setStateForIds(context, articleIdList, Article.STATE_REMOVED);
		
		deleteFiles(articleFilesList);
	}
	
	/**
	 * Paths that do not exist, or whose delete returns false, are left out, so media entries are
	 * removed only for files gone from disk.
	 */
	private void deleteFiles(List<String> articleFilesList) {
		List<String> deletedArticles = new ArrayList<String>();
		for (String path : articleFilesList) {
			File file = new File(path);
			if (file.exists()) {
				if (file.delete()) {
					deletedArticles.add(path);
				}
			}
		}
		MediaScanHelper.removeMediaEntries(context, deletedArticles);
	}

}
