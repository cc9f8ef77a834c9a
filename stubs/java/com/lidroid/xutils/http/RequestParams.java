/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what the app calls. */
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Form fields of a POST, sent as application/x-www-form-urlencoded in UTF-8.
 */
public class RequestParams {
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

    public void addBodyParameter(List<NameValuePair> nameValuePairs) {
        bodyParams.addAll(nameValuePairs);
    }

    /** The encoded form body. */
    public String getBody() {
        return URLEncodedUtils.format(bodyParams, "UTF-8");
    }
}
