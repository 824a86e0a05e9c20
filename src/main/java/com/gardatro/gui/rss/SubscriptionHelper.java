/*
 * Static helpers for download paths, session-tagged URLs, a downloaded check and a relative "last
 * publication" label. File names are sanitized and trimmed, then joined to a folder with one
 * separator. Temporary files go to the public Downloads folder under an "astro_player_" prefix.
 * The publication label picks hour, day, week or month wording from the time elapsed.
 */
package com.gardatro.gui.rss;

import android.content.Context;
import android.os.Environment;

import com.gardatro.rss.Article;
import com.gardatro.rss.Feed;
import com.astroplayerdarfm.R;

import java.io.File;

import unnamed.DarFmFeedParser;
import unnamed.StringUtils;

public class SubscriptionHelper {

    public static String getArticleFileName(Feed feed, Article a) {
        return getArticleFileName(feed.getPath(), a.getFileName());
    }

    public static String getTempArticleFileName(Feed feed, Article a) {
        // Temporary downloads keep the article's file name but get a prefix, so they stay apart
        // from other files in Downloads.
        return getArticleFileName(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), 
                                    "astro_player_" + a.getFileName());
    }
    
    public static String getArticleFileName(String folder, String fileName) {
        String result = StringUtils.sanitizeFileName(fileName).trim();
        // A separator is added only when missing, so "/Pods" and "/Pods/" both give "/Pods/" +
        // name.
        if(!folder.endsWith("/")) {
            folder += File.separator;
        }
        if(result.contains(".")) {
            result.replaceAll(".", "");
        }
        return folder + result;
    }

    public static String getUrlWithSid(String url) {
        // Any query string after the first '?' is dropped before the session parameters are added;
        // a '?' at index 0 is kept.
        int posToCut = url.indexOf("?");
        if(posToCut > 0) {
            url = url.substring(0, posToCut);
        }
        StringBuilder sb = new StringBuilder(url);
        // The parameters are added only while a non-blank session id exists; otherwise the cut URL
        // is returned.
        if(!StringUtils.isBlank(DarFmFeedParser.getSessionId())) {
            sb.append("?sid=").append(DarFmFeedParser.getSessionId()).append("&partner_token=").append("YOUR_PARTNER_TOKEN");
        }
        return sb.toString();
    }
    
    public static boolean isDownloaded(Feed feed, Article article) {
        // Feed path and file name are joined as is, without a separator or sanitizing.
        String filePath = feed.getPath() + article.getFileName();
        File file = new File(filePath);
        File fileLock = new File(filePath + ".lock");
        // A ".lock" file next to the download means it is still in progress, so the file does not
        // count yet.
        return file.exists() && !fileLock.exists();
    }
    
    public static String getLastPublication(Context context, long publicationDate) {
        String result;
        
        // Zero means no publication time and gives an empty label.
        if(publicationDate == 0) {
            result = "";
        }
        else {
            // Whole hours, rounded down. A future time gives zero or fewer hours and the "0" label
            // without the prefix.
            long hours = (System.currentTimeMillis() - publicationDate) / (60 * 60 * 1000);
            String patternBase = context.getString(R.string.LAST_PUBLICATION) + " ";
            
            long days;
            
            if(hours <= 0) {
                result = "0" + context.getString(R.string.HOURS_AGO_3);
            }
            else if (hours < 24) {
                // Takes the count mod 20, so 1 and 21 get the first form, 2–4 and 22–23 the
                // second, and the rest the third.
                switch((int)hours % 20) {
                        case 1: {
                            result = patternBase + hours + " " + context.getString(R.string.HOURS_AGO_1);
                            break;
                        }
                        case 2:
                        case 3:
                        case 4: {
                            result = patternBase + hours + " " + context.getString(R.string.HOURS_AGO_2);
                            break;
                        }
                        default: {
                            result = patternBase + hours + " " + context.getString(R.string.HOURS_AGO_3);
                            break;
                        }
                    }                
                }
            else if ((days = hours / 24) < 7) {
                // Day 1 gets the first form, days 2–4 the second, and days 5–6 the third.
                switch((int)days) {
                    case 1: {
                        result = patternBase + days + " " + context.getString(R.string.DAYS_AGO_1);
                        break;
                    }
                    case 2:
                    case 3:
                    case 4: {
                        result = patternBase + days + " " + context.getString(R.string.DAYS_AGO_2);
                        break;
                    }
                    default: {
                        result = patternBase + days + " " + context.getString(R.string.DAYS_AGO_3);
                        break;
                    }
                }
            }
            else {
                // One week gets the singular form and 2–4 weeks the plural. From 35 days on, only
                // the month label is shown.
                long weeks = days / 7;
                if(weeks < 5) {
                    switch((int)weeks) {
                        case 1: {
                            result = patternBase + weeks + " " + context.getString(R.string.WEEKS_AGO_1);
                            break;
                        }
                        default: {
                            result = patternBase + weeks + " " + context.getString(R.string.WEEKS_AGO_2);
                            break;
                        }
                    } 
                }
                else {
                    result = context.getString(R.string.MONTH_AGO);
                }
            }
        }
        return result;
    }
}
