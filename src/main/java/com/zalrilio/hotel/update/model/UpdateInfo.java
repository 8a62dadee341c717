/*
 * Plain mutable bean of five independent string properties, each read and written through a getter
 * and setter with no validation, so a property reads null until its setter is called.
 */
package com.zalrilio.hotel.update.model;

public class UpdateInfo {
    private String version;
    private String url;
    /**
     * Stored as given; nothing here computes or checks a checksum against it.
     */
    private String md5;
    private String filePath;
    private String fileName;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
