/*
 * Opens PodcastInfoActivity for the article in the first selected row, passing its description and
 * title as the body and header extras. Completion is reported right after the activity is started.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.gardatro.gui.rss.podcasts.PodcastInfoActivity;
import com.gardatro.rss.Article;

public class ShowArticleInfoAction extends Action2 {
	
	private String columnName;

	public ShowArticleInfoAction(long actionId, Cursor cursor, Context context, String columnName) {
		super(actionId, cursor, context);
		this.columnName = columnName;
	}

	@Override
	public void execute() {
		if (cursor.moveToPosition(selectedPositions[0])) {
			long articleId = cursor.getLong(cursor.getColumnIndex(columnName));
			// The article is read fresh from ArticleDao by the row's id rather than from other
			// cursor columns, and its description is built with the context.
			Article article = ArticleDao.getArticleById(context, articleId);
			
			String articleDescription = article.getDescription(context);
			String articleTitle = article.getTitle();

			Intent intent = new Intent(context, PodcastInfoActivity.class);
			Bundle extras = new Bundle();
			extras.putString(PodcastInfoActivity.EXTRA_BODY, articleDescription);
			extras.putString(PodcastInfoActivity.EXTRA_HEADER, articleTitle);
			intent.putExtras(extras);    	

			context.startActivity(intent);
		}
		notifyComplete();
	}

}
