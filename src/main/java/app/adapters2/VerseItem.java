/*
 * Mutable data for one note row: book, chapter, verse, display title and note text, read by
 * NotesAdapter2.
 */
package app.adapters2;

public class VerseItem {
    public Integer book;
    public String  note;
    public Integer verse;
    public String title;
    public Integer chapter;

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

}
