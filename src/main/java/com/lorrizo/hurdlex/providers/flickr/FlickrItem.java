package com.lorrizo.hurdlex.providers.flickr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One Flickr photo: its thumbnail for the grid and its full-size image for the pager.
 */
public class FlickrItem implements Parcelable {

    private final String thumbUrl;
    private final String url;

    public FlickrItem(String thumbUrl, String url) {
        this.thumbUrl = thumbUrl;
        this.url = url;
    }

    protected FlickrItem(Parcel in) {
        thumbUrl = in.readString();
        url = in.readString();
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbUrl);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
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
