// Stand-in for uploadservice 4.x's ServerResponse: only uploadservice 3.3 is served, with another
// API; here the HTTP status code and body the server answered the upload with.
package net.gotev.uploadservice.network;

public final class ServerResponse {

    private final int code;
    private final String bodyString;

    public ServerResponse(int code, String bodyString) {
        this.code = code;
        this.bodyString = bodyString;
    }

    public int getCode() {
        return code;
    }

    public String getBodyString() {
        return bodyString;
    }
}
