/*
 * Robolectric tests for the data providers, writing JSON files straight into the internal
 * `DAILY_BIBLE` folder. One test picks a book by year and week from an all-books list and per-book
 * week files, then reads its lecture count and first week. The other looks up verses by string id
 * and by number, and strips markup, notes and accents from verse text.
 */
package church.project.dailybible;

import church.project.dailybible.dataprovider.BookManagerProvider;
import church.project.dailybible.dataprovider.BookProvider;
import church.project.dailybible.dataprovider.VerseProvider;
import church.project.dailybible.model.BookInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BookProviderTest {

    @Test
    public void booksAreFoundByYearAndWeekOfTheirLectureFiles() throws Exception {
        // The 2019 book comes first and also holds weeks 14-26, so only the year keeps it out.
        write("TCN-ALL-BOOK.txt", "{\"1\":" + book("TCN-2019-1") + ",\"2\":" + book("TCN-2020-1")
                + ",\"3\":" + book("TCN-2020-2") + "}");
        // Each week file lists one `content_id` per week. These sets decide which book covers a
        // given week.
        write("sach_TCN-2019-1.txt", weeks(14, 26));
        write("sach_TCN-2020-1.txt", weeks(1, 13));
        write("sach_TCN-2020-2.txt", weeks(14, 26));
        BookManagerProvider books = new BookManagerProvider(Fixtures.context());

        // Week 20 of 2020 falls in `TCN-2020-2`. No 2020 book covers week 40, so null is returned.
        assertNotNull(books.getBookByYearAndWeek(2020, 20));
        assertNull(books.getBookByYearAndWeek(2020, 40));
        assertEquals("TCN-2020-2", books.getBookIdByYearAndWeek(2020, 20));

        BookInfo info = new BookProvider(Fixtures.context()).getBookInfoByBookId("TCN-2020-2");
        // Weeks 14 to 26 give 13 lectures, starting at lecture 14.
        assertEquals(13, info.getLectureCount());
        assertEquals(14, info.getStartLectureNumber());
    }

    @Test
    public void versesAreFoundByIdAndNumberAndReducedToRawText() throws Exception {
        write("VI1934/Giang-3.txt", "[{\"id\":\"1\",\"title\":\"\",\"content\":\"Có một người Pha-ri-si\"},"
                + "{\"id\":\"16\",\"title\":\"\",\"content\":\"Vì Đức Chúa Trời yêu thương thế gian\"}]");
        VerseProvider verses = new VerseProvider(Fixtures.context());

        assertEquals("Vì Đức Chúa Trời yêu thương thế gian", verses.getVerseById("VI1934", "Giang", 3, "16").getContent());
        // A string id must match exactly; "2" is absent from the ids "1" and "16".
        assertNull(verses.getVerseById("VI1934", "Giang", 3, "2"));
        // The numeric lookup counts entries from 1, so verse 2 is the second entry, whose id is
        // "16".
        assertEquals("Vì Đức Chúa Trời yêu thương thế gian", verses.getVerseById("VI1934", "Giang", 3, 2).getContent());
        // Chapter 4 has no file, so the lookup yields null.
        assertNull(verses.getVerseById("VI1934", "Giang", 4, 1));

        // NFD leaves đ/Đ whole; the other accents, the tags and every note go.
        assertEquals("Đuc Chua Troi", verses.getRawTextFromVerse(
                "<b>Đức</b> Chúa[note]ghi chú[/note] Trời[note]2[/note]", "\\[note\\].*?\\[/note\\]", ""));
    }

    /**
     * Every field's value is the key followed by the id, such as "name TCN-2020-1", so each value
     * is distinct per book.
     */
    private static String book(String id) {
        StringBuilder json = new StringBuilder("{\"id\":\"").append(id).append('"');
        for (String key : new String[]{"name", "category_name", "category_id", "author", "publisher",
                "publish_year", "description", "version"}) {
            json.append(",\"").append(key).append("\":\"").append(key).append(' ').append(id).append('"');
        }
        return json.append('}').toString();
    }

    private static String weeks(int first, int last) {
        StringBuilder json = new StringBuilder("[");
        for (int week = first; week <= last; week++) {
            // A comma goes before every entry but the first: `weeks(1,3)` gives
            // `[{"content_id":1},{"content_id":2},{"content_id":3}]`.
            json.append(week == first ? "" : ",").append("{\"content_id\":").append(week).append('}');
        }
        return json.append(']').toString();
    }

    private static void write(String name, String text) throws IOException {
        // Files go under `DAILY_BIBLE` in the internal files folder, the same place `TransferData`
        // copies into.
        File file = new File(Fixtures.context().getFilesDir(), "DAILY_BIBLE/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
