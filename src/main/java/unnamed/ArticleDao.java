/*
 * Reads and writes rows of the articles table. Rows become Article objects through fromCursor, and
 * Articles become column values through toContentValues or bound insert statements. Most public
 * methods wrap their SQL in an anonymous DatabaseTask handed to DatabaseManager.execute, passing
 * true as the second argument for queries and false for writes; queryArticles and
 * updateAbsolutePaths instead work on a database the caller already holds. Every write except the
 * absolute-path updates ends by sending the intent from
 * ArticleDatabaseMigrations.getArticleUpdatedIntent; insertArticles and updateArticle send it only
 * when something changed. When AppConfig.isDarVersion() is false, the params column is appended to
 * the url on read and stripped off again on update.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.gardatro.gui.rss.SubscriptionHelper;
import com.gardatro.rss.Article;
import com.gardatro.rss.Feed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArticleDao {

    /**
     * Returns the single row whose id equals the argument, or null when no row matches or when
     * mapping the row throws; such an exception goes to ExceptionLogger and does not reach the
     * caller.
     */
    public static Article getArticleById(Context ctx, final long id) {
        return (Article) DatabaseManager.getInstance(ctx).execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                return query(db);
            }

            public Article query(SQLiteDatabase db) {
                // A null projection loads every column, which fromCursor needs because it reads
                // params and object_id by name; the limit of "1" stops after the first match.
                Cursor c = db.query("articles", null, "id = " + id, null, null, null, null, "1");
                try {
                    if (c.moveToFirst()) {
                        Article article = fromCursor(c);
                        return article;
                    }
                } catch (Exception e) {
                    ExceptionLogger.logException(e);
                } finally {
                    // Runs on every path, including the early return of a found article, so the
                    // cursor never outlives the task.
                    c.close();
                }
                return null;
            }
        }, true);
    }

    /**
     * Works directly on the given database, not through DatabaseManager, and returns all matching
     * rows newest first by published. A null where selects every row, and no match gives an empty
     * list rather than null. An exception from the query or from fromCursor reaches the caller
     * after the cursor has been closed.
     */
    public static List<Article> queryArticles(SQLiteDatabase db, String where) {
        List<Article> articles = new ArrayList<Article>();
        Cursor c = null;
        try {
            c = db.query("articles", null, where, null, null, null, "published DESC", null);
            if (c != null && c.moveToFirst()) {
                do {
                    Article m = fromCursor(c);
                    articles.add(m);
                } while (c.moveToNext());
            }
        } finally {
            DbUtils.closeCursor(c);
        }
        return articles;
    }

    /**
     * Runs queryArticles inside a DatabaseTask so callers that only hold a Context get the same
     * newest-first list.
     */
    public static List<Article> getArticles(Context ctx, final String where) {
        return (List<Article>) DatabaseManager.getInstance(ctx).execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                return query(db);
            }

            public List<Article> query(SQLiteDatabase db) {
                return queryArticles(db, where);
            }
        }, true);
    }

    /**
     * Inserts the articles that are not yet stored, all inside one transaction, and returns true
     * if at least one new row was written. Each new article gets its feed id and its new row id
     * set on the passed object. If any article names a feed url missing from feeds, or any bind or
     * insert throws, the exception is logged, the transaction is not marked successful, and every
     * insert of the batch is rolled back; the method then returns false and sends no broadcast.
     */
    public static Boolean insertArticles(Context ctx, final Collection<Article> articles) {
        Boolean inserted = (Boolean) DatabaseManager.getInstance(ctx).execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                return insert(db);
            }

            public Boolean insert(SQLiteDatabase db) {
                // A null or empty collection returns false before any transaction or statement is
                // opened.
                if (articles == null || articles.isEmpty()) {
                    return false;
                }
                SQLiteStatement countStm = null;
                SQLiteStatement stm = null;
                SQLiteStatement feedCount = null;
                SQLiteStatement findFeedId = null;
                try {
                    boolean inserted = false;
                    db.beginTransaction();
                    // The four statements are compiled once and rebound for each article; each
                    // bind call overwrites the previous article's value at that index.
                    countStm = db.compileStatement("select count(id) from articles where url = ? and feed_url = ?");
                    stm = db.compileStatement("insert into articles(feed_id,title,description,url,state,size,file_name,error_text,published,feed_url,absolute_FILENAME) values(?,?,?,?,?,?,?,?,?,?,?)");
                    feedCount = db.compileStatement("select count(id) from feeds where url = ?");
                    findFeedId = db.compileStatement("select id from feeds where url = ?");
                    for (Article a : articles) {
                        countStm.bindString(1, a.getUrl());
                        countStm.bindString(2, a.getFeedUrl());
                        // An article counts as already present only when exactly one row has the
                        // same url and feed_url; such articles are skipped and keep their current
                        // ids.
                        boolean exists = countStm.simpleQueryForLong() == 1;
                        if (!exists) {
                            feedCount.bindString(1, a.getFeedUrl());
                            boolean feedExists = feedCount.simpleQueryForLong() == 1;
                            // Thrown inside the try, so the catch below logs it and the finally
                            // ends the transaction without success, undoing inserts made earlier
                            // in this loop.
                            if (!feedExists) {
                                throw new RuntimeException("No feed with url " + a.getFeedUrl());
                            }

                            findFeedId.bindString(1, a.getFeedUrl());
                            // The feed id stored on the article comes from the feeds table looked
                            // up by url, replacing whatever id the article carried before.
                            a.setFeedId(findFeedId.simpleQueryForLong());

                            stm.bindLong(1, a.getFeedId());
                            stm.bindString(2, a.getTitle());
                            // SQLiteStatement.bindString refuses null, so a missing description is
                            // stored as an empty string; the other string fields have no such
                            // substitute, and a null among them throws and rolls back the batch.
                            stm.bindString(3, a.description != null ? a.description : "");
                            stm.bindString(4, a.getUrl());
                            stm.bindLong(5, a.getState());
                            stm.bindLong(6, a.getSize());
                            stm.bindString(7, a.getFileName());
                            stm.bindString(8, a.getErrorMessage());
                            stm.bindLong(9, a.getPublished());
                            stm.bindString(10, a.getFeedUrl());
                            stm.bindString(11, a.getAbsolutePath());
                            // executeInsert returns the new row id, which becomes the article id
                            // so callers can update or reference the row later.
                            a.setArticleId(stm.executeInsert());
                            inserted = true;
                        }
                    }
                    // Marks the transaction successful only after every article has been handled;
                    // endTransaction in the finally then commits.
                    db.setTransactionSuccessful();
                    return inserted;
                } catch (Exception e) {
                    // Falls through to the final return false; the finally still closes the
                    // statements and ends the transaction, which rolls it back.
                    Log.e("ASTROPLAYER", "Insert failed ", e);
                } finally {
                    if (countStm != null) countStm.close();
                    if (stm != null) stm.close();
                    if (feedCount != null) feedCount.close();
                    if (findFeedId != null) findFeedId.close();
                    db.endTransaction();
                }
                return false;
            }
        }, false);
        // The result is unboxed here; the broadcast goes out only when at least one row was added.
        if (inserted) {
            ctx.sendBroadcast(ArticleDatabaseMigrations.getArticleUpdatedIntent(ctx));
        }
        return inserted;
    }

    /**
     * Sets absolute_FILENAME for each article by its id inside one transaction on the caller's
     * database. It returns true when every update ran and false for a null or empty collection or
     * on any exception, in which case all updates of the call are rolled back. No broadcast is
     * sent.
     */
    public static boolean updateAbsolutePaths(SQLiteDatabase db, Collection<Article> articles) {
        if (articles == null || articles.isEmpty()) {
            return false;
        }
        try {
            db.beginTransaction();
            SQLiteStatement stm = db.compileStatement("update articles set absolute_FILENAME = ? where id = ?");
            for (Article a : articles) {
                // Logs one verbose line per article with the path and id being written.
                Log.v("ASTROPLAYER", "update articles(PATH) values(" + a.getAbsolutePath() + ")" + " where id = " + a.getArticleId());
                stm.bindString(1, a.getAbsolutePath());
                stm.bindLong(2, a.getArticleId());
                stm.execute();
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e("ASTROPLAYER", "Insert failed ", e);
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * Runs updateAbsolutePaths through DatabaseManager with false as the second argument and
     * discards its boolean result, so callers cannot tell whether the paths were written.
     */
    public static void updateAbsolutePathsAsync(Context ctx, final Collection<Article> articles) {
        DatabaseManager.getInstance(ctx).execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                updateAbsolutePaths(db, articles);
                return null;
            }
        }, false);
    }

    /**
     * Writes every column from toContentValues to the row with the article's id and returns true
     * only when exactly one row changed, sending the update broadcast in that case.
     */
    public static Boolean updateArticle(Context ctx, final Article article) {
        Boolean updated = (Boolean) DatabaseManager.getInstance(ctx).execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                return update(db);
            }

            public Boolean update(SQLiteDatabase db) {
                ContentValues cv = toContentValues(article);
                // Undoes the url suffix that fromCursor adds: the row's params value is read first
                // so that the stored url stays without it.
                if (!AppConfig.isDarVersion()) {
                    Cursor c = db.query("articles", new String[]{"params"}, "id = ?", new String[]{String.valueOf(article.getArticleId())}, null, null, null);
                    try {
                        if (c.moveToFirst() && !c.isNull(0)) {
                            // Example: params "t=5" and an article url "ep.mp3?t=5" give the
                            // suffix "?t=5", and the url column is written as "ep.mp3"; a url
                            // without that ending is written unchanged.
                            String suffix = "?" + c.getString(0);
                            String url = article.getUrl();
                            if (url != null && url.endsWith(suffix)) {
                                cv.put("url", url.substring(0, url.length() - suffix.length()));
                            }
                        }
                    } finally {
                        c.close();
                    }
                }
                // update returns the number of rows changed; zero means no row has this id, and
                // the method then reports false and sends no broadcast.
                int i = db.update("articles", cv, "id = " + article.getArticleId(), null);
                return i == 1;
            }
        }, false);
        if (updated) {
            ctx.sendBroadcast(ArticleDatabaseMigrations.getArticleUpdatedIntent(ctx));
        }
        return updated;
    }

    /**
     * Deletes every article row whose url equals the argument, however many there are, then always
     * sends the update broadcast, even when nothing matched. String.valueOf turns a null url into
     * the text "null", so a null argument only matches rows storing that text.
     */
    public static void deleteArticleByUrl(Context ctx, final String url) {
        DatabaseManager.getInstance(ctx).execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                return delete(db);
            }

            public Boolean delete(SQLiteDatabase db) {
                db.delete("articles", "url = ?", new String[]{String.valueOf(url)});
                return null;
            }
        }, false);
        ctx.sendBroadcast(ArticleDatabaseMigrations.getArticleUpdatedIntent(ctx));
    }

    /**
     * Finds one article of the given feed whose file_name ends with fileName, or null when none
     * matches or mapping fails.
     */
    public static Article getArticleByFeedAndFileName(Context ctx, final long feedId, final String fileName) {
        return (Article) DatabaseManager.getInstance(ctx).execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                return find(db);
            }

            public Article find(SQLiteDatabase db) {
                // The leading "%" makes this a suffix match: fileName "ep1.mp3" matches a stored
                // "/podcasts/ep1.mp3". Any "%" or "_" inside fileName also acts as a LIKE
                // wildcard. With no order given and a limit of one, which of several matching rows
                // comes back is not fixed.
                Cursor c = db.query("articles", null, "feed_id = ? and file_name like ?", new String[]{feedId + "", "%" + fileName}, null, null, null, "1");
                try {
                    if (c.moveToFirst()) {
                        Article article = fromCursor(c);
                        return article;
                    }
                } catch (Exception e) {
                    ExceptionLogger.logException(e);
                } finally {
                    c.close();
                }
                return null;
            }
        }, true);
    }

    /**
     * Resolves the article's feed by its feed id and lets SubscriptionHelper build the file name
     * from both; returns null when the feed row does not exist.
     */
    public static String getArticleFilePath(Context ctx, Article a) {
        Feed f = FeedDAO.getFeedById(ctx, a.getFeedId());
        return f != null ? SubscriptionHelper.getArticleFileName(f, a) : null;
    }

    /**
     * Picks the next article to handle: first one in state 1, otherwise, after a pause, one in
     * state 5. Returns null if neither exists or on any exception.
     */
    public static Article getNextArticle(Context ctx) {
        return (Article) DatabaseManager.getInstance(ctx).execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                return query(db);
            }

            public Article query(SQLiteDatabase db) {
                // The inner join skips articles whose feed_id has no feeds row. Articles of the
                // most recently updated feed come first, and within a feed they are ordered by
                // file_name; the limit keeps only the top row.
                String SQL = "select a.* from feeds f, articles a"
                        + " where f.id = a.feed_id"
                        + " and a.state = 1"
                        + " order by f.last_update DESC, a.file_name"
                        + " limit 1";
                Cursor c = db.rawQuery(SQL, null);
                try {
                    if (c.moveToFirst()) {
                        Article article = fromCursor(c);
                        return article;
                    } else {
                        // nothing in state 1: wait, then look for articles in state 5
                        Thread.sleep(5000);
                        // The first cursor is closed before c is reassigned, so the finally block
                        // only has to close the second one. The five-second sleep runs on the
                        // calling thread inside the task; if it is interrupted, the catch logs the
                        // exception and the method returns null.
                        c.close();
                        SQL = "select a.* from feeds f, articles a"
                                + " where f.id = a.feed_id"
                                + " and a.state = 5"
                                + " order by f.last_update DESC, a.file_name"
                                + " limit 1";
                        c = db.rawQuery(SQL, null);
                        if (c.moveToFirst()) {
                            Article article = fromCursor(c);
                            return article;
                        }
                    }
                } catch (Exception e) {
                    ExceptionLogger.logException(e);
                } finally {
                    c.close();
                }
                return null;
            }
        }, true);
    }

    /**
     * Returns the first row for a caller-supplied where and orderBy, both inserted as raw SQL. A
     * null where considers every row, and a null orderBy leaves the choice among several matches
     * to the database.
     */
    public static Article getFirstArticle(Context ctx, final String where, final String orderBy) {
        return (Article) DatabaseManager.getInstance(ctx).execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                return query(db);
            }

            public Article query(SQLiteDatabase db) {
                Cursor c = db.query("articles", null, where, null, null, null, orderBy, "1");
                try {
                    if (c.moveToFirst()) {
                        Article article = fromCursor(c);
                        return article;
                    }
                } catch (Exception e) {
                    ExceptionLogger.logException(e);
                } finally {
                    c.close();
                }
                return null;
            }
        }, true);
    }

    /**
     * Counts rows matching the raw where clause, or all rows when where is null, using
     * DatabaseManager.peekInstance() since no Context is given. If no cursor or first row comes
     * back, the count is 0.
     */
    public static Integer countArticles(final String where) {
        return (Integer) DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                Cursor cursor = null;
                try {
                    cursor = db.query("articles", new String[]{"count(*)"}, where, null, null, null, null);
                    return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
                } finally {
                    DbUtils.closeCursor(cursor);
                }
            }
        }, true);
    }

    /**
     * Sets the state of one article by id and sends the update broadcast whether or not a row
     * existed.
     */
    public static void setStateById(Context ctx, long articleId, int state) {
        updateState(ctx, state, "id = " + articleId);
    }

    /**
     * Moves every article currently in state from to state to, as one UPDATE through updateState.
     */
    public static void changeState(Context ctx, final int from, final int to) {
        updateState(ctx, to, "state = " + from);
    }

    /**
     * Shared by both state setters: the where text is passed through as-is and may match zero or
     * many rows, and the broadcast is sent in every case.
     */
    private static void updateState(Context ctx, final int state, final String where) {
        DatabaseManager.getInstance(ctx).execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                ContentValues cv = new ContentValues();
                cv.put("state", state);
                db.update("articles", cv, where, null);
                return null;
            }
        }, false);
        ctx.sendBroadcast(ArticleDatabaseMigrations.getArticleUpdatedIntent(ctx));
    }

    /**
     * Sets the same state on each listed article id inside one transaction; if any update throws,
     * all of them are rolled back. The boolean returned by the task is discarded, and the
     * broadcast is sent either way.
     */
    public static void setStateForIds(Context ctx, final Collection<Long> ids, final int state) {
        DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                try {
                    db.beginTransaction();
                    // The state is concatenated into the SQL once, while each id is bound per
                    // execution, so one compiled statement serves the whole loop.
                    SQLiteStatement stm = db.compileStatement("update articles set state = " + state + " where id = ?");
                    for (Long id : ids) {
                        stm.bindLong(1, id);
                        stm.execute();
                    }
                    db.setTransactionSuccessful();
                    return true;
                } catch (Exception e) {
                    Log.e("ASTROPLAYER", "MediaDao: Insert failed ", e);
                    return false;
                } finally {
                    db.endTransaction();
                }
            }
        }, false);

        ctx.sendBroadcast(ArticleDatabaseMigrations.getArticleUpdatedIntent(ctx));
    }

    /**
     * Each value in ids is bound to feed_id, so the update covers articles of those feeds. When
     * exclude is non-empty, only articles whose current state equals one of its values are
     * changed. All feeds are handled in one transaction, and the broadcast is sent whether it
     * committed or rolled back.
     */
    public static void setStateForIdsExcept(Context ctx, final Collection<Long> ids, final int[] exclude, final int state) {
        DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                try {
                    db.beginTransaction();
                    // Example: exclude {2, 3} and state 1 build "update articles set state = 1
                    // where feed_id = ? and (state = 2 or state = 3)"; an empty array adds no
                    // condition, so every article of the feed is set.
                    StringBuilder conditionBuilder = new StringBuilder("update articles set state = " + state + " where feed_id = ?");
                    for (int i = 0; i < exclude.length; i++) {
                        if (i == 0) {
                            conditionBuilder.append(" and (");
                        }
                        conditionBuilder.append("state = ").append(exclude[i]);
                        if (i == exclude.length - 1) {
                            conditionBuilder.append(")");
                        } else {
                            conditionBuilder.append(" or ");
                        }
                    }
                    SQLiteStatement stm = db.compileStatement(conditionBuilder.toString());
                    for (Long id : ids) {
                        stm.bindLong(1, id);
                        stm.execute();
                    }
                    db.setTransactionSuccessful();
                    return true;
                } catch (Exception e) {
                    Log.e("ASTROPLAYER", "MediaDao: Insert failed ", e);
                    return false;
                } finally {
                    db.endTransaction();
                }
            }
        }, false);

        ctx.sendBroadcast(ArticleDatabaseMigrations.getArticleUpdatedIntent(ctx));
    }

    /**
     * Passing an empty array removes the state condition, so every article of each listed feed
     * gets the new state.
     */
    public static void setStateForIdsUnfiltered(Context ctx, Collection<Long> ids, final int state) {
        setStateForIdsExcept(ctx, ids, new int[0], state);
    }

    /**
     * Maps the current cursor row to an Article by column name. The cursor must include the params
     * and object_id columns, as full-row and a.* queries do.
     */
    private static Article fromCursor(Cursor cursor) {
        String feedUrl = cursor.getString(cursor.getColumnIndex("url"));
        String params = cursor.getString(cursor.getColumnIndex("params"));
        // Example: url "ep.mp3" with params "t=5" yields "ep.mp3?t=5" as the article's url; with
        // params null, or when AppConfig.isDarVersion() is true, the url is used unchanged.
        if (!AppConfig.isDarVersion() && params != null) {
            feedUrl += "?" + params;
        }
        Article m = new Article(cursor.getString(cursor.getColumnIndex("title")), feedUrl, cursor.getLong(cursor.getColumnIndex("size")));
        // The id is read with getInt, so only the lower 32 bits of the stored row id reach the
        // article.
        m.setArticleId(cursor.getInt(cursor.getColumnIndex("id")));
        m.setDownloadId(cursor.getLong(cursor.getColumnIndex("object_id")));
        // The long feed_id is narrowed to int before being stored on the article.
        m.setFeedId((int) cursor.getLong(cursor.getColumnIndex("feed_id")));
        m.setState(cursor.getInt(cursor.getColumnIndex("state")));
        m.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        m.setFilename(cursor.getString(cursor.getColumnIndex("file_name")));
        m.setErrorMessage(cursor.getString(cursor.getColumnIndex("error_text")));
        m.setPublished(cursor.getLong(cursor.getColumnIndex("published")));
        m.setFeedUrl(cursor.getString(cursor.getColumnIndex("feed_url")));
        m.setAbsolutePath(cursor.getString(cursor.getColumnIndex("absolute_FILENAME")));
        return m;
    }

    /**
     * Builds the full column set used by updateArticle, including object_id, which the insert
     * statement does not write. The id column is left out because the row to update is chosen by
     * the where clause. A null description is stored as SQL NULL here.
     */
    private static ContentValues toContentValues(Article article) {
        ContentValues cv = new ContentValues();
        cv.put("url", article.getUrl());
        cv.put("title", article.getTitle());
        cv.put("size", article.getSize());
        cv.put("object_id", article.getDownloadId());
        cv.put("feed_id", Long.valueOf(article.getFeedId()));
        cv.put("state", article.getState());
        cv.put("description", article.description);
        cv.put("file_name", article.getFileName());
        cv.put("error_text", article.getErrorMessage());
        cv.put("published", article.getPublished());
        cv.put("feed_url", article.getFeedUrl());
        cv.put("absolute_FILENAME", article.getAbsolutePath());
        return cv;
    }

}
