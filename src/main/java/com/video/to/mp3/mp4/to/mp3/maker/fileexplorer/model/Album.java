package com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model;

import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.filter.FilterMode;

/**
 * A folder to list (path) or, without a path, the whole external storage; filterMode picks the
 * kind of files kept.
 */
public class Album {

    private String path;
    private FilterMode filterMode = FilterMode.VIDEO;

    public static Album getEmptyAlbum() {
        return new Album();
    }

    public static Album getAllMediaAlbum() {
        return new Album();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public FilterMode getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(FilterMode filterMode) {
        this.filterMode = filterMode;
    }
}
