/*
 * Decides whether an article in its current state may move to a target state. Queueing and marking
 * downloaded are both refused once the article is already queued or downloaded. Skipping needs a
 * queued article, removal needs a downloaded one, and the error state is always allowed.
 */
package unnamed;

import com.gardatro.rss.Article;

public class ArticleActionRules {
    public static boolean canApplyAction(Article article, int targetState) {
        boolean ok;
        switch(targetState) {
            case Article.STATE_INQUEUE:
                ok = article.getState() != Article.STATE_INQUEUE && article.getState() != Article.STATE_DOWNLOADED;
                break;

            case Article.STATE_DOWNLOADED:
                ok = article.getState() != Article.STATE_DOWNLOADED && article.getState() != Article.STATE_INQUEUE;
                break;

            case Article.STATE_SKIPPED:
                ok = article.getState() == Article.STATE_INQUEUE;
                break;

            case Article.STATE_REMOVED:
                ok = article.getState() == Article.STATE_DOWNLOADED;
                break;

            case Article.STATE_ERROR:
                ok = true;
                break;

            default:
                // Any target other than the five listed states raises an exception instead of
                // returning false.
                throw new IllegalArgumentException();
        }
        return ok;
    }
}
