/*
 * parseToGetItemWithTitle starts an AsyncTask that opens the feed URL and walks it with an
 * XmlPullParser. It stops at the first item whose trimmed title equals the given title exactly.
 * The result reaches the delegate on the main thread. Any exception and a missing match both
 * produce null, which is reported with isSuccess false. Title and link are gathered per item and
 * cleared at each item start, and title or link tags outside an item, such as the channel's, are
 * ignored.
 */
package church.project.dailybible.utils;

import android.os.AsyncTask;
import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads an RSS feed off the main thread and reports, on the main thread, the item whose title
 * equals the given one.
 */
public class RSSParser {

    private RssParserDelegate delegate;

    public RSSParser(RssParserDelegate delegate) {
        this.delegate = delegate;
    }

    public interface RssParserDelegate {
        /**
         * rssFeedModel is null when isSuccess is false.
         */
        void returnParseResult(boolean isSuccess, RssFeedModel rssFeedModel);
    }

    public static class RssFeedModel {
        public String title;
        public String link;

        public RssFeedModel(String title, String link) {
            this.title = title;
            this.link = link;
        }
    }

    public void parseToGetItemWithTitle(final String url, final String title) {
        // A new task per call, so several lookups can be queued, each reporting separately.
        new AsyncTask<Void, Void, RssFeedModel>() {
            @Override
            protected RssFeedModel doInBackground(Void... voids) {
                try {
                    // Catches every Exception, network and XML errors alike, and turns each into a
                    // null result.
                    return findItem(url, title);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RssFeedModel rssFeedModel) {
                // Success is derived only from whether an item was found.
                delegate.returnParseResult(rssFeedModel != null, rssFeedModel);
            }
        }.execute();
    }

    private static RssFeedModel findItem(String url, String title) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream inputStream = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            String itemTitle = null;
            String itemLink = null;
            boolean isInItem = false;
            // nextText leaves the parser on the element's end tag, so next() moves past the text
            // already read.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("item".equals(parser.getName())) {
                        isInItem = true;
                        // Cleared at each item start, so the previous item's title cannot match an
                        // item that has no title of its own.
                        itemTitle = null;
                        itemLink = null;
                    } else if (isInItem && "title".equals(parser.getName())) {
                        // Only the feed's text is trimmed; the caller's title is compared as
                        // given, with case-sensitive equals.
                        itemTitle = parser.nextText().trim();
                    } else if (isInItem && "link".equals(parser.getName())) {
                        itemLink = parser.nextText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                    isInItem = false;
                    // Matching waits until the item closes, so a link that appears after the title
                    // is still captured. For example, <item><title>A</title><link>L</link></item>
                    // searched with "A" gives (A, L). The link is null when the item has none.
                    if (itemTitle != null && itemTitle.equals(title)) {
                        return new RssFeedModel(itemTitle, itemLink);
                    }
                }
            }
            // The whole document was read and no item matched.
            return null;
        } finally {
            // Runs on both the match and no-match paths, as well as on exceptions.
            connection.disconnect();
        }
    }
}
