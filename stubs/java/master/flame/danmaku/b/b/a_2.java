// Stand-in for DanmakuFlameMaster's BaseDanmakuParser (master.flame.danmaku.b.b.a, obfuscated): gives the view its danmakus.
package master.flame.danmaku.b.b;

import master.flame.danmaku.b.a.l;

public abstract class a_2 {

    protected abstract l b();
}
