package com.cd.sdk.lib.models.download;

import com.cd.sdk.lib.models.BaseModel;

import java.util.List;

/**
 * The records an asynchronous download database operation returned.
 */
public class DownloadDataProviderResponse {
    public List<? extends BaseModel> itemList;
}
