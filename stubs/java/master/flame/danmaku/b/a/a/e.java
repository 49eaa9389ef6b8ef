// Stand-in for DanmakuFlameMaster's Danmakus (master.flame.danmaku.b.a.a.e, obfuscated): a collection of danmakus.
package master.flame.danmaku.b.a.a;

import master.flame.danmaku.b.a.l;

public class e implements l {
}
