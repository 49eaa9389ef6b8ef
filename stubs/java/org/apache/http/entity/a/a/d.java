// Stand-in for the obfuscated httpmime InputStreamBody (org.apache.http.entity.a.a.d): httpmime's InputStreamBody, a() being getContentLength().
package org.apache.http.entity.a.a;

import java.io.InputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

public class d extends InputStreamBody {

    public d(InputStream in, String mimeType, String filename) {
        super(in, mimeType, filename);
    }

    public long a() {
        return super.getContentLength();
    }

    @Override
    public long getContentLength() {
        return a();
    }
}
