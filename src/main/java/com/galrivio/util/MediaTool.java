/*
 * Reads media files by path and keeps the system media index in step with them. Metadata, frame
 * and track lookups each create a MediaMetadataRetriever or MediaExtractor, use it once and
 * release it, so calls share no state and can come in any order. Numeric metadata arrives as
 * strings and is parsed with valueOf, which throws when a key is absent; @SneakyThrows lets the
 * retriever's checked exceptions escape undeclared. The MediaStore helpers delete rows matched on
 * the DATA column and send ACTION_MEDIA_SCANNER_SCAN_FILE broadcasts so the scanner re-reads the
 * path.
 */
package com.galrivio.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import com.google.gson.Gson;
import lombok.SneakyThrows;

public class MediaTool {
    private static final String TAG = "MediaTool";

    /**
     * 获取视频文件截图
     * @param path 视频文件的路径
     * @param timeUs 截图的时间点，单位为微秒
     * @return Bitmap 返回获取的Bitmap
     */
    @SneakyThrows
    public static Bitmap getVideoFrame(String path, long timeUs) {
        // Null comes back only when setDataSource throws; otherwise the result is whatever
        // getFrameAtTime yields, which can itself be null. The retriever is released either way.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Log.d(TAG, "getVideoFrame: path="+path);
            retriever.setDataSource(path);
        } catch (Exception e) {
            e.printStackTrace();
            retriever.release();
            return null;
        }
        // A negative timeUs, as getVideoThumbnail passes, lets the retriever pick a representative
        // frame instead of seeking to a time.
        Bitmap frame = retriever.getFrameAtTime(timeUs);
        retriever.release();
        return frame;
    }

    /**
     * 获取视频的码率
     */
    @SneakyThrows
    public static int getBitrate(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        // A file without a bitrate entry gives null here, and Integer.valueOf then throws
        // NumberFormatException, after the retriever is released.
        String rate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        retriever.release();
        return Integer.valueOf(rate);
    }

    public static int getVideoFrameRate(String path) {
        MediaExtractor extractor = new MediaExtractor();
        int frameRate = 0;
        try {
            extractor.setDataSource(path);
            int numTracks = extractor.getTrackCount();
            // There is no break, so with several video tracks the last one's frame rate wins; 0 is
            // returned when no video track is found or opening fails.
            for (int i = 0; i < numTracks; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both paths, including after an IOException.
            extractor.release();
        }
        return frameRate;
    }

     /**
     * remove video from media store
     * @param path video path
     */
    public static void removeVideoFromMediaStore(Context context, String path) {
        final ContentResolver resolver = context.getContentResolver();
        // Matches rows whose stored path equals path as a string.
        final String where = MediaStore.Video.Media.DATA + "=?";
        resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, new String[]{path});
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        // Asks the media scanner to re-check the path after the row has been deleted.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * 获取视频的旋转角度
     */
    @SneakyThrows
    public static int getRotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        // Rotation comes back as a degree string such as 90; a missing key makes valueOf throw.
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        retriever.release();
        return Integer.valueOf(rotation);
    }

    /**
     * 获取视频文件时长
     * @return 返回毫秒单位
     */
    @SneakyThrows
    public static int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        // Milliseconds as a string; a file without a duration entry makes the parse below throw
        // NumberFormatException.
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        retriever.release();
        return Integer.valueOf(duration);
    }

    public static int getDurationSeconds(String path) {
        // Truncates: 5999 ms gives 5.
        return getDuration(path) / 1000;
    }

    /**
     * 获取视频的宽高,时长,码率
     * @param path 媒体文件的路径
     * @return MediaInfo object
     */
    @SneakyThrows
    public static MediaInfo getMediaInfo(String path) {
        // @SneakyThrows lets checked exceptions from the retriever pass up undeclared. The retriever
        // is released before parsing; any missing key then makes a valueOf call throw.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        mmr.release();
        MediaInfo mediaInfo = new MediaInfo();

        // Width and height are stored as reported, with no adjustment for the angle getRotation
        // returns.
        mediaInfo.width = Integer.valueOf(width);
        mediaInfo.height = Integer.valueOf(height);
        mediaInfo.bitrate = Integer.valueOf(bitrate);
        // Duration is the only field parsed as a long.
        mediaInfo.duration = Long.valueOf(duration);

        return mediaInfo;
    }

    /**
     * Chooses by suffix alone on the lower-cased path, with no dot required, and falls back to
     * video/mp4 for any other ending.
     */
    private static String getVideoMimeType(String filePath) {
        filePath = filePath.toLowerCase();
        if (filePath.endsWith("mp4") || filePath.endsWith("mpeg4")) {
            return "video/mp4";
        } else if (filePath.endsWith("3gp")) {
            return "video/3gp";
        }
        return "video/mp4";
    }

    /**
     * Plain holder filled by getMediaInfo; toString gives its public fields as JSON through Gson.
     */
    public static class MediaInfo {
        public int width;
        public int height;
        public long duration;   //milis
        public int bitrate;     //bps bits/per second

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    /**
     * 获取视频的缩略图
     * @param videoPath 视频的路径
     */
    public static Bitmap getVideoThumbnail(String videoPath) {
        // -1 leaves the choice of frame to the retriever, as in getVideoFrame; the result is null
        // when the path cannot be opened.
        return MediaTool.getVideoFrame(videoPath, -1);
    }

    public static int getAudioTrackIndex(String androidFilePath) {
        // Returns -1 when the file has no audio track.
        return findTrackIndex(androidFilePath, "audio/");
    }

    public static int getVideoTrackIndex(String androidFilePath) {
        return findTrackIndex(androidFilePath, "video/");
    }

    public static void notifyMediaScannerIfExists(Context context, String path) {
        // A missing file is logged by fileExists and nothing is broadcast.
        if (!fileExists(path)) return;
        // Tell the media scanner about the new file so that it is immediately available to the user.
        Uri uri = Uri.fromFile(new File(path));
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * Suffix check on the lower-cased path; unknown endings stay image/jpeg.
     */
    private static String getImageMimeType(String path) {
        String mimeType = "image/jpeg";
        path = path.toLowerCase();
        if (path.endsWith("jpg") || path.endsWith("jpeg")) {
            mimeType = "image/jpeg";
        } else if (path.endsWith("png")) {
            mimeType = "image/png";
        } else if (path.endsWith("gif")) {
            mimeType = "image/gif";
        }
        return mimeType;
    }

    /**
     * Same existence check and broadcast as notifyMediaScannerIfExists.
     */
    public static void notifyMediaScanner(Context context, String path) {
        if (!fileExists(path)) return;
        // Tell the media scanner about the new file so that it is immediately available to the user.
        Uri uri = Uri.fromFile(new File(path));
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * Builds a MediaStore row for path: the file name as title and display name, the absolute
     * path, and the current size from File.length, which reads 0 for a missing file.
     */
    private static ContentValues buildMediaValues(String path, long dateModified) {
        ContentValues values = new ContentValues();
        File file = new File(path);

        // DATE_MODIFIED and DATE_ADDED both receive this one value.
        dateModified = resolveTimestamp(dateModified);

        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateModified);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateModified);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());

        return values;
    }

    private static long resolveTimestamp(long timestamp) {
        // Zero or any negative value means unset: resolveTimestamp(0) returns the current time,
        // and resolveTimestamp(1000) returns 1000.
        return timestamp <= 0 ? System.currentTimeMillis() : timestamp;
    }

    /**
     * 检查本地文件是否存在
     */
    private static boolean fileExists(String path) {
        // Existence is decided by CommonUtils; a false result is also logged with the path.
        boolean exists = CommonUtils.fileExists(path);

        if (exists == false) {
            Log.e(TAG, "\u6587\u4ef6\u4e0d\u5b58\u5728 path = " + path);
        }
        return exists;
    }

    public static void removeImageFromMediaStore(Context context, String path) {
        final ContentResolver resolver = context.getContentResolver();
        final Cursor cursor = MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new
                String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        // No indexed row for path means nothing to delete and no broadcast.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        // Only the first matching id is used.
        final long imageId = cursor.getLong(0);
        cursor.close();
        final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final Uri fileUri = ContentUris.withAppendedId(uri, imageId);
        // Deletes by the id URI, and the row must also satisfy the DATA condition.
        resolver.delete(fileUri, MediaStore.Images.Media.DATA + "=?", new String[]{path});
        // The broadcast carries the images collection URI, not a file URI.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * Finds the first track in the media file whose mime type starts with {@code mime}.
     * 根据MIME图层查找指定的轨道
     */
    public static int findTrackIndex(String androidFilePath, String mime) {
        // Scans tracks in order and returns the first whose mime starts with the given prefix,
        // else -1: for a file holding video/avc then audio/mp4a-latm, the prefix audio/ gives 1.
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            //媒体的本地路径
            mediaExtractor.setDataSource(androidFilePath);
        } catch (IOException e) {
            // A failed open is only printed; the method goes on to read the track count.
            e.printStackTrace();
        }

        int trackCount = mediaExtractor.getTrackCount();
        int trackIndex = -1;

        for (int index = 0; index < trackCount; ++index) {
            MediaFormat trackFormat = mediaExtractor.getTrackFormat(index);
            String trackMime = trackFormat.getString(MediaFormat.KEY_MIME);

            if (trackMime.startsWith(mime)) {
                Log.d("TrackUtils", "Extractor selected track " + index + " (" + trackMime + "): "
                        + trackFormat);

                trackIndex = index;
                break;
            }
        }

        // Reached after the loop ends or breaks, so the extractor is released on both paths.
        mediaExtractor.release();
        return trackIndex;
    }
}
