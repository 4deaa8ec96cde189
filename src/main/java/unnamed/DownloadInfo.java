/*
 * Holds a download's title, URL, file name and size, and setting the URL also derives the file
 * name.
 */
package unnamed;

/**
 * 下载模型类
 */
public class DownloadInfo {

    public String title;//下载标题
    public String url;//下载url地址
    public String fileName;//下载文件名
    public int size;//下载文件大小


    public int getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }


    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
        int index = url.lastIndexOf("/");
        // The substring starts at the last slash, so the slash is kept: ".../a.apk" gives
        // "/a.apk".
        this.fileName = this.url.substring(index);
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
