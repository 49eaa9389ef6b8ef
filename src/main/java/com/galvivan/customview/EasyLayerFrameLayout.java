/*
 * Switches this container between its own children and a single overlay state view: loading,
 * network error, data error or no data. Each show method calls toggleChildrenVisibility(false) to
 * remove the current overlay and hide the other children. It then records in childIndex the slot
 * the overlay will take and appends the lazily inflated view. showContent removes the overlay and
 * shows the children again. Construction chooses the first state from network availability and the
 * IoHandler.isSocket flag.
 */
package com.galvivan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.protocol.IoHandler;

/**
 * 所有状态的基本容器视图
 */

public class EasyLayerFrameLayout extends FrameLayout {
    /**
     * The four overlay views are inflated on first use and reused by later show calls until detach
     * clears them.
     */
    private View getDataErrorView;//获取数据错误时显示的视图
    private View networkErrorView;//没有网络连接时显示的视图
    private View noDataView;//没有数据时显示的视图
    private View loadingView;//加载中显示的视图
    /**
     * Kept so that a data-error view inflated after the listener was set still gets it bound in
     * showGetDataErrorView.
     */
    private View.OnClickListener getDataErrorListener;//获取数据错误视图中刷新按钮的点击事件

    /**
     * Created in init and kept through detach, so show calls after onDetachedFromWindow can still
     * inflate fresh views.
     */
    private LayoutInflater inflater;
    private Context context;

    private int childIndex = -1;//当前状态视图在容器中的索引,-1表示没有状态视图

    public EasyLayerFrameLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }



    public EasyLayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public EasyLayerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Runs from every constructor, before any XML children are added, so the state view chosen
     * here becomes child 0.
     */
    private void init() {
        inflater = LayoutInflater.from(context);
        // 未联网
        boolean isConnected = NetworkUtil2.isNetworkAvailable(context);
        // Network is checked first; with no network the socket flag is never consulted.
        if (!isConnected) {
            showNetworkErrorView();
            return;
        }
        //如果没有连接socket或者socket异常,展示获取数据失败视图
        if(!IoHandler.isSocket){
            showGetDataErrorView();
        }else {
            showLoadingView();
        }

    }


    /**
     * 显示加载中视图
     */
    public void showLoadingView() {
        toggleChildrenVisibility(false);
        // The count before addView is the index addView appends at. With two content children the
        // overlay lands at index 2 and childIndex becomes 2.
        childIndex = getChildCount();
        if (loadingView == null) {
            // With a null root, addView gives the view FrameLayout's default match-parent params,
            // so the overlay covers the container.
            loadingView = inflater.inflate(R.layout.attach_public_loading, null);
            ImageView imageView = loadingView.findViewById(R.id.iv_galvivan);
            // Spins around the image centre, 800 ms per turn, repeated 50 more times, so 51 turns
            // in all. It is set up only on first inflation; a reused view keeps its earlier
            // animation.
            RotateAnimation animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(800);
            animation.setRepeatCount(50);
            imageView.setAnimation(animation);
            imageView.startAnimation(animation);
        }
        addView(loadingView);
    }

    /**
     * 显示获取数据失败视图
     */
    public void showGetDataErrorView() {
        toggleChildrenVisibility(false);
        childIndex = getChildCount();
        if (getDataErrorView == null) {
            getDataErrorView = inflater.inflate(R.layout.attach_public_getdataerror, null);
            // Bound only if a listener was already registered; otherwise setGetDataErrorView or
            // configureGetDataErrorView binds it later.
            if (getDataErrorListener != null) {
                getDataErrorView.findViewById(R.id.btn_noDataRefresh).setOnClickListener(getDataErrorListener);
            }
        }
        addView(getDataErrorView);
    }


    /**
     * 显示无网络连接视图
     */
    public void showNetworkErrorView() {
        toggleChildrenVisibility(false);
        childIndex = getChildCount();
        if (networkErrorView == null) {
            networkErrorView = inflater.inflate(R.layout.attach_public_networkerror, null);
        }
        addView(networkErrorView);
    }

    /**
     * 显示没有数据视图
     */
    public void showNoDataView() {
        toggleChildrenVisibility(false);
        childIndex = getChildCount();
        if (noDataView == null) {
            noDataView = inflater.inflate(R.layout.attach_public_nodatabase, null);
        }
        addView(noDataView);
    }


    /**
     * 显示正常内容视图
     */
    public void showContent() {
        // Removes the overlay and makes every remaining child visible.
        toggleChildrenVisibility(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // XML children arrive after init() has shown a state view, so they are hidden here too.
        if (childIndex != -1) {
            for (int i = 0; i < getChildCount(); i++) {
                if (i != childIndex) {
                    getChildAt(i).setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * 设置获取数据错误视图中刷新按钮的点击事件
     */
    public void setGetDataErrorView(View.OnClickListener onClickListener) {
        // Inflates ahead of time so the listener can be bound before the view is ever shown. A
        // null listener leaves the current binding untouched.
        if (getDataErrorView == null) {
            getDataErrorView = inflater.inflate(R.layout.attach_public_getdataerror, null);
        }
        //点击刷新重新加载数据
        if( onClickListener != null){
            getDataErrorListener = onClickListener;
            View refreshBtn = getDataErrorView.findViewById(R.id.btn_noDataRefresh);
            refreshBtn.setOnClickListener(onClickListener);
        }
    }

    /**
     * 重新设置获取数据错误视图
     */
    public void configureGetDataErrorView(int iconId,String tip,String btnTxt,OnClickListener listener) {
        if (getDataErrorView == null) {
            getDataErrorView = inflater.inflate(R.layout.attach_public_getdataerror, null);
        }

        // The icon changes only for positive ids and the tip only when non-null. Button text is
        // applied only when a listener is given, but the listener is stored and bound even when
        // null.
        Button btn = getDataErrorView.findViewById(R.id.btn_noDataRefresh);

        //设置图标
        if(iconId > 0) {
            ImageView icon = getDataErrorView.findViewById(R.id.iv_getDataError);
            icon.setImageResource(iconId);
        }

        //设置提示文字
        if(tip != null) {
            TextView textView = getDataErrorView.findViewById(R.id.tv_getDataError);
            textView.setText(tip);
        }

        if(listener != null && btn != null){
            btn.setText(btnTxt);
        }
        getDataErrorListener = listener;
        btn.setOnClickListener(listener);
    }




    /**
     * 设置没有网络连接视图中刷新按钮的点击事件
     */
    public void setNetWorkErrorView(View.OnClickListener onClickListener) {
        // Unlike the data-error listener, this one is not kept in a field; it stays only on the
        // view instance present now.
        if (networkErrorView == null) {
            networkErrorView = inflater.inflate(R.layout.attach_public_networkerror, null);
        }
        //点击刷新重新加载数据
        if (onClickListener != null) {
            Button refreshBtn = networkErrorView.findViewById(R.id.btn_netWorkErrorRefresh);
            refreshBtn.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置没有数据时显示的视图,为空时使用默认布局
     *
     * @param view 没有数据时显示的视图
     */
    public void setNoDataShowView(View view) {
        // A null argument falls back to the default layout. The chosen view is shown by the next
        // showNoDataView call.
        if (view == null) {
            view = inflater.inflate(R.layout.attach_public_nodatabase, null);
        }
        noDataView = view;
    }

    /**
     * 定制没有数据视图显示
     *
     * @param iconId 图标资源,大于0时生效
     * @param tip 提示文字,为空时不修改
     */
    public void configureNoDataView(int iconId,String tip) {
        // Inflates the default no-data layout if none is set, so this edits whichever view
        // showNoDataView will add.
        if (noDataView == null) {
            noDataView = inflater.inflate(R.layout.attach_public_nodatabase, null);
        }
        if(iconId > 0) {
            ImageView icon = noDataView.findViewById(R.id.iv_noDataBase);
            icon.setImageResource(iconId);
        }
        if(tip != null) {
            TextView textView = noDataView.findViewById(R.id.tv_noDataHint);
            textView.setText(tip);
        }
    }
    /**
     * 移除当前状态视图,并显示或隐藏children视图
     *
     * @param show true为显示,false为隐藏
     */
    private synchronized void toggleChildrenVisibility(boolean show) {
        // Removal is by position, so it relies on no child being inserted before the overlay since
        // it was added.
        if (childIndex != -1) {
            removeViewAt(childIndex);
            childIndex = -1;
        }
        // Showing makes every child visible, including any the caller had hidden for other
        // reasons.
        if (show) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(VISIBLE);
            }
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * 在容器中视图移除时调用
     */
    @Override
    protected void onDetachedFromWindow() {
        // Drops the cached overlays so later show calls inflate new ones.
        this.context = null;
        this.getDataErrorView = null;
        this.loadingView = null;
        this.networkErrorView = null;
        this.noDataView = null;
        super.onDetachedFromWindow();
    }

}
