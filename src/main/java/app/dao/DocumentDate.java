package app.dao;

/**
 * A saved document: a row of the documentDates table. Its pages are the pageData rows with the
 * same date (the document's creation time in milliseconds, kept as text).
 */
public class DocumentDate {
    private int id;
    private final String date;
    private String name;

    public DocumentDate(String date, String name) {
        this.date = date;
        this.name = name;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getDate() { return date; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
