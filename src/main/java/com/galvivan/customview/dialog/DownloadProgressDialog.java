/*
 * Shows a 0..100 bar with a percentage label; the caller pushes values through setProgress and
 * reacts to the two buttons through listener fields read at click time.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * Download progress with a cancel button and a close button (keep downloading in the
 * background); each runs the caller's listener.
 */
public class DownloadProgressDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView tvProgress;
    private View.OnClickListener cancelListener;
    private View.OnClickListener closeListener;

    public DownloadProgressDialog(Context context) {
        super(context, R.style.dialog_public_style);
        View view = getLayoutInflater().inflate(R.layout.dialog_apkdownload, null);
        progressBar = view.findViewById(R.id.pr_update);
        progressBar.setMax(100);
        tvProgress = view.findViewById(R.id.tv_updateProgress);
        view.findViewById(R.id.btn_cancelUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses by itself, and with a null listener the tap does
                // nothing.
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        view.findViewById(R.id.btn_backgroundUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
        // Back and outside taps no longer close it, so the button listeners are the only way out
        // and must call dismiss.
        setCancelable(false);
        setContentView(view);
    }

    /**
     * progress is a percentage.
     */
    public void setProgress(int progress) {
        // E.g. 37 fills 37 of the bar's 100 steps and reads "37%"; the bar clamps values outside
        // 0..100, but the label shows them as given.
        progressBar.setProgress(progress);
        tvProgress.setText(progress + "%");
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        this.closeListener = listener;
    }
}
