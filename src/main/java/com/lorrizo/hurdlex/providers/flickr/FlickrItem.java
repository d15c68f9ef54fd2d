/*
 * Lets one thumbnail URL travel inside a Parcel, for example in an intent's list extra.
 * writeToParcel writes the single string, and the Parcel constructor reads it back in the same
 * order. CREATOR uses that constructor to rebuild items.
 */
package com.lorrizo.hurdlex.providers.flickr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One Flickr photo, shown by its thumbnail URL.
 */
public class FlickrItem implements Parcelable {

    private final String thumbUrl;

    public FlickrItem(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    protected FlickrItem(Parcel in) {
        // Reads exactly the one string that writeToParcel writes; any added field needs the same
        // order on both sides.
        thumbUrl = in.readString();
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<FlickrItem> CREATOR = new Creator<FlickrItem>() {
        @Override
        public FlickrItem createFromParcel(Parcel in) {
            return new FlickrItem(in);
        }

        @Override
        public FlickrItem[] newArray(int size) {
            return new FlickrItem[size];
        }
    };
}
