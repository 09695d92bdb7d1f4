package com.selravel.imagevideo.preview.bean;

import android.os.Parcel;

import com.previewlibrary.IThumbViewInfo;

/**
 * One image of the preview, handed to the preview activity inside its Intent.
 */
public class ImageViewInfo implements IThumbViewInfo {
    private String url;

    public ImageViewInfo(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Creator<ImageViewInfo> CREATOR = new Creator<ImageViewInfo>() {
        @Override
        public ImageViewInfo createFromParcel(Parcel source) {
            return new ImageViewInfo(source.readString());
        }

        @Override
        public ImageViewInfo[] newArray(int size) {
            return new ImageViewInfo[size];
        }
    };
}
