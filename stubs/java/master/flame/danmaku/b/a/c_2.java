// Stand-in for DanmakuFlameMaster's BaseDanmaku (master.flame.danmaku.b.a.c, obfuscated): one comment and its drawing fields.
package master.flame.danmaku.b.a;

public class c_2 {

    /** time */
    public long a;
    /** text */
    public CharSequence b;
    /** tag */
    public Object d;
    /** textColor */
    public int e;
    /** textShadowColor */
    public int h;
    /** textSize */
    public float j;
    /** padding */
    public int l;
    /** priority */
    public byte m;
    /** paintWidth */
    public float n;
    /** paintHeight */
    public float o;
    /** duration */
    public f p;
    /** isLive */
    public boolean u;
    /** userId */
    public int v;
    /** isGuest */
    public boolean x;
}
