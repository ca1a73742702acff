/*
 * Describes one download: its source URL, the target folder, and a title and extension that
 * together form the saved name, plus a key and its place in a list. DownloadSingleFileTask reads
 * the URL, folder, title and extension from it.
 */
package church.project.dailybible.utils;

/**
 * One file to download: saved as savePathFolder/fileTitle + fileExtension. order is its 1-based
 * position in the download list.
 */
public class DownloadFile {
    private String fileTitle;
    private String urlDownload;
    /**
     * Appended directly after fileTitle with no separator, so it must carry its own dot. For
     * example, title "week1" with ".json" gives "week1.json".
     */
    private String fileExtension;
    private String savePathFolder;
    /**
     * Only a setter exists here.
     */
    private String downloadKey;
    private int order;

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getUrlDownload() {
        return urlDownload;
    }

    public void setUrlDownload(String urlDownload) {
        this.urlDownload = urlDownload;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getSavePathFolder() {
        return savePathFolder;
    }

    public void setSavePathFolder(String savePathFolder) {
        this.savePathFolder = savePathFolder;
    }

    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
