// Stand-in for the obfuscated Callback (a.f): the okhttp3.Callback of the a.* stand-ins.
package a;

import java.io.IOException;

public interface f {

    void a(e call, IOException e);

    void a(e call, ab response) throws IOException;
}
