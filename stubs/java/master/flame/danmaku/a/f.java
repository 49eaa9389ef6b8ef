// Stand-in for DanmakuFlameMaster's IDanmakuView (master.flame.danmaku.a.f, obfuscated): the danmaku view the helper drives.
package master.flame.danmaku.a;

import master.flame.danmaku.b.b.a_2;

public interface f {

    void setCallback(c_2.a_2 callback);

    void a(a_2 parser, master.flame.danmaku.b.a.a.c_2 config);

    void a(boolean enable);

    void a(master.flame.danmaku.b.a.c_2 item);

    void a();

    void b();

    long getCurrentTime();
}
