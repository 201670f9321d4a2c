/*
 * Holds one poem's text fields and music file name as fixed data, set once in the constructor, and
 * lets Android carry it between components as a Parcelable. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them: the int id first, then ten strings.
 * Reordering one side without the other would shift every later field into the wrong slot. The
 * getters expose a subset of the fields, and getName returns the same title as getTitle.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/** One poem of the selected-poems list, with its background music file. */
public class PoemEntry implements Parcelable {
    private int id;
    private String title;
    private String author;
    private String content;
    private String background;
    private String explain;
    private String translation;
    private String rhesisAppreciation;
    private String rhesis;
    private String musicName;
    private String contentpy;

    public PoemEntry(int id, String title, String author, String content, String background, String explain,
                     String translation, String rhesisAppreciation, String rhesis, String musicName, String contentpy) {
        this.id = id;
        this.title = title;
        this.author = author;
        this.content = content;
        this.background = background;
        this.explain = explain;
        this.translation = translation;
        this.rhesisAppreciation = rhesisAppreciation;
        this.rhesis = rhesis;
        this.musicName = musicName;
        this.contentpy = contentpy;
    }

    protected PoemEntry(Parcel in) {
        // Java evaluates constructor arguments left to right, so the reads run in the same order
        // writeToParcel wrote: id, title, author, content, background, explain, translation,
        // rhesisAppreciation, rhesis, musicName, contentpy.
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(content);
        dest.writeString(background);
        dest.writeString(explain);
        dest.writeString(translation);
        dest.writeString(rhesisAppreciation);
        dest.writeString(rhesis);
        dest.writeString(musicName);
        dest.writeString(contentpy);
    }

    @Override
    public int describeContents() {
        // Only an int and strings are written, with no file descriptors, so no content flags are
        // reported.
        return 0;
    }

    /**
     * Parcel finds this factory by its exact name CREATOR, which must be public static final, to
     * rebuild a PoemEntry or allocate an array of them.
     */
    public static final Creator<PoemEntry> CREATOR = new Creator<PoemEntry>() {
        @Override
        public PoemEntry createFromParcel(Parcel in) {
            return new PoemEntry(in);
        }

        @Override
        public PoemEntry[] newArray(int size) {
            return new PoemEntry[size];
        }
    };

    public String getTitle() { return title; }
    public String getName() { return title; }
    public String getAuthor() { return author; }
    public String getContent() { return content; }
    public String getAuthorBackground() { return background; }
    public String getExplain() { return explain; }
    public String getTranslation() { return translation; }
    public String getAppreciation() { return rhesisAppreciation; }
    public String getMusicFile() { return musicName; }
}
