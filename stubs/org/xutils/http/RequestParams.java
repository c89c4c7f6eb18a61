// Stand-in for xUtils' request params (library not served): a URL plus ordered form fields.
package org.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final String url;
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public RequestParams(String url) {
        this.url = url;
    }

    public void addParameter(String name, Object value) {
        fields.put(name, String.valueOf(value));
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getFields() {
        return fields;
    }
}
