// Stand-in for DanmakuFlameMaster's DrawHandler (master.flame.danmaku.a.c, obfuscated), holding its Callback (a_2).
package master.flame.danmaku.a;

import master.flame.danmaku.b.a.e;

public class c_2 {

    public interface a_2 {

        void a();

        void b();

        void a(e timer);

        void a(master.flame.danmaku.b.a.c_2 danmaku);
    }
}
