/*
 * Gives subclass screens a title area over a FrameLoadLayout that swaps the content by page state.
 * On the first onCreateView it inflates the shell, builds the load page with hooks that call back
 * into the subclass, makes a Handler, calls setUseSocketAndInit, then adds the title and load page
 * and shows the current state. Later calls return the cached root without running any of that
 * again. Subclasses report results through checkData and showPageState, which set the load page's
 * state and redraw it.
 */
package com.galvivan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melrorio.galvivan.R;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.FrameLoadLayout.PageState;

import java.util.List;

/**
 * Base fragment that adds a title view and a FrameLoadLayout, which picks the content view by page
 * state. The views and setUseSocketAndInit are made once per fragment; a later onCreateView hands
 * back the same views.
 */
public abstract class BaseNewFragment extends Fragment {
    protected FrameLoadLayout loadPage;
    protected Handler handler;
    protected LayoutInflater inflater;
    private View rootView;

    protected abstract void setUseSocketAndInit();

    protected abstract View onCreateTitleView(LayoutInflater inflater);

    protected abstract View onCreateSuccessView();

    protected abstract void refreshOrLoadView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before the early return, so this field always holds the inflater from the latest
        // call, even when the cached views are reused.
        this.inflater = inflater;
        // Reuse path: a View can have only one parent, and adding the cached root to a new
        // container while it is still attached to the old one would throw. So it is first removed
        // from the old parent, and setUseSocketAndInit does not run again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_base_new, container, false);
        // 实例化加载页
        loadPage = new FrameLoadLayout(getActivity()) {
            /**
             * 成功加载之后的视图。
             */
            public View createSuccessView() {
                return onCreateSuccessView();
            }

            /**
             * 加载正在进行的动作
             */
            public void setRefreshORLoad() {
                refreshOrLoadView();
            }

            /**
             * 主加载进程
             */
            public void loadMainRun() {
                BaseNewFragment.this.loadMainRun();
            }
        };
        // Created only once per fragment instance. Messages are passed on to the overridable
        // handleMessage, which does nothing by default.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    BaseNewFragment.this.handleMessage(msg);
                }
            };
        }
        // 初始化相关通信。
        setUseSocketAndInit();
        FrameLayout title_parent = rootView.findViewById(R.id.fl_base_title);
        FrameLayout content_parent = rootView.findViewById(R.id.fl_base_content);
        View mTitleView = onCreateTitleView(inflater);
        // A null title view hides the whole title container instead of leaving an empty strip.
        if (mTitleView != null) {
            title_parent.addView(mTitleView);
        } else {
            title_parent.setVisibility(View.GONE);
        }
        // The load page fills the content area in both directions.
        content_parent.addView(loadPage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loadPage.showState();
        return rootView;
    }

    protected void handleMessage(Message msg) {

    }

    /**
     * Called through the load page's loadMainRun hook. By default it only redraws the page in its
     * current state, and subclasses override it to load data.
     */
    protected void loadMainRun() {
        loadPage.showPage();
    }

    protected PageState checkData(List items) {
        // Null gives error, an empty list gives empty, and anything else gives success.
        return items == null ? PageState.error
                : items.size() == 0 ? PageState.empty : PageState.success;
    }

    /**
     * Takes a LoadResult, which checkData results are also stored as; every LoadResult is a
     * PageState.
     */
    protected void showPageState(FrameLoadLayout.LoadResult state) {
        // A null result is ignored and the page is left as it was. For example,
        // showPageState(checkData(emptyList)) sets the empty state's value and then redraws.
        if (state != null) {
            loadPage.setState(((PageState) state).getValue());
            loadPage.showPage();
        }
    }

    protected void showState() {
        // Guarded because loadPage is null until the first onCreateView.
        if (loadPage != null) {
            loadPage.showState();
        }
    }
}
