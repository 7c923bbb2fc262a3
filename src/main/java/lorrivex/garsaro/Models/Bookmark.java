package lorrivex.garsaro.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A note of the bookmarks tab. The id is the database row id.
 */
public class Bookmark implements Parcelable {
    public int id;
    public String bookmark;

    public Bookmark(int id, String bookmark) {
        this.id = id;
        this.bookmark = bookmark;
    }

    /**
     * A new note: its id is set once the database has stored it.
     */
    public Bookmark(String bookmark) {
        this.bookmark = bookmark;
    }

    private Bookmark(Parcel in) {
        id = in.readInt();
        bookmark = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(bookmark);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Bookmark> CREATOR = new Creator<Bookmark>() {
        @Override
        public Bookmark createFromParcel(Parcel in) {
            return new Bookmark(in);
        }

        @Override
        public Bookmark[] newArray(int size) {
            return new Bookmark[size];
        }
    };
}
