package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.galvivan.library.util.ToastUtil;
import com.melrorio.galvivan.R;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.ArrayList;

/**
 * The publish screen's handler: loaded circles (codeOne, codeTwo on failure), the circle list
 * redraw (msgCircleList), the photos (msgRefreshPics), the end of an upload (msgSix done, msgSeven
 * failed with its message), the recognised text of the recording (recordingCode) and the upload
 * progress the NetworkHelper sends.
 */
class PublishHandler extends Handler {

    private final AudioPublishActivity activity;

    PublishHandler(AudioPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: // codeOne: the circles arrived
            activity.loadingDialog.dismiss();
            activity.circles = (ArrayList) msg.obj;
            if (activity.circles.isEmpty()) {
                ToastUtil.show(activity, "还没有加入圈子");
                break;
            }
            if (activity.circleAdapter == null) {
                activity.circleAdapter = activity.new CircleAdapter();
                activity.circleListView.setAdapter(activity.circleAdapter);
            } else {
                activity.circleAdapter.notifyDataSetChanged();
            }
            activity.circleListView.setVisibility(View.VISIBLE);
            ((ImageView) activity.findViewById(R.id.iv_publishcirclearrow))
                    .setImageResource(R.drawable.icon_audiopublish_arrow_down);
            break;
        case 2: // codeTwo: the circles could not be loaded
            activity.loadingDialog.dismiss();
            ToastUtil.show(activity, "加载失败");
            break;
        case 3: // msgCircleList
            if (activity.circleAdapter != null) {
                activity.circleAdapter.notifyDataSetChanged();
            }
            if (activity.selectedCircle != null) {
                activity.selectResultText.setText("圈子：" + activity.selectedCircle.getName());
            }
            activity.refreshTypeSelection();
            break;
        case 5: // msgRefreshPics
            activity.refreshPicViews();
            break;
        case 6: // msgSix: published
            activity.uploading = false;
            if (activity.uploadPopup != null) {
                activity.uploadPopup.dismiss();
            }
            ToastUtil.show(activity, "发布成功");
            activity.finish();
            break;
        case 7: // msgSeven: the upload failed
            activity.uploading = false;
            if (activity.uploadPopup != null) {
                activity.uploadPopup.dismiss();
            }
            AudioPublishActivity.access$5600(activity, (String) msg.obj);
            break;
        case 119: // recordingCode: the recognised text of the recording
            activity.signEditText.setText((String) msg.obj);
            break;
        case NetworkHelper.UPLOAD_PROGRESS:
            AudioPublishActivity.access$5100(activity, msg.arg1);
            break;
        default:
            break;
        }
    }
}
