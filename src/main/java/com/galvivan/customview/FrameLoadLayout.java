package com.galvivan.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * Page container that shows one view by page state: loading, the error / no-data page, or the
 * success view built by createSuccessView the first time it is needed.
 */
public abstract class FrameLoadLayout extends FrameLayout {
    public enum PageState implements LoadResult, LoadState {
        loading(0), error(1), empty(2), success(3);

        private final int value;

        PageState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Other names callers use for the page states: their constants are the PageState ones.
     */
    public interface LoadResult {
        PageState success = PageState.success;
        PageState empty = PageState.empty;
        PageState error = PageState.error;
    }

    public interface LoadState {
        PageState success = PageState.success;
        PageState empty = PageState.empty;
        PageState error = PageState.error;
    }

    /** Error and no-data page; callers hide it or change its icon, text and button. */
    public RelativeLayout rl_nodata;
    public Button btn_noData;
    public ImageView iv_getDataError;
    public TextView tv_getDataError;

    private int state = PageState.loading.getValue();
    private View loadingView;
    private View successView;

    public FrameLoadLayout(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        loadingView = inflater.inflate(R.layout.attach_public_loading, this, false);
        rl_nodata = new RelativeLayout(context);
        inflater.inflate(R.layout.attach_public_getdataerror, rl_nodata, true);
        btn_noData = rl_nodata.findViewById(R.id.btn_noDataRefresh);
        iv_getDataError = rl_nodata.findViewById(R.id.iv_getDataError);
        tv_getDataError = rl_nodata.findViewById(R.id.tv_getDataError);
        btn_noData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showState();
            }
        });
        addView(loadingView);
        addView(rl_nodata);
        showPage();
    }

    /**
     * Shows the loading view and starts the main load.
     */
    public void showState() {
        state = PageState.loading.getValue();
        showPage();
        loadMainRun();
    }

    /**
     * Shows the view of the current state. A success state also runs setRefreshORLoad.
     */
    public void showPage() {
        loadingView.setVisibility(state == PageState.loading.getValue() ? View.VISIBLE : View.GONE);
        rl_nodata.setVisibility(state == PageState.error.getValue()
                || state == PageState.empty.getValue() ? View.VISIBLE : View.GONE);
        if (state == PageState.success.getValue() && successView == null) {
            successView = createSuccessView();
            if (successView != null) {
                addView(successView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        if (successView != null) {
            successView.setVisibility(state == PageState.success.getValue() ? View.VISIBLE : View.GONE);
        }
        if (state == PageState.success.getValue()) {
            setRefreshORLoad();
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public abstract View createSuccessView();

    public abstract void setRefreshORLoad();

    public abstract void loadMainRun();
}
