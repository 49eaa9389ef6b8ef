/*
 * Manages a comment input area and its face panel. The panel is looked up by its "face" tag each
 * time it is hidden, not kept in a field, so it can be added or replaced at any time.
 * setEnableFaceBtn(false) and every hide method go through hideFaceView, and setlength recurses
 * through nested groups to cap each EditText.
 */
package com.galvivan.customview;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galvivan.entity.FaceCorpus;

/**
 * Comment input area with a face / quick-phrase panel. The panel is the child tagged "face"
 * (none by default); a selected phrase is handed to the OnCorpusSelectedListener. setlength
 * limits the length of the EditTexts inside.
 */
public class FaceRelativeLayout extends RelativeLayout {
    private OnCorpusSelectedListener onCorpusSelectedListener;
    private boolean faceShowing;
    private boolean enableFaceBtn;

    public interface OnCorpusSelectedListener {
        void onCorpusSelected(FaceCorpus corpus);
    }

    public FaceRelativeLayout(Context context) {
        super(context);
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
        this.onCorpusSelectedListener = listener;
    }

    /**
     * Passing false hides the panel at once; passing true only records the flag and leaves the
     * panel's visibility as it is.
     */
    public void setEnableFaceBtn(boolean enableFaceBtn) {
        this.enableFaceBtn = enableFaceBtn;
        if (!enableFaceBtn) {
            hideFaceView();
        }
    }

    /**
     * Limits every EditText inside to length characters.
     */
    public void setlength(int length) {
        applyLength(this, length);
    }

    /**
     * Walks the tree depth first. Each EditText gets a new filter array holding just the
     * LengthFilter, which replaces any filters set on it before. Any other ViewGroup is searched
     * in turn, and views that are neither are left alone.
     */
    private void applyLength(ViewGroup group, int length) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
            } else if (child instanceof ViewGroup) {
                applyLength((ViewGroup) child, length);
            }
        }
    }

    public boolean isFaceShowing() {
        return faceShowing;
    }

    /**
     * findViewWithTag matches this layout or any descendant whose tag equals "face" and takes the
     * first one found; if there is none, only the flag is cleared.
     */
    public void hideFaceView() {
        faceShowing = false;
        View panel = findViewWithTag("face");
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    public void hideFace() {
        hideFaceView();
    }

    public void hideFacePanel() {
        hideFaceView();
    }
}
