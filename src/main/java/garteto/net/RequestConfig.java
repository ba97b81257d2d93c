/*
 * RequestExecutor sets url and finished after a successful fetch and reads url to find the cached
 * answer; url is package-private and written through setUrl.
 */
package garteto.net;

/**
 * How a request is run: its priority, its full URL, how long its answer may be served from the
 * cache (ms; 0 = never), and whether it has finished.
 */
public class RequestConfig {
    public int priority;
    public boolean finished;
    public final CacheConfig cacheConfig = new CacheConfig();
    String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public static class CacheConfig {
        public long cacheValidPeriod;
    }
}
