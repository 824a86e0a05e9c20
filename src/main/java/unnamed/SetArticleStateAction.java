/*
 * Loads the article for each selected row and keeps those for which
 * ArticleActionRules.canApplyAction allows the target state. It then sets that state on the kept
 * ids in one ArticleDao call.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.gardatro.rss.Article;

import java.util.ArrayList;
import java.util.List;

public class SetArticleStateAction extends Action2 {
	
	private String columnName;
	
	private int state;
	
	public SetArticleStateAction(long actionId, Cursor cursor, Context context, String columnName, int state) {
		super(actionId, cursor, context);
		this.columnName = columnName;
		this.state = state;
	}

	@Override
	public void execute() {
		List<Article> articles = new ArrayList<Article>();
		for (int position : selectedPositions) {
			// Each position must be reachable by the cursor, because the result of this move is
			// ignored before the id is read.
			cursor.moveToPosition(position);
			
			long id = cursor.getLong(cursor.getColumnIndex(columnName));
			articles.add(ArticleDao.getArticleById(context, id));
		}

		List<Long> articleIdList = new ArrayList<Long>(articles.size());

		for (Article a : articles) {
			if (ArticleActionRules.canApplyAction(a, state)) {
				articleIdList.add(a.getArticleId());
			}
		}

		ArticleDao.setStateForIds(context, articleIdList, state);
		
		notifyComplete();
	}
	
}
