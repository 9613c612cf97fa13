package sdk.contentdirect.webservice.models;

import com.google.gson.annotations.SerializedName;

/**
 * Where a storefront page bucket takes its content from, as the service's code.
 */
public enum StorefrontPageContentType {
    @SerializedName("1")
    List,
    @SerializedName("2")
    SearchFilter
}
