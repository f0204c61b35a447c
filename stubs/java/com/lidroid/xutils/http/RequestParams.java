// Stand-in for xUtils 2 RequestParams: query and body parameters (body values: String, File or InputStream).
package com.lidroid.xutils.http;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    public final List<Object[]> queryParams = new ArrayList<Object[]>();
    public final List<Object[]> bodyParams = new ArrayList<Object[]>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    /**
     * The length argument is ignored here; xUtils uses it as the stream part's size, while this
     * stub reads the stream to its end.
     */
    public void addBodyParameter(String name, InputStream stream, long length) {
        bodyParams.add(new Object[]{name, stream});
    }

    public boolean isMultipart() {
        for (Object[] p : bodyParams) {
            if (p[1] instanceof File || p[1] instanceof InputStream) return true;
        }
        return false;
    }
}
