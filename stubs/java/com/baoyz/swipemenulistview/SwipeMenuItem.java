// Stand-in for SwipeMenuListView's SwipeMenuItem, with its real setters and their obfuscated names (a: background drawable, title, title size; b: title colour; c: icon; d: background resource; e: width).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context context;
    String title;
    Drawable icon;
    Drawable background;
    int titleColor;
    int titleSize;
    int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void a(Drawable background) {
        setBackground(background);
    }

    public void a(String title) {
        setTitle(title);
    }

    public void a(int titleSize) {
        setTitleSize(titleSize);
    }

    public void b(int titleColor) {
        setTitleColor(titleColor);
    }

    public void c(int iconResId) {
        this.icon = context.getResources().getDrawable(iconResId);
    }

    public void d(int backgroundResId) {
        setBackground(context.getResources().getDrawable(backgroundResId));
    }

    public void e(int width) {
        setWidth(width);
    }
}
