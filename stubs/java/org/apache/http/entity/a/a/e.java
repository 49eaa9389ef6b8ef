// Stand-in for the obfuscated httpmime StringBody (org.apache.http.entity.a.a.e): httpmime's StringBody.
package org.apache.http.entity.a.a;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.StringBody;

public class e extends StringBody {

    public e(String text, Charset charset) throws UnsupportedEncodingException {
        super(text, charset);
    }
}
