/*
 * Sets up a danmaku context with a custom background style, binds it to a danmaku view and feeds
 * it comments one at a time. addComment loads the commenter's avatar asynchronously. The loader's
 * callback scales it and hands it to sendComment, which builds spanned text of a circular avatar,
 * a coloured nickname and the content, then schedules it on the view. setDanmakuView must be
 * called before comments arrive, since sendComment drops them while no view is set.
 */
package com.galvivan.util.danmaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Comment;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuHelper {

	private Context context;
	private DanmakuContext danmakuContext;
	/**
	 * Sizes start in dp (textSize in sp) and are converted to pixels once in initConfig.
	 */
	private int iconWidth = 29;
	private int iconHeight = 29;
	private float textSize = 13;
	private int iconPadding = 12;
	private int padding = 7;
	private IDanmakuView danmakuView;
	private int radius = 20;

	public DanmakuHelper(Context context) {
		this.context = context;
		this.initConfig();
	}

	private void initConfig() {
		// dpToPx truncates: at density 1.5, 29 dp is 43.5 px and becomes 43. Both icon sizes start
		// at 29 dp, so width and height come out equal.
		this.iconWidth =this.dpToPx(this.context,iconHeight);;
		this.iconHeight = this.dpToPx(this.context,this.iconHeight);
		this.iconPadding = this.dpToPx(this.context,this.iconPadding);
		this.padding = this.dpToPx(this.context,this.padding);
		this.radius = this.dpToPx(this.context,this.radius);
		this.textSize = this.spToPx(this.context,this.textSize);
		// Danmaku type codes listed here with true get overlap prevention.
		HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
		overlappingEnablePair.put(1, true);
		overlappingEnablePair.put(5, true);
		overlappingEnablePair.put(6, true);
		overlappingEnablePair.put(4, true);

		this.danmakuContext = DanmakuContext.create();
		// Scrolling runs at 3.8 times the default speed, text is scaled by 1.2 and identical
		// comments are not merged. The background style and the resource listener are registered
		// together.
		this.danmakuContext.setDanmakuStyle(0).setDuplicateMergingEnabled(false).setScrollSpeedFactor(3.8f).setScaleTextSize(1.2f)
		.setCacheStuffer(new BackgroundStyle() , this.danmakuListener)
		.setMaximumLines(null).preventOverlapping(overlappingEnablePair);
	}

    //转换方法
    public int dpToPx(Context context,float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public float spToPx(Context context,float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

	public void setDanmakuView(IDanmakuView danmakuView) {
		this.danmakuView = danmakuView;
		this.startDanmaku();
	}

	private void startDanmaku() {

		if (danmakuView != null) {
			// Playback only starts once the view reports it is prepared.
			danmakuView
			.setCallback(new DrawHandler.Callback() {
				@Override
				public void prepared() {
					danmakuView.start();
				}

				@Override
				public void drawingFinished() {

				}
				@Override
				public void updateTimer(DanmakuTimer danmakuTimer) {

				}

				@Override
				public void danmakuShown(BaseDanmaku danmaku) {				
				}
			});
		}
		// The parser returns an empty set, so every danmaku shown comes from addDanmaku at
		// runtime.
		danmakuView.prepare(new BaseDanmakuParser() {
			@Override
			protected Danmakus parse() {
				return new Danmakus();
			}
		}, this.danmakuContext);
		danmakuView.enableDanmakuDrawingCache(true);
	}

	public void release() {
		// Clearing the field makes later sendComment calls return early instead of touching a
		// released view.
		if (danmakuView != null) {
			danmakuView.release();
			danmakuView = null;
		}
	}

	private BaseCacheStuffer.Proxy danmakuListener = new BaseCacheStuffer.Proxy() {
		@Override
		public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {

		}

		@Override
		public void releaseResource(BaseDanmaku danmaku) {
			// Replacing spanned text drops the reference to its spans, including the avatar
			// drawable, when the library releases the danmaku.
			if (danmaku.text instanceof Spanned) {
                danmaku.text = "";
			}
		}
	};

	public void addComment(Comment comment, int time,
			byte _position) {
		this.loadAvatarAndSend(comment, time, _position);
	}

	public void sendComment(Comment comment, Bitmap icon,
			int time, byte position) {
		BaseDanmaku danmaku = this.danmakuContext.mDanmakuFactory
				.createDanmaku(1);
		// A missing view (before setDanmakuView or after release) or a failed factory call
		// discards the comment.
		if (danmakuView == null || danmaku == null) {
			return;
		}
		danmaku.userId = (int) comment.getUserId();
		Drawable drawable = new CircleBitmapDrawable(this.context,icon,danmaku.isGuest);
		drawable.setBounds(0, 0, iconWidth, iconHeight);
		danmaku.text = buildAvatarText(drawable,
				comment.getContent(),
				comment.getNickname() + ":");
		danmaku.padding = iconPadding;
		danmaku.priority = position;
		danmaku.isLive = false;
		// The time argument counts 2-second steps: with the view at 10000 ms and time 3, the
		// danmaku appears at 16000 ms.
		danmaku.time = danmakuView.getCurrentTime()
				+ (time * 2000L);
		danmaku.textSize = this.textSize;
		danmaku.textColor = Color.WHITE;
		danmaku.tag = comment;
		// Content under 60 characters gets a fixed 5-second duration; longer content keeps the
		// context's default.
		if (comment.getContent().length()<60) {
			danmaku.duration = new Duration(5000L);
		}
		danmaku.textShadowColor = 0;
		danmakuView.addDanmaku(danmaku);
	}

	private void loadAvatarAndSend(final Comment comment, final int time,
			final byte position) {
		ImageLoader.getInstance().loadImage(comment.getAvatarUrl(),
				new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri,
					View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri,
					View view, FailReason failReason) {
				// A failed avatar load still sends the comment, using the bundled placeholder
				// scaled to icon size.
				Bitmap failBitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.ic_public_mr_headpicture);
				Bitmap maxIcon = scaleBitmap(failBitmap);
				sendComment(comment, maxIcon, time,
						position);
			}

			@Override
			public void onLoadingComplete(String imageUri,
					View view, Bitmap loadedImage) {
				// 防止头像错乱
				if (comment.getAvatarUrl() == null
						|| !comment.getAvatarUrl().equals(
								imageUri)) {
					return;
				}
				Bitmap maxIcon = scaleBitmap(loadedImage);
				sendComment(comment, maxIcon, time,
						position);
			}

			// A cancelled load sends nothing, so that comment is not shown.
			@Override
			public void onLoadingCancelled(String imageUri,
					View view) {

			}

		});
	}

	private Bitmap scaleBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			int oldWidth = bitmap.getWidth();
			int oldHeight = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// Scales each axis separately to iconWidth by iconHeight, so a 100 by 80 avatar is
			// stretched to a square.
			matrix.postScale((float) iconWidth / oldWidth,
					(float) iconHeight / oldHeight);
			return Bitmap.createBitmap(bitmap, 0, 0, oldWidth,
					oldHeight, matrix, true);
		} else {
			return null;
		}
	}

	private SpannableStringBuilder buildAvatarText(Drawable drawable,
			String content, String tag) {
		// The six-character placeholder only carries the image span, which draws the avatar in
		// place of those characters.
		SpannableStringBuilder spannable = new SpannableStringBuilder(
				"bitmap");
		spannable.setSpan(new CenteredImageSpan(drawable), 0,
				"bitmap".length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		if (!TextUtils.isEmpty(tag)) {
			spannable.append(" ");
			spannable.append(tag);
		}
		if (!TextUtils.isEmpty(content)) {
			spannable.append(" ");
			spannable.append(content + " ");
		}
		try {
			// The range starts at the space after the placeholder and is tag.length long, so it
			// covers the space and nickname but not the final colon. For nickname Ann the tag is
			// Ann: and indices 6 to 10 cover the space and Ann.
			spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFA37")),
					"bitmap".length(),
					"bitmap".length() + tag.length(),
					SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spannable;
	}
	/**
	 * Measures like the base spanned stuffer, draws no text stroke and paints a rounded
	 * translucent box behind each danmaku.
	 */
	private class BackgroundStyle extends SpannedCacheStuffer
	{
		final Paint bgPaint = new Paint();

		@Override
		public void measure(BaseDanmaku danmaku, TextPaint paint,
				boolean fromWorkerThread) {
			super.measure(danmaku, paint, fromWorkerThread);

		}

		@Override
		public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas,
				float left, float top, Paint paint) {
		}

		@Override
		public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left,
				float top) {
			bgPaint.setAntiAlias(true);
			bgPaint.setColor(0xB2000000);
			// setAlpha after setColor replaces the colour's alpha with 70.
			bgPaint.setAlpha(70);
			// The box is inset by padding on the left and top, and by padding minus 6 and minus 5
			// px on the right and bottom. With paintWidth 300 and padding 14 it spans left+14 to
			// left+292.
			canvas.drawRoundRect(new RectF(left + padding, top + padding ,
					left + danmaku.paintWidth - padding + 6  ,
					top + danmaku.paintHeight - padding + 5), radius, radius, bgPaint);
		}
	}

}
