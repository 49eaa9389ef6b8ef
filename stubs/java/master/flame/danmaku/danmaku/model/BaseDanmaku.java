// Stand-in for DanmakuFlameMaster's BaseDanmaku (master.flame.danmaku.danmaku.model.BaseDanmaku): one comment and its drawing fields.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    public long time;
    public CharSequence text;
    public Object tag;
    public int textColor;
    public int textShadowColor;
    public float textSize;
    public int padding;
    public byte priority;
    public float paintWidth;
    public float paintHeight;
    public Duration duration;
    public boolean isLive;
    public int userId;
    public boolean isGuest;
}
