package com.melrorio.galvivan.activities;

import android.widget.CompoundButton;

import com.galvivan.library.util.ToastUtil;

/**
 * The select box of PhotoAlbumChooseSeeEnsembleActivity: keeps isSelected and the "(n/3)" count
 * in step with the box; a fourth picture is refused.
 */
class SelectCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final PhotoAlbumChooseSeeEnsembleActivity activity;

    SelectCheckedListener(PhotoAlbumChooseSeeEnsembleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked == activity.isSelected) {
            return;
        }
        if (isChecked && activity.selectNum >= 3) {
            ToastUtil.showToast(activity, "你已经选择了3张图片了！");
            buttonView.setChecked(false);
            return;
        }
        activity.isSelected = isChecked;
        activity.selectNum += isChecked ? 1 : -1;
        activity.selectCheckBox.setText("选择(" + activity.selectNum + "/3)");
    }
}
