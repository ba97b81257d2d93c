/*
 * RequestExecutor calls it on the open body and caches the result.
 */
package garteto.reader;

import java.io.InputStream;

/**
 * Turns a response body into the request's deliverable.
 */
public interface StreamReader {
    Object deserialize(InputStream stream) throws Exception;
}
