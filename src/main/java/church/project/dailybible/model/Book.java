/*
 * Holds one book's catalogue fields, all stored as Strings, the publish year and version included.
 * There are only setters, so the object is filled field by field and nothing here checks or
 * converts the values.
 */
package church.project.dailybible.model;

/**
 * One entry of the book catalogue TCN-ALL-BOOK.txt.
 */
public class Book {
    private String id;
    private String name;
    private String categoryName;
    private String categoryId;
    private String author;
    private String publisher;
    /**
     * Kept as text, not parsed as a number.
     */
    private String publishYear;
    private String description;
    /**
     * Stored as given, with no format check.
     */
    private String version;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setPublishYear(String publishYear) {
        this.publishYear = publishYear;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
