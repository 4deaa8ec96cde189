/*
 * Holds one video download's metadata, its derived key and the progress fields that
 * DownloadManager writes during a transfer; the state predicates read the numeric codes.
 */
package unnamed;

import java.security.MessageDigest;

/**
 * One video download. State codes: 0 default, -1 pending, 1 prepare, 2 start, 3 progress,
 * 5 success, 6 error, 7 pause. Stored as JSON by DownloadManager; the selection flag is not stored.
 */
public class DownloadTask {

    public String url;//远程地址
    public String coverUrl;
    public String title;
    public String videoId;
    public String videoTime;//时长文字
    public long createTime;
    /** md5 of the url; empty once the task is deleted. */
    public String key;
    public String localPath;
    public int state;
    /** Percent, 0-100. */
    public float progress;
    /**
     * Formatted bytes per second followed by "/s"; emptied when the transfer stops, fails or
     * finishes.
     */
    public String speedText;
    public String sizeText;
    public long currentSize;
    /**
     * Zero while the server sends no length; on success it is set to the number of bytes received.
     */
    public long totalSize;
    /**
     * DownloadManager keeps this equal to currentSize.
     */
    public long downloadedSize;
    /**
     * Written only when a download succeeds.
     */
    public long fileSize;
    /**
     * transient keeps it out of Gson's JSON, so it reads false after the list is reloaded.
     */
    public transient boolean selected;

    public DownloadTask(String url, String coverUrl, String title, String videoId, String videoTime, long createTime) {
        this.url = url;
        this.coverUrl = coverUrl;
        this.title = title;
        this.videoId = videoId;
        this.videoTime = videoTime;
        this.createTime = createTime;
        // The key comes from the url, so two tasks for the same url get the same key and
        // DownloadManager treats them as one.
        this.key = keyOf(url);
    }

    /**
     * Hex md5 of the url, "" for a null url.
     */
    static String keyOf(String url) {
        if (url == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each digest byte, masked to its unsigned value 0-255, becomes two lowercase hex
                // digits, so the 16-byte md5 gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the hex of the url's hashCode is used instead, a
            // shorter key of up to eight digits.
            return Integer.toHexString(url.hashCode());
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSpeedText() {
        return speedText;
    }

    public void setSpeedText(String speedText) {
        this.speedText = speedText;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getState() {
        return state;
    }

    /**
     * Changes only the field: no listener call and no save happen here.
     */
    public void setState(int state) {
        this.state = state;
    }

    public boolean isWaiting() {
        return state == -1;
    }

    /**
     * Only start and progress count; prepare (1) does not, and DownloadManager.isActive adds it
     * separately.
     */
    public boolean isDownloading() {
        return state == 2 || state == 3;
    }

    public boolean isPaused() {
        return state == 7;
    }

    public boolean isFailed() {
        return state == 6;
    }

    public boolean isFinished() {
        return state == 5;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getCreateTime() {
        return createTime;
    }
}
