/*
 * Carries a target URL and one body object for NetService. addBody replaces any earlier body with
 * the given object, so the last call wins.
 */
package com.renlenex.analytics.networking;

import java.util.ArrayList;

public class Request {

    private String url = "";

    private Object bodyParam;

    public Request(String url) {
        this.url = url;
    }

    public void addBody(Object object) {
        if (bodyParam == null) {
            bodyParam = new ArrayList<>();
        }
        this.bodyParam = object;
    }

    public String getUrl() {
        return url;
    }

    public Object getBodyParam() {
        return bodyParam;
    }
}
