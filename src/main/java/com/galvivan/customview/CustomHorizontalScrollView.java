/*
 * Shows one view per adapter item in a horizontal row inside this scroll view and passes taps on
 * to one listener as adapter positions. init builds the inner LinearLayout that holds the items,
 * since a HorizontalScrollView takes a single child; setAdapter then empties and refills that row
 * on each call.
 */
package com.galvivan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galvivan.adapter.BaseListAdapter;

/**
 * Horizontal strip that shows one view per adapter item and reports taps with the item position.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    private LinearLayout container;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public CustomHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Replaces the shown views with one view per adapter item.
     */
    public void setAdapter(BaseListAdapter<?> adapter) {
        container.removeAllViews();
        for (int i = 0; i < adapter.size(); i++) {
            // No view is offered for reuse, so each call builds every item afresh; items whose
            // view is null are skipped, but the others keep their adapter index as the reported
            // position.
            View itemView = adapter.getView(i, null, container);
            if (itemView == null) {
                continue;
            }
            final int position = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after setAdapter still receives
                    // taps on items already shown.
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(v, position);
                    }
                }
            });
            container.addView(itemView);
        }
    }

    public void bindAdapter(BaseListAdapter<?> adapter) {
        setAdapter(adapter);
    }
}
