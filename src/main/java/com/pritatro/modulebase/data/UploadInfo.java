package com.pritatro.modulebase.data;

import java.util.Map;

/**
 * One queued post for DataUploader: where it goes and what it carries.
 */
public class UploadInfo {
    private final String url;
    private final Map<String, String> params;

    public UploadInfo(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
