package com.galrivio.zy.download;

public class DownloadIndex {

    public int index;

    public DownloadIndex(int index) {
        this.index = index;
    }
}
