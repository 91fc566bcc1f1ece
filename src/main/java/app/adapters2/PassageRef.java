/*
 * Immutable value for one passage: book name and slug, version code, chapter, verse, end verse, a
 * count and the passage text, set once by the constructor and exposed through getters.
 */
package app.adapters2;

public class PassageRef {
    private final String bookName;
    private final String bookSlug;
    private final Integer chapter;
    private final Integer verse;
    private final Integer endVerse;
    private final String versionCode;
    private final int count;
    private final String verseText;

    /**
     * Arguments come in a different order from the fields, with versionCode third; nothing is
     * checked, so the Integer fields may hold null.
     */
    public PassageRef(String bookName, String bookSlug, String versionCode, Integer chapter, Integer verse, Integer endVerse, int count, String text) {
        this.bookName = bookName;
        this.bookSlug = bookSlug;
        this.chapter = chapter;
        this.verse = verse;
        this.endVerse = endVerse;
        this.versionCode = versionCode;
        this.count = count;
        this.verseText = text;
    }

    public Integer getVerse() {
        return verse;
    }

    public int getCount() {
        return count;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public Integer getChapter() {
        return chapter;
    }


    public String getBookSlug() {
        return bookSlug;
    }

    public String getVerseText() {
        return verseText;
    }

    public String getBookName() {
        return bookName;
    }

    public Integer getEndVerse() {
        return endVerse;
    }
}
