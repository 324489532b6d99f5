/*
 * Mutable holder for one note string, null until setNote is called.
 */
package app.model;

public class NoteHolder {
    public String note;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
