/*
 * Plain poem record that can cross Parcel boundaries: writeToParcel writes the twelve fields in a
 * fixed order, the Parcel constructor reads them back in that same order, and CREATOR calls that
 * constructor. The full constructor sets ten fields, and musicFile and authorBackground are set
 * only through setters. Several accessors are aliases over one field, so a write through any of
 * them is seen by all its readers.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A poem as the annotation, search, primer and collector screens use it. The name shown on a
 * screen is the title stored in the collection; the translation is translation1, the explanation
 * (explain) is translation2 and the appreciation is appreciation1, so what the readers show is
 * what the collection stores.
 */
public class Poem implements Parcelable {
    private int type;
    private String title;
    private String author;
    private String dynasty;
    private String firstSentence;
    private String content;
    private String translation1;
    private String translation2;
    private String appreciation1;
    private String classes;
    private String musicFile;
    private String authorBackground;

    /**
     * Leaves every string null and type 0; dynasty, firstSentence and classes have no setter, so
     * on an instance built this way they stay null.
     */
    public Poem() {
    }

    public Poem(int type, String title, String author, String dynasty, String firstSentence, String content,
                String translation1, String translation2, String appreciation1, String classes) {
        this.type = type;
        this.title = title;
        this.author = author;
        this.dynasty = dynasty;
        this.firstSentence = firstSentence;
        this.content = content;
        this.translation1 = translation1;
        this.translation2 = translation2;
        this.appreciation1 = appreciation1;
        this.classes = classes;
    }

    /**
     * Must read in exactly the order writeToParcel writes; if classes and musicFile were swapped
     * on one side only, classes would receive the music file name and the reverse.
     */
    protected Poem(Parcel in) {
        type = in.readInt();
        title = in.readString();
        author = in.readString();
        dynasty = in.readString();
        firstSentence = in.readString();
        content = in.readString();
        translation1 = in.readString();
        translation2 = in.readString();
        appreciation1 = in.readString();
        classes = in.readString();
        // musicFile and authorBackground travel in the parcel even though the ten-argument
        // constructor never sets them.
        musicFile = in.readString();
        authorBackground = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(dynasty);
        dest.writeString(firstSentence);
        dest.writeString(content);
        dest.writeString(translation1);
        dest.writeString(translation2);
        dest.writeString(appreciation1);
        dest.writeString(classes);
        dest.writeString(musicFile);
        dest.writeString(authorBackground);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcel finds the rebuild hook through this public static final field, which must be named
     * CREATOR.
     */
    public static final Creator<Poem> CREATOR = new Creator<Poem>() {
        @Override
        public Poem createFromParcel(Parcel in) {
            return new Poem(in);
        }

        @Override
        public Poem[] newArray(int size) {
            // Gives Parcel a sized array to fill when a whole array of poems is read.
            return new Poem[size];
        }
    };

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTitle() { return title; }
    /**
     * getName and setName work on title, the same field getTitle returns.
     */
    public String getName() { return title; }
    public void setName(String name) { this.title = name; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getDynasty() { return dynasty; }
    public String getFirstSentence() { return firstSentence; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTranslation1() { return translation1; }
    public String getTranslation2() { return translation2; }
    public String getAppreciation1() { return appreciation1; }
    public String getClasses() { return classes; }
    /**
     * getSource and getClasses both return classes, which has no setter.
     */
    public String getSource() { return classes; }
    public String getMusicFile() { return musicFile; }
    public void setMusicFile(String musicFile) { this.musicFile = musicFile; }
    public String getAuthorBackground() { return authorBackground; }
    public void setAuthorBackground(String authorBackground) { this.authorBackground = authorBackground; }
    public String getExplain() { return translation2; }
    public String getExplanation() { return translation2; }
    public void setExplain(String explain) { this.translation2 = explain; }
    /**
     * setTranslation writes translation1, which getTranslation1 also returns.
     */
    public String getTranslation() { return translation1; }
    public void setTranslation(String translation) { this.translation1 = translation; }
    public String getAppreciation() { return appreciation1; }
    public void setAppreciation(String appreciation) { this.appreciation1 = appreciation; }
}
