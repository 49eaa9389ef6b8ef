// Stand-in for DanmakuFlameMaster's BaseCacheStuffer (master.flame.danmaku.b.a.a.b, obfuscated), holding its Proxy (a_2).
package master.flame.danmaku.b.a.a;

import master.flame.danmaku.b.a.c_2;

public abstract class b_2 {

    public interface a_2 {

        void a(c_2 danmaku, boolean fromWorkerThread);

        void a(c_2 danmaku);
    }
}
