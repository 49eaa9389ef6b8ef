/*
 * Drives the collection list screen. It asks the list model for a user's collections and acts as
 * that model's GetCollectListCallback, turning results into empty, list, no-network or error
 * views. Create, delete, rename and add-voice each go to their own model. Create, delete and
 * rename reload the list on success, so the wait dialog shown before them is hidden only when the
 * reload's callback runs. deleteCollection and createCollection only open a dialog; doDelete and
 * doCreate perform the change.
 */
package com.galvivan.presenters.my;

import com.galvivan.bean.Audio;
import com.galvivan.bean.Collect;
import com.galvivan.models.AddCollectModel;
import com.galvivan.models.AddVoiceToCollectModel;
import com.galvivan.models.DelCollectModel;
import com.galvivan.models.EditCollectNameModel;
import com.galvivan.presenters.interfaces.CollectList;

import java.util.ArrayList;

public class CollectListPresenter implements CollectList.IPresenter, CollectList.GetCollectListCallback {

    private CollectList.IView mView;
    private CollectList.IModel mModel;
    private DelCollectModel mDelCollectModel;
    private AddCollectModel mAddCollectModel;
    private EditCollectNameModel mEditCollectNameModel;
    private AddVoiceToCollectModel mAddVoiceToCollectModel;

    public CollectListPresenter(CollectList.IView view, CollectList.IModel model,
                                DelCollectModel delCollectModel, AddCollectModel addCollectModel,
                                EditCollectNameModel editCollectNameModel, AddVoiceToCollectModel addVoiceToCollectModel) {
        mView = view;
        mModel = model;
        mDelCollectModel = delCollectModel;
        mAddCollectModel = addCollectModel;
        mEditCollectNameModel = editCollectNameModel;
        mAddVoiceToCollectModel = addVoiceToCollectModel;
    }

    @Override
    public void loadCollectList(long userId, boolean showLoading) {
        // With showLoading false the loading view is skipped; results still arrive through
        // onSuccess or onFailure.
        if (showLoading) {
            mView.showLoadingView();
        }
        mModel.getCollectList(userId, this);
    }

    @Override
    public void createCollection() {
        mView.showCreateCollectDialog();
    }

    @Override
    public void doCreate(final long userId, String collectName) {
        // No wait dialog is shown here; on success a toast appears and the list reload decides the
        // next view.
        mAddCollectModel.addCollect(userId, collectName, new AddCollectModel.AddCollectCallback() {
            @Override
            public void onSuccess() {
                mView.showToast("创建成功");
                mModel.getCollectList(userId, CollectListPresenter.this);
            }

            @Override
            public void onFailure(String msg) {
                mView.hideWaitDialog();
                mView.showToast(msg);
            }
        });
    }

    @Override
    public void deleteCollection(int position) {
        mView.showConfirmCancelDialog(position);
    }

    @Override
    public void doDelete(final long userId, long collectId) {
        mView.showWaitDialog();
        mDelCollectModel.delCollect(userId, collectId, new DelCollectModel.DelCollectCallback() {
            @Override
            public void onSuccess() {
                // The wait dialog stays up until the reloaded list reaches onSuccess or onFailure.
                mModel.getCollectList(userId, CollectListPresenter.this);
            }

            @Override
            public void onFailure(String msg) {
                mView.hideWaitDialog();
                mView.showToast(msg);
            }
        });
    }

    @Override
    public void editCollectName(final long userId, long collectId, String newCollectName) {
        mView.showWaitDialog();
        mEditCollectNameModel.editCollectName(userId, collectId, newCollectName,
                                              new EditCollectNameModel.EditCollectNameCallback() {
                                                  @Override
                                                  public void onSuccess() {
                                                      mModel.getCollectList(userId, CollectListPresenter.this);
                                                  }

                                                  @Override
                                                  public void onFailure(String msg) {
                                                      mView.hideWaitDialog();
                                                      mView.showToast(msg);
                                                  }
                                              });
    }

    @Override
    public void addVoiceToCollect(long userId, long collectId, ArrayList<Audio> audioList) {
        mView.showWaitDialog();
        // Adding voices does not reload the list, so the dialog is hidden directly in both
        // callbacks.
        mAddVoiceToCollectModel.addVoiceToCollect(userId, collectId, audioList, new AddVoiceToCollectModel.AddVoiceToCollectCallback() {
            @Override
            public void onSuccess() {
                mView.hideWaitDialog();
                mView.showToast("添加成功");
            }

            @Override
            public void onFailure(String msg) {
                mView.hideWaitDialog();
                mView.showToast(msg);
            }
        });
    }

    @Override
    public void destroy() {
        // Only the list model is destroyed; the four action models are not touched here.
        mModel.destroy();
    }

    /**
     * The model's loading signal only hides the wait dialog and shows no loading view of its own.
     */
    @Override
    public void onLoading() {
        mView.hideWaitDialog();
    }

    @Override
    public void onSuccess(ArrayList<Collect> list) {
        mView.hideWaitDialog();
        // An empty result, even after deleting the last collection, switches to the no-data view.
        if (list.isEmpty()) {
            mView.showNoDataView();
        } else {
            mView.showCollectListView(list);
        }
    }

    @Override
    public void onFailure(int respCode, String respMsg) {
        mView.hideWaitDialog();
        mView.showToast(respMsg);
        // Example: code 504 shows the no-network view, 0 shows only the toast, and any other code,
        // such as 500, shows the error view.
        switch (respCode) {
            case 0:
                break;
            case 504:
                mView.showNoNetworkView();
                break;
            default:
                mView.showGetDataErrorView();
                break;
        }
    }

}
