package com.evtetec.id.android.log;

/**
 * One HTTP request that carries a log event.
 */
class LogRequest {
    final String url;
    final String method;
    final String body;

    LogRequest(String url, String method, String body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    boolean hasOutput() {
        return body != null;
    }
}
