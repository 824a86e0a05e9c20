/*
 * Each given id is used as a feed id, and every article of that feed that is not skipped is marked
 * removed and has its downloaded file deleted on the background thread. The media store is then
 * told which files went, and the player's playlist is rebuilt once per feed.
 */
package unnamed;

import android.content.Context;

import com.gardatro.rss.Article;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ArticleDeleteTask extends BackgroundArticleTask {

    public ArticleDeleteTask(Context context) {
        super(context);
    }

    @Override
    protected void processIds(long[] ids) {
        for(long id : ids) {
            List<Article> articles = ArticleDao.getArticles(context, "feed_id = " + id);
            List<Long> articleIds = new ArrayList<Long>(articles.size());
            List<Article> toDelete = new ArrayList<Article>(articles.size());
            for(Article a : articles) {
                // Skipped articles are left out, so they keep both their state and their file.
                if(a.getState() != Article.STATE_SKIPPED) {
                    toDelete.add(a);
                    articleIds.add(a.getArticleId());
                }
            }
            ArticleDao.setStateForIds(context, articleIds, Article.STATE_REMOVED);
            deleteFiles(toDelete);
            PlayerServiceClient.rebuildPlaylist(-1);
        }
    }

    private void deleteFiles(List<Article> articles) {
        ArrayList<String> deleted = new ArrayList<String>();
        for(Article a : articles) {
            String path = ArticleDao.getArticleFilePath(context, a);
            File file = new File(path);
            // Only paths whose file existed and was actually deleted are reported, so a failed
            // delete leaves its path out of the list.
            if(file.exists()) {
                if(file.delete()) {
                    deleted.add(path);
                }
            }
        }
        MediaScanHelper.removeMediaEntries(context, deleted);
    }
}
