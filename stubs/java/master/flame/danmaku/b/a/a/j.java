// Stand-in for DanmakuFlameMaster's SpannedCacheStuffer (master.flame.danmaku.b.a.a.j, obfuscated): measures and draws a danmaku's text.
package master.flame.danmaku.b.a.a;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.b.a.c_2;

public class j extends b_2 {

    /** measure */
    public void a(c_2 danmaku, TextPaint paint, boolean fromWorkerThread) {
        danmaku.n = paint.measureText(danmaku.b.toString()) + 2 * danmaku.l;
        danmaku.o = paint.getFontSpacing() + 2 * danmaku.l;
    }

    /** drawText */
    public void a(c_2 danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        canvas.drawText(lineText, left, top - paint.ascent(), paint);
    }

    /** drawBackground */
    public void a(c_2 danmaku, Canvas canvas, float left, float top) {
    }
}
