package unnamed;

import com.gardatro.rss.Article;

public class ArticleActionRules {
    /**
     * Target states 1 and 2 need the article to be in neither state. Target 3 needs state 1,
     * target 4 needs state 2, and 5 always passes. Any other target throws
     * IllegalArgumentException.
     */
    public static boolean canApplyAction(Article article, int targetState) {
        boolean ok;
        switch(targetState) {
            case 1:
                ok = article.getState() != 1 && article.getState() != 2;
                break;

            case 2:
                ok = article.getState() != 2 && article.getState() != 1;
                break;

            case 3:
                ok = article.getState() == 1;
                break;

            case 4:
                ok = article.getState() == 2;
                break;

            case 5:
                ok = true;
                break;

            default:
                throw new IllegalArgumentException();
        }
        return ok;
    }
}
