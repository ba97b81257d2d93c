/*
 * Asks the media scanner to scan one file. The constructor stores the path and then connects, the
 * connected callback starts the scan of the stored path, and the completion callback disconnects.
 * connect() comes last because the callback reads the fields it would otherwise find unset.
 */
package com.calrefen.fontmaker.ui;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    private String mimeType;
    private String path;
    private MediaScannerConnection scanner;

    public MediaScanClient(Context context, String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
        this.mimeType = null;
        this.scanner = new MediaScannerConnection(context, this);
        this.scanner.connect();
    }

    public final void onMediaScannerConnected() {
        this.scanner.scanFile(this.path, this.mimeType);
    }

    public final void onScanCompleted(String path, Uri uri) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("MediaScanner.onComplete() - Scan complete on ").append(path).append(" ").append(uri == null ? "NULL" : uri.toString());
        } finally {
            // Disconnecting in finally releases the scanner connection even if building the
            // message throws.
            this.scanner.disconnect();
        }
    }
}
