/*
 * Carries what is needed to play one audio item: its audio and image URLs, author, title, the
 * names of its category and subcategory, and a location URI, all fixed at construction. As a
 * Parcelable it can be passed between components, with writeToParcel and CREATOR using the same
 * field order.
 */
package com.obdaro.android.mln.audio.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.uri.MlnUri;

public class PlayableAudioEntry implements Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    public static final Creator<PlayableAudioEntry> CREATOR = new Creator<PlayableAudioEntry>() {
        @Override
        public PlayableAudioEntry createFromParcel(Parcel source) {
            final String audUrl = source.readString();
            final String imgUrl = source.readString();
            final String auth = source.readString();
            final String title = source.readString();
            final String catName = source.readString();
            final String subCatName = source.readString();
            final MlnUri mlnUri = (MlnUri) source.readSerializable();
            return new PlayableAudioEntry(audUrl, imgUrl, auth, title, catName, subCatName, mlnUri);
        }

        @Override
        public PlayableAudioEntry[] newArray(int size) {
            return new PlayableAudioEntry[size];
        }
    };
    public final String audioUrl;
    public final String imageUrl;
    public final String author;
    public final String title;
    public final String categoryName;
    public final String subCatName;
    public final MlnUri locationUri;


    /**
     * Copies the names from the subcategory and its parent, so forWhat and its parent must both be
     * non-null.
     */
    public PlayableAudioEntry(String audioUrl, String imageUrl,
            String author, String title, Subcategory forWhat,
            MlnUri locationUri) {
        this.audioUrl = audioUrl;
        this.imageUrl = imageUrl;
        this.author = author;
        this.title = title;

        categoryName = forWhat.getParent().getName();
        subCatName = forWhat.getName();

        this.locationUri = locationUri;
    }

    /**
     * Takes the names directly, which is the form CREATOR uses when rebuilding from a parcel.
     */
    public PlayableAudioEntry(String audioUrl, String imageUrl,
            String author, String title, String catName, String subCatName,
            MlnUri locationUri) {
        this.audioUrl = audioUrl;
        this.imageUrl = imageUrl;
        this.author = author;
        this.title = title;

        categoryName = catName;
        this.subCatName = subCatName;

        this.locationUri = locationUri;
    }

    /**
     * Two entries are equal when audio URL, image URL and title all match, with two nulls counting
     * as a match; author, category names and location URI are ignored.
     */
    @Override
    public boolean equals(Object another) {
        if (this == another) {
            return true;
        }
        if (!(another instanceof PlayableAudioEntry)) {
            return false;
        } else {
            PlayableAudioEntry paiAnother = (PlayableAudioEntry) another;
            boolean result =
                    ((audioUrl == null) ? (paiAnother.audioUrl == null) : (audioUrl.equals(paiAnother.audioUrl)))
                            & ((imageUrl == null) ? (paiAnother.imageUrl == null)
                                               : (imageUrl.equals(paiAnother.imageUrl)));

            result = result & (title == null ? (paiAnother.title == null) : (title.equals(paiAnother.title)));

            return result;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(audioUrl);
        dest.writeString(imageUrl);
        dest.writeString(author);
        dest.writeString(title);
        dest.writeString(categoryName);
        dest.writeString(subCatName);
        // locationUri goes through Java serialization and is read back with a cast to MlnUri.
        dest.writeSerializable(locationUri);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }
}
