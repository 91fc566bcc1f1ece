package model;

/** A verse reference listed in a book introduction: its label and where it points. */
public class VerseEntry {
    public final String text;
    public final int chapter;
    public final int verse;

    public VerseEntry(String text, int chapter, int verse) {
        this.text = text;
        this.chapter = chapter;
        this.verse = verse;
    }
}
