// Stand-in for uploadservice 4.x's UploadInfo: only uploadservice 3.3 is served, with another API;
// here the id of the upload a callback is about.
package net.gotev.uploadservice.data;

public final class UploadInfo {

    private final String uploadId;

    public UploadInfo(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }
}
