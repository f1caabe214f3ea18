// Stand-in for uploadservice 4.x's MultipartUploadRequest: only uploadservice 3.3 is served, with
// another API. Here a real multipart/form-data request (HttpURLConnection) of the files, parameters
// and headers, sent on a background thread by startUpload(); the delegate registered by subscribe()
// then gets onProgress, onSuccess or onError, and onCompleted on the main thread (only
// onCompletedWhileNotObserving when its lifecycle owner is already destroyed). A failed connection is
// tried again up to setMaxRetries times; an HTTP status outside 2xx/3xx is an error, not retried.
package net.gotev.uploadservice.protocols.multipart;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class MultipartUploadRequest {

    private static final AtomicInteger ACTIVE_UPLOADS = new AtomicInteger();

    private final Context context;
    private final String serverUrl;
    private final List<String[]> files = new ArrayList<>();
    private final List<String[]> parameters = new ArrayList<>();
    private final List<String[]> headers = new ArrayList<>();
    private String method = "POST";
    private int maxRetries;
    private LifecycleOwner owner;
    private RequestObserverDelegate delegate;

    public MultipartUploadRequest(Context context, String serverUrl) {
        this.context = context;
        this.serverUrl = serverUrl;
    }

    public MultipartUploadRequest addFileToUpload(String filePath, String parameterName) {
        if (!new File(filePath).canRead()) {
            throw new IllegalArgumentException("Cannot read file to upload: " + filePath);
        }
        files.add(new String[]{parameterName, filePath});
        return this;
    }

    public MultipartUploadRequest addParameter(String name, String value) {
        parameters.add(new String[]{name, value == null ? "" : value});
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public MultipartUploadRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public MultipartUploadRequest addHeader(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }

    /**
     * The library returns the RequestObserver it registers; this stub returns nothing and only
     * stores the owner and delegate, which are read when the upload starts and when it ends.
     */
    public void subscribe(Context context, LifecycleOwner lifecycleOwner, RequestObserverDelegate delegate) {
        this.owner = lifecycleOwner;
        this.delegate = delegate;
    }

    /** Sends the request in the background and returns its upload id. */
    public String startUpload() {
        final String uploadId = UUID.randomUUID().toString();
        final UploadInfo info = new UploadInfo(uploadId);
        final Handler main = new Handler(Looper.getMainLooper());
        ACTIVE_UPLOADS.incrementAndGet();
        // onProgress runs only once here, before any bytes are sent, while the library calls it
        // again and again as the upload moves on.
        main.post(() -> {
            if (observing()) delegate.onProgress(context, info);
        });
        // A plain thread sends the request here, with no UploadService and no notification as the
        // library has.
        new Thread(() -> {
            ServerResponse response = null;
            Throwable error = null;
            for (int attempt = 0; ; attempt++) {
                try {
                    response = send();
                    error = null;
                    break;
                } catch (IOException e) {
                    error = e;
                    if (attempt >= maxRetries) break;
                    try {
                        // The wait between attempts is fixed here at 500 ms times the attempt
                        // number (500 ms, then 1 s, then 1.5 s), not taken from the library's
                        // retry policy.
                        Thread.sleep(500L * (attempt + 1));
                    } catch (InterruptedException ie) {
                        break;
                    }
                }
            }
            if (response != null && (response.getCode() < 200 || response.getCode() >= 400)) {
                error = new IOException("Upload failed with HTTP " + response.getCode() + ": " + response.getBodyString());
            }
            final ServerResponse finalResponse = response;
            final Throwable finalError = error;
            main.post(() -> {
                try {
                    if (delegate == null) return;
                    if (!observing()) {
                        delegate.onCompletedWhileNotObserving();
                        return;
                    }
                    if (finalError == null) {
                        delegate.onSuccess(context, info, finalResponse);
                    } else {
                        delegate.onError(context, info, finalError);
                    }
                    delegate.onCompleted(context, info);
                } finally {
                    ACTIVE_UPLOADS.decrementAndGet();
                }
            });
        }, "upload-" + uploadId).start();
        return uploadId;
    }

    /** For tests: uploads started whose callbacks have not yet run on the main thread. */
    public static int getActiveUploads() {
        return ACTIVE_UPLOADS.get();
    }

    private boolean observing() {
        return delegate != null
                && (owner == null || owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED);
    }

    private ServerResponse send() throws IOException {
        String boundary = "----MultipartUpload" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String[] p : parameters) {
            write(body, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + p[0] + "\"\r\n"
                    + "Content-Type: text/plain; charset=utf-8\r\n\r\n" + p[1] + "\r\n");
        }
        for (String[] f : files) {
            File file = new File(f[1]);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            write(body, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + f[0] + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
            body.write(Files.readAllBytes(file.toPath()));
            write(body, "\r\n");
        }
        write(body, "--" + boundary + "--\r\n");
        byte[] bytes = body.toByteArray();

        HttpURLConnection con = (HttpURLConnection) new URL(serverUrl).openConnection();
        try {
            con.setRequestMethod(method);
            con.setDoOutput(true);
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            for (String[] h : headers) {
                con.setRequestProperty(h[0], h[1]);
            }
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            con.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = con.getOutputStream()) {
                out.write(bytes);
            }
            int code = con.getResponseCode();
            InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
            String text = "";
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    for (int n; (n = stream.read(chunk)) != -1; ) {
                        buf.write(chunk, 0, n);
                    }
                    text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
                }
            }
            return new ServerResponse(code, text);
        } finally {
            con.disconnect();
        }
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
    }
}
