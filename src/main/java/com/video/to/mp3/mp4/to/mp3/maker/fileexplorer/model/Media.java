/*
 * Describes one file on storage. Path, name, size and modification time are read from a File once,
 * at construction. Duration, the two display strings and the selected and video flags are filled
 * in later by callers. The class is Parcelable so that lists of it can travel in Intent extras, as
 * PlayerActivity reads them. Parcel reading and writing must keep the same field order. Equality
 * and hashing use only the path, so the same file counts once in sets and list lookups whatever
 * its flags.
 */
package com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A file on storage. Two Media are equal when their paths are equal. Duration is in milliseconds.
 */
public class Media implements Parcelable {

    private String path;
    private String name;
    private long size;
    private long dateModified;
    private long duration;
    private String sizeInUnit;
    private String humanReadAbleTime;
    private boolean selected;
    private boolean video;

    /**
     * Size and date are snapshots taken here; later changes on disk are not seen, and duration
     * stays 0 until set.
     */
    public Media(File file) {
        path = file.getAbsolutePath();
        name = file.getName();
        size = file.length();
        dateModified = file.lastModified();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field means
     * changing both. Each boolean travels as one byte, nonzero meaning true.
     */
    protected Media(Parcel in) {
        path = in.readString();
        name = in.readString();
        size = in.readLong();
        dateModified = in.readLong();
        duration = in.readLong();
        sizeInUnit = in.readString();
        humanReadAbleTime = in.readString();
        selected = in.readByte() != 0;
        video = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeLong(dateModified);
        dest.writeLong(duration);
        dest.writeString(sizeInUnit);
        dest.writeString(humanReadAbleTime);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (video ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Builds a new File from path on every call; a null path makes the File constructor throw
     * NullPointerException.
     */
    public File getFile() {
        return new File(path);
    }

    public Uri getUri() {
        return Uri.fromFile(getFile());
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSizeInUnit() {
        return sizeInUnit;
    }

    public void setSizeInUnit(String sizeInUnit) {
        this.sizeInUnit = sizeInUnit;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getHumanReadAbleTime() {
        return humanReadAbleTime;
    }

    public void setHumanReadAbleTime(String humanReadAbleTime) {
        this.humanReadAbleTime = humanReadAbleTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public long getDateModified() {
        return dateModified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Media)) return false;
        // Compares paths only, treating two null paths as equal, so flags and sizes play no part.
        String other = ((Media) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes the same field equals compares, keeping HashSet and HashMap lookups consistent.
        return path == null ? 0 : path.hashCode();
    }
}
