/*
 * Wraps an OkHttp response body so that, once the caller has read it to the end, a NetRequest
 * describing the call is logged through the analytics singleton. The record holds the URL, status,
 * content type, protocol, elapsed time and size. Content type and length pass straight through,
 * and the buffered source is built lazily around a forwarding source that sees every read. The
 * record is produced only when a read reports end of stream, so a body that is never fully
 * consumed is never logged. The request and response debug payloads are attached only when
 * debugMode is set.
 */
package com.renlenex.analytics.networking;

import com.renlenex.analytics.PAanalytics;
import com.renlenex.analytics.data.NetRequest;
import com.renlenex.analytics.data.NetRequestDebug;

import java.io.IOException;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class LoggingResponseBody extends ResponseBody {
    final ResponseBody responseBody;
    String url;
    String contentType;
    float protocol;
    int status;
    long startTime;
    UUID rayId;
    boolean debugMode;
    NetRequestDebug requestDebug, responseDebug;
    private BufferedSource bufferedSource;

    public LoggingResponseBody(ResponseBody responseBody, String url, int status, String contentType, float protocol,
                               long startTime, UUID rayId,
                               boolean debugMode,
                               NetRequestDebug requestDebug,
                               NetRequestDebug responseDebug) {
        this.responseBody = responseBody;
        this.url = url;
        this.contentType = contentType;
        this.protocol = protocol;
        this.status = status;
        this.startTime = startTime;
        this.rayId = rayId;

        this.debugMode = debugMode;
        this.requestDebug = requestDebug;
        this.responseDebug = responseDebug;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so every caller shares the same buffer and the end-of-stream hook
        // wraps the body a single time.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                if (bytesRead == -1) { // this source is exhausted
                    // Elapsed milliseconds. startTime must come from System.currentTimeMillis for
                    // this to be a duration; for example, startTime = 1000 and now = 1350 give 350.
                    long elapsed = System.currentTimeMillis() - startTime;

                    // contentLength() returns -1 when the length is unknown; that case is stored
                    // as null rather than as -1.
                    long contentLength = responseBody.contentLength();

                    NetRequest netRequest = new NetRequest(rayId, contentType, elapsed, (contentLength == -1 ? null : contentLength),
                            status, url, protocol);
                    netRequest.setDebug(debugMode);
                    if (debugMode) {
                        netRequest.setRequest(requestDebug);
                        netRequest.setResponse(responseDebug);
                    }
                    PAanalytics.INSTANCE.logRequest(netRequest);
                }
                return bytesRead;
            }
        };
    }
}
