// Stand-in for xUtils 2's RequestParams: the form fields of a request, sent by HttpUtils through
// xUtils 3.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[] {name, value});
    }

    /**
     * The xUtils 3 request for this url carrying these form fields (HttpUtils, in another package,
     * builds its requests with it).
     */
    public org.xutils.http.RequestParams toXUtils3(String url) {
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(url);
        for (String[] param : bodyParams) {
            params.addBodyParameter(param[0], param[1]);
        }
        return params;
    }
}
