package com.galrivio.zy.download;

public class DownloadMarker {
}
