/*
 * Reads and writes rows of the feeds table and turns them into Feed objects and back. Each public
 * method wraps its SQL in a DatabaseTask handed to DatabaseManager.execute, passing true for the
 * read methods and false for the writes, and casts the returned Object to the expected type.
 * readFeed and toContentValues hold the mapping between feed columns and Feed fields, and readFlag
 * reads the integer flag columns. Insert, save and delete methods send the feed-updated broadcast,
 * the delete methods also send the article-updated broadcast, and path updates send none. Batch
 * writes run in one transaction, so a failure on any element rolls back the whole batch.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.gardatro.rss.Article;
import com.gardatro.rss.Feed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FeedDAO {
    /**
     * Newest first: sorts by last_update descending and leaves the articles out.
     */
    public static List<Feed> getFeeds(Context context) {
        return queryFeeds(context, false, "last_update DESC");
    }

    /**
     * Same ordering as the overload above; includeArticles decides whether each feed gets filled
     * with its articles.
     */
    public static List<Feed> getFeeds(Context context, boolean includeArticles) {
        return queryFeeds(context, includeArticles, "last_update DESC");
    }

    /**
     * orderBy goes straight to SQLite as the ORDER BY clause, so null leaves the row order
     * unspecified. When includeArticles is true, each feed read triggers one more article query on
     * the same database handle, so the number of queries grows with the number of feeds.
     */
    public static List<Feed> queryFeeds(Context context, final boolean includeArticles, final String orderBy) {
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        return (List<Feed>) databaseManager.execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) { return query(database); }

            public Collection<Feed> query(SQLiteDatabase database) {
                List<Feed> feeds = new ArrayList<Feed>();
                Cursor cursor = null;
                try {
                    // A null projection selects every column, which readFeed needs because it
                    // looks up each column by name.
                    cursor = database.query("feeds", null, null, null, null, null, orderBy, null);
                    if(cursor.moveToFirst()) {
                        do {
                            Feed feed = readFeed(cursor);
                            if(includeArticles) {
                                // The feed id is numeric, so it is joined into the selection text
                                // with no quoting.
                                List<Article> articles = ArticleDao.queryArticles(database, "feed_id = " + feed.getFeedId());
                                feed.addArticles(articles);
                            }
                            feeds.add(feed);
                        } while(cursor.moveToNext());
                    }
                }
                catch (Exception ex) {
                    // An exception ends the loop early: the feeds read so far are still returned,
                    // and the list is empty if the query itself failed.
                    ExceptionLogger.logException(ex);
                }
                finally {
                    // Runs on every path, including the early exit from an exception.
                    DbUtils.closeCursor(cursor);
                }
                return feeds;
            }
        }, true);
    }

    /**
     * Looks up one feed by primary key with a limit of 1. It returns null both when no row matches
     * and when the query throws, so a caller cannot tell these two cases apart.
     */
    public static Feed getFeedById(Context context, final long feedID) {
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        return (Feed) databaseManager.execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                Cursor cursor = null;
                try {
                    cursor = database.query("feeds", null, "id = " + feedID, null, null, null, null, "1");
                    if(cursor.moveToFirst()) {
                        return readFeed(cursor);
                    }
                    else {
                        return null;
                    }
                } catch (Exception ex) {
                    ExceptionLogger.logException(ex);
                } finally {
                    DbUtils.closeCursor(cursor);
                }
                return null;
            }
        }, true);
    }

    /**
     * Deleting an id that has no row changes nothing, but both broadcasts are still sent because
     * they follow the task unconditionally.
     */
    public static void deleteFeed(Context context, final long feedId) {
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        databaseManager.execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                database.delete("feeds", "id = " + feedId, null);
                return null;
            }
        }, false);
        context.sendBroadcast(FeedTable.feedUpdatedIntent(context));
        context.sendBroadcast(ArticleDatabaseMigrations.getArticleUpdatedIntent(context));
    }

    /**
     * Deletes every given id in one transaction, with a single compiled statement rebound for each
     * id.
     */
    public static void deleteFeeds(Context context, final Collection<Long> feedIds) {
        DatabaseManager databaseManager = DatabaseManager.peekInstance();
        databaseManager.execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                SQLiteStatement statement = null;
                try {
                    database.beginTransaction();
                    statement = database.compileStatement("delete from feeds where id = ?");

                    for (Long id : feedIds) {
                        statement.bindLong(1, id);
                        statement.execute();
                    }
                    // Reached only if every delete ran; any exception skips it, so endTransaction
                    // rolls back all the deletes, including the ones already executed.
                    database.setTransactionSuccessful();
                    return true;
                } catch (Exception e) {
                    Log.e("ASTROPLAYER", "FeedDAO: failed ", e);
                    // The boolean is dropped by the caller, and the broadcasts below go out
                    // whether the batch committed or rolled back.
                    return false;
                } finally {
                    // statement stays null when compileStatement itself threw, so it is closed
                    // only if it was created.
                    if (statement != null) {
                        statement.close();
                    }
                    database.endTransaction();
                }
            }
        }, false);

        context.sendBroadcast(FeedTable.feedUpdatedIntent(context));
        context.sendBroadcast(ArticleDatabaseMigrations.getArticleUpdatedIntent(context));
    }

    /**
     * With CONFLICT_IGNORE, a row that breaks a table constraint is skipped instead of raising an
     * error, and insertWithOnConflict returns -1.
     */
    public static void insertFeed(final Context context, final Feed feed) {
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        databaseManager.execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                long feedId = database.insertWithOnConflict("feeds", null, toContentValues(feed), SQLiteDatabase.CONFLICT_IGNORE);
                // Only on a real insert is the new row id set on each of the feed's articles and
                // the broadcast sent, from inside the task; on -1 neither happens.
                if(feedId != -1) {
                    for(Article article: feed.getArticles()) {
                        article.setFeedId(feedId);
                    }
                    context.sendBroadcast(FeedTable.feedUpdatedIntent(context));
                }
                return null;
            }
        }, false);
    }

    /**
     * Finds the first feed whose path equals the string exactly. The path is bound as an argument
     * rather than joined into the SQL. It returns null on no match and on an exception.
     */
    public static Feed getFeedByPath(Context context, final String path) {
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        return (Feed) databaseManager.execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                Cursor cursor = null;
                try {
                    cursor = database.query("feeds", null, "path = ?", new String[]{path}, null, null, null, "1");
                    if(cursor.moveToFirst()) {
                        return readFeed(cursor);
                    }
                    else {
                        return null;
                    }
                } catch (Exception ex) {
                    ExceptionLogger.logException(ex);
                } finally {
                    DbUtils.closeCursor(cursor);
                }
                return null;
            }
        }, true);
    }

    /**
     * Runs the transactional overload below inside a write task. Its true/false result is dropped
     * and no broadcast is sent.
     */
    public static void updateFeedPaths(Context context, final Collection<Feed> feeds, final boolean includeArticles) {
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        databaseManager.execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                updateFeedPaths(database, feeds, includeArticles);
                return null;
            }
        }, false);
    }

    /**
     * Writes each feed's path to its row by id, plus its articles' absolute paths when
     * includeArticles is set, all in one transaction on the caller's database. It returns true
     * only after the batch is marked successful. A null or empty collection returns false without
     * opening a transaction.
     */
    public static boolean updateFeedPaths(SQLiteDatabase database, final Collection<Feed> feeds, final boolean includeArticles) {
        if (feeds != null && !feeds.isEmpty()) {
            SQLiteStatement compiledStatement = null;
            try {
                database.beginTransaction();
                compiledStatement = database.compileStatement("update feeds set path = ? where id = ?");
                for (Feed feed : feeds) {
                    Log.v("ASTROPLAYER", "update feeds(PATH) values(" + feed.getPath() + ") where id = "
                            + feed.getFeedId());

                    // bindString rejects null, so a feed with a null path throws here and rolls
                    // back the whole batch.
                    compiledStatement.bindString(1, feed.getPath());
                    compiledStatement.bindLong(2, feed.getFeedId());

                    compiledStatement.execute();

                    if (includeArticles) {
                        List<Article> articles = feed.getArticles();
                        if (articles != null) {
                            // Runs inside the open transaction. An exception thrown from it
                            // reaches the catch below and also undoes the feed path updates. Feeds
                            // with a null article list are skipped.
                            ArticleDao.updateAbsolutePaths(database, articles);
                        }
                    }
                }
                database.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                Log.e("ASTROPLAYER", "Insert failed ", e);
            } finally {
                if (compiledStatement != null) {
                    compiledStatement.close();
                }
                database.endTransaction();
            }
        }
        return false;
    }

    /**
     * Upserts feeds keyed by url. For a url that already exists, only last_update is refreshed and
     * every other stored column is kept. A new url gets a full row, and the generated id is
     * written back into the Feed. Only a true result sends the feed-updated broadcast.
     */
    public static Boolean saveFeeds(Context context, final Collection<Feed> feeds) {
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        // The task returns a Boolean on every path, and this cast and unboxing depend on that.
        boolean result = (Boolean) databaseManager.execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) { return query(database); }

            public Boolean query(SQLiteDatabase database) {
                if (feeds != null && !feeds.isEmpty()) {
                    SQLiteStatement checkStatement = null;
                    SQLiteStatement updateStatement = null;
                    SQLiteStatement insertStatement = null;
                    try {
                        database.beginTransaction();
                        // All three statements are compiled once and then rebound for each feed.
                        checkStatement = database.compileStatement("select count(id) from feeds where url = ?");
                        updateStatement = database.compileStatement("update feeds set last_update = ? where url = ?");
                        insertStatement = database.compileStatement("insert into feeds"
                                + "(title,description,url,path,last_update,mp3_tune_playlist_id,total_size,"
                                + "downloaded_articles,is_mp3_tune,is_google_feed,is_download_episodes,"
                                + "is_podcast_state_changed) values(?,?,?,?,?,?,?,?,?,?,?,?)");

                        Log.v("ASTROPLAYER", "\"insert into \" + DBFeedHome.TABLE_FEEDS + \"(title,description,url,path,last_update," +
                                        "mp3_tune_playlist_id,total_size,downloaded_articles,is_mp3_tune,is_google_feed," +
                                        "is_download_episodes,is_podcast_state_changed) values(?,?,?,?,?,?,?,?,?,?,?,?)");

                        // Overwritten for each feed, so the value returned is the outcome for the
                        // last feed in the collection; earlier feeds do not affect it.
                        boolean result = false;
                        for (Feed feed : feeds) {
                            checkStatement.bindString(1, feed.getUrl());

                            // A url counts as existing when at least one row has it.
                            boolean exists = checkStatement.simpleQueryForLong() > 0;
                            if (exists) {
                                updateStatement.bindLong(1, feed.getLastUpdate());
                                updateStatement.bindString(2, feed.getUrl());
                                // executeUpdateDelete exists from API 11 and returns the number of
                                // changed rows. A url shared by two rows gives 2 and therefore
                                // false. On older versions execute gives no count, so success is
                                // assumed.
                                if (android.os.Build.VERSION.SDK_INT >= 11) {
                                    int count = updateStatement.executeUpdateDelete();
                                    result = count == 1;
                                } else {
                                    updateStatement.execute();
                                    result = true;
                                }
                            } else {
                                insertStatement.bindString(1, feed.getTitle());
                                // Only the description is replaced with an empty string when null.
                                // bindString throws on a null title, url, path or playlist id,
                                // which rolls back the whole batch and returns false.
                                insertStatement.bindString(2, feed.getDescription() != null ? feed.getDescription() : "");
                                insertStatement.bindString(3, feed.getUrl());
                                insertStatement.bindString(4, feed.getPath());
                                insertStatement.bindLong(5, feed.getLastUpdate());
                                insertStatement.bindString(6, feed.getMp3tunePlaylistID());
                                insertStatement.bindLong(7, feed.getTotalSize());
                                insertStatement.bindLong(8, feed.getDownloadedArticles());
                                // Flags are stored as 1 or 0, which readFlag reads back as
                                // booleans.
                                insertStatement.bindLong(9, feed.isMp3tunesFeed() ? 1 : 0);
                                insertStatement.bindLong(10, feed.isGoogleReaderFeed() ? 1 : 0);
                                insertStatement.bindLong(11, feed.getDownloadEpisodes() ? 1 : 0);
                                insertStatement.bindLong(12, feed.isPodcastStateChanged() ? 1 : 0);

                                // executeInsert returns the new row id, so the caller's Feed holds
                                // its database id after the save.
                                long feedId = insertStatement.executeInsert();
                                feed.setFeedId(feedId);
                                result = true;
                            }
                        }
                        // The batch commits even when the last feed's update matched no row; only
                        // the returned flag reports that.
                        database.setTransactionSuccessful();
                        return result;
                    } catch (Exception e) {
                        // Falls through to return false, and endTransaction rolls back because
                        // success was never marked.
                        Log.e("ASTROPLAYER", "Insert failed ", e);
                    } finally {
                        if (checkStatement != null) {
                            checkStatement.close();
                        }
                        if (updateStatement != null) {
                            updateStatement.close();
                        }
                        if (insertStatement != null) {
                            insertStatement.close();
                        }
                        database.endTransaction();
                    }
                }
                return false;
            }
        }, false);
        if(result) {
            context.sendBroadcast(FeedTable.feedUpdatedIntent(context));
        }
        return result;
    }

    /**
     * Copies the current cursor row into a new Feed. Every column read here must be in the
     * projection, since getColumnIndex gives -1 for a missing one. The id is read with getInt, and
     * total_size is narrowed from long to int, so values past the int range wrap.
     */
    private static Feed readFeed(Cursor cursor) {
        Feed feed = new Feed();
        feed.setFeedId(cursor.getInt(cursor.getColumnIndex("id")));
        feed.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        feed.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        feed.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        feed.setPath(cursor.getString(cursor.getColumnIndex("path")));
        feed.setLastUpdate(cursor.getLong(cursor.getColumnIndex("last_update")));
        feed.setMp3tunePlaylistID(cursor.getString(cursor.getColumnIndex("mp3_tune_playlist_id")));
        feed.setTotalSize((int) cursor.getLong(cursor.getColumnIndex("total_size")));
        feed.setDownloadedArticles(cursor.getInt(cursor.getColumnIndex("downloaded_articles")));
        feed.setMp3tunesFeed(readFlag(cursor, "is_mp3_tune"));
        feed.setGoogleReaderFeed(readFlag(cursor, "is_google_feed"));
        feed.setDownloadEpisodes(readFlag(cursor, "is_download_episodes"));
        feed.setPodcastStateChanged(readFlag(cursor, "is_podcast_state_changed"));
        return feed;
    }

    /**
     * Covers the same columns as readFeed except id, which SQLite assigns on insert. Unlike
     * saveFeeds, a null description is stored as null here.
     */
    private static ContentValues toContentValues(Feed feed) {
        ContentValues values = new ContentValues();
        values.put("title", feed.getTitle());
        values.put("description", feed.getDescription());
        values.put("url", feed.getUrl());
        values.put("path", feed.getPath());
        values.put("last_update", feed.getLastUpdate());
        values.put("mp3_tune_playlist_id", feed.getMp3tunePlaylistID());
        values.put("total_size", feed.getTotalSize());
        values.put("downloaded_articles", feed.getDownloadedArticles());
        values.put("is_mp3_tune", feed.isMp3tunesFeed());
        values.put("is_google_feed", feed.isGoogleReaderFeed());
        values.put("is_download_episodes", feed.getDownloadEpisodes());
        values.put("is_podcast_state_changed", feed.isPodcastStateChanged());
        return values;
    }

    /**
     * Any nonzero integer reads as true.
     */
    private static boolean readFlag(Cursor cursor, String feedColumnName) {
        return cursor.getInt(cursor.getColumnIndex(feedColumnName)) != 0;
    }
}
