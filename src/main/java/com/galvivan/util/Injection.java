/*
 * Builds the model objects that presenters use, each one from the caller's Context. Every method
 * creates new instances on each call and keeps no state, so nothing is cached or shared between
 * callers. Where a DAO is needed, a fresh one is made from the same context and passed to the
 * model's constructor. Several methods declare an interface as their return type, so callers see
 * only that interface's operations; the others return the concrete model class and expose all of
 * its public members.
 */
package com.galvivan.util;

import android.content.Context;

import com.galvivan.contract.ChapterContract;
import com.galvivan.contract.ClassContract;
import com.galvivan.contract.LessonContract;
import com.galvivan.contracts.IAlbumOrders;
import com.galvivan.contracts.IBuyerList;
import com.galvivan.contracts.IHardCover;
import com.galvivan.contracts.IMoreAlbum;
import com.galvivan.contracts.IMyRevenue;
import com.galvivan.contracts.IPayAlbum;
import com.galvivan.contracts.IPayAudioList;
import com.galvivan.contracts.IRevenueCenter;
import com.galvivan.contracts.ISalesAlbum;
import com.galvivan.contracts.ISalesVoice;
import com.galvivan.contracts.ISetWithdrawAccount;
import com.galvivan.contracts.ISetWithdrawPwd;
import com.galvivan.contracts.IUserList;
import com.galvivan.contracts.IVerifyPhone;
import com.galvivan.contracts.IVoiceList;
import com.galvivan.contracts.IWithdraw;
import com.galvivan.contracts.IWithdrawRecord;
import com.galvivan.db.AttentionDao;
import com.galvivan.db.CollectVoiceDao;
import com.galvivan.db.DraftVoiceDao;
import com.galvivan.db.LocalVoiceStore;
import com.galvivan.dao.FriendDao;
import com.galvivan.db.ReleaseVoiceDao;
import com.galvivan.db.SearchHistoryDao;
import com.galvivan.models.AddCollectModel;
import com.galvivan.models.AddVoiceToCollectModel;
import com.galvivan.models.DelCollectModel;
import com.galvivan.models.DelCollectVoiceModel;
import com.galvivan.models.DelVoiceModel;
import com.galvivan.models.EditCollectNameModel;
import com.galvivan.models.Find.HardCoverModel;
import com.galvivan.models.FindFriendModel;
import com.galvivan.models.FriendOperateModel;
import com.galvivan.models.UserFollowModel;
import com.galvivan.models.albums.AddOrDelCommentModel;
import com.galvivan.models.albums.AddOrDelWishModel;
import com.galvivan.models.albums.AlbumCommentModel;
import com.galvivan.models.albums.AlbumOrdersModel;
import com.galvivan.models.albums.MoreAlbumListModel;
import com.galvivan.models.albums.PayAlbumAudioListModel;
import com.galvivan.models.albums.PayAlbumDetailModel;
import com.galvivan.models.albums.RadioAlbumListModel;
import com.galvivan.models.albums.WishListModel;
import com.galvivan.models.my.CollectListModel;
import com.galvivan.models.my.CollectVoiceListModel;
import com.galvivan.models.my.DraftListModel;
import com.galvivan.models.my.FansListModel;
import com.galvivan.models.my.FollowListModel;
import com.galvivan.models.my.FriendListModel;
import com.galvivan.models.my.HotRadioListModel;
import com.galvivan.models.my.PublishedAudioModel;
import com.galvivan.models.my.SyncedAudioModel;
import com.galvivan.models.my.UserHomePageModel;
import com.galvivan.models.revenue.BuyerListModel;
import com.galvivan.models.revenue.MyRevenueModel;
import com.galvivan.models.revenue.RevenueCenterModel;
import com.galvivan.models.revenue.SalesAlbumModel;
import com.galvivan.models.revenue.SalesVoiceModel;
import com.galvivan.models.revenue.SetWithdrawAccountModel;
import com.galvivan.models.revenue.SetWithdrawPwdModel;
import com.galvivan.models.revenue.VerifyPhoneModel;
import com.galvivan.models.revenue.WithdrawModel;
import com.galvivan.models.revenue.WithdrawRecordModel;
import com.galvivan.models.search.SearchAlbumModel;
import com.galvivan.models.search.SearchAudioModel;
import com.galvivan.models.search.SearchHistoryModel;
import com.galvivan.models.search.SearchHotModel;
import com.galvivan.models.search.SearchUsersModel;
import com.galvivan.presenters.interfaces.CollectList;
import com.galvivan.presenters.interfaces.CollectVoiceList;
import com.galvivan.presenters.activity.ItemStateCallbacks;
import com.galvivan.presenters.activity.MapActions;
import com.galvivan.presenters.activity.MapCallbacks;
import com.galvivan.presenters.activity.ProfileCallbacks;
import com.galvivan.presenters.activity.TagCallbacks;
import com.galvivan.presenters.interfaces.FindFriend;
import com.galvivan.presenters.interfaces.HomeAlbumList;
import com.galvivan.presenters.interfaces.SearchMain;
import com.galvivan.presenters.interfaces.UserHomePage;

/**
 * 依赖树，Model层与Presenter层建立联系
 */
public class Injection {
    /**
     * 注入历史Model
     *
     * @param context 上下文
     * @return 历史Model层实例
     */
    public static TagCallbacks.TagSelector injectHistoryModel(Context context) {
        // The SearchHistoryDao is created here from the same context and belongs to this one
        // SearchHistoryModel. The caller sees the result only as a TagCallbacks.TagSelector.
        return new SearchHistoryModel(new SearchHistoryDao(context));
    }

    /**
     * 注入热门Model
     *
     * @param context 上下文
     * @return 热门Model层实例
     */
    public static SearchMain.IHotModel injectHotModel(Context context) {
        // Built from the context alone, with no DAO passed in, unlike the history model above.
        return new SearchHotModel(context);
    }

    /**
     * 注入语音Model
     *
     * @param context 上下文
     * @return 语音Model层实例
     */
    public static MapActions.MapPageLoader injectSearchAudioModel(Context context) {
        // The caller reaches SearchAudioModel only through MapActions.MapPageLoader. Changing the
        // declared type changes what every caller may call.
        return new SearchAudioModel(context);
    }

    /**
     * 注入用户Model
     *
     * @param context 上下文
     * @return 用户Model层实例
     */
    public static ProfileCallbacks.ProfileLoader injectSearchUsersModel(Context context) {
        return new SearchUsersModel(context);
    }

    /**
     * 注入专辑Model
     *
     * @param context 上下文
     * @return 专辑Model层实例
     */
    public static MapCallbacks.MapLoader injectSearchAlbumModel(Context context) {
        // SearchAlbumModel is returned as MapCallbacks.MapLoader, which is a different interface
        // from the MapActions.MapPageLoader used for the audio search model.
        return new SearchAlbumModel(context);
    }

    /**
     * 注入UserHomePage
     *
     * @param context 上下文
     * @return UserHomePage层实例
     */
    public static UserHomePage.IModel injectUserHomePageModel(Context context) {
        // Each caller gets its own instance, so two pages that each call this never share one
        // model object.
        return new UserHomePageModel(context);
    }

    /**
     * 注入好友操作Model
     *
     * @param context 上下文
     * @return 好友操作Model层实例
     */
    public static FriendOperateModel injectFriendOperateModel(Context context) {
        // Returned as the concrete FriendOperateModel with no interface to narrow it, so any of
        // its public members is usable by the caller.
        return new FriendOperateModel(context);
    }

    /**
     * 注入关注操作Model
     *
     * @param context 上下文
     * @return 关注操作Model层实例
     */
    public static UserFollowModel injectUserFollowModel(Context context) {
        return new UserFollowModel(context);
    }

    /**
     * 注入好友列表Model
     *
     * @param context 上下文
     * @return 好友列表Model层实例
     */
    public static LessonContract.Presenter injectFriendListModel(Context context) {
        // FriendListModel takes a FriendDao from the com.galvivan.dao package, while the other
        // DAOs here come from com.galvivan.db. The result is typed as LessonContract.Presenter.
        return new FriendListModel(context, new FriendDao(context));
    }

    /**
     * 注入关注列表Model
     *
     * @param context 上下文
     * @return 关注列表Model层实例
     */
    public static IUserList.Model injectFollowListModel(Context context) {
        // FollowListModel is paired with its own new AttentionDao built from the same context.
        return new FollowListModel(context, new AttentionDao(context));
    }

    /**
     * 注入粉丝列表Model
     *
     * @param context 上下文
     * @return 粉丝列表Model层实例
     */
    public static LessonContract.Presenter injectFansListModel(Context context) {
        // Shares the LessonContract.Presenter return type with the friend list factory, but
        // FansListModel receives only the context and no DAO.
        return new FansListModel(context);
    }

    /**
     * 注入查找获取好友列表Model
     *
     * @param context 上下文
     * @return 查找获取好友列表Model层实例
     */
    public static FindFriend.IModel injectFindFriendModel(Context context) {
        return new FindFriendModel(context);
    }

    /**
     * 注入收藏列表Model
     *
     * @param context 上下文
     * @return 收藏列表Model层实例
     */
    public static CollectList.IModel injectCollectListModel(Context context) {
        // CollectListModel gets no DAO here, unlike CollectVoiceListModel further down, which is
        // given a CollectVoiceDao.
        return new CollectListModel(context);
    }

    /**
     * 注入新建收藏Model
     *
     * @param context 上下文
     * @return 新建收藏Model层实例
     */
    public static AddCollectModel injectAddCollectModel(Context context) {
        // This factory and the delete, rename and add-voice factories below return concrete
        // classes built from the context alone.
        return new AddCollectModel(context);
    }

    /**
     * 注入删除收藏Model
     *
     * @param context 上下文
     * @return 删除收藏Model层实例
     */
    public static DelCollectModel injectDelCollectModel(Context context) {
        return new DelCollectModel(context);
    }

    /**
     * 注入编辑收藏名称Model
     *
     * @param context 上下文
     * @return 编辑收藏名称Model层实例
     */
    public static EditCollectNameModel injectEditCollectNameModel(Context context) {
        return new EditCollectNameModel(context);
    }

    /**
     * 注入收藏语音Model
     *
     * @param context 上下文
     * @return 收藏语音Model层实例
     */
    public static AddVoiceToCollectModel injectAddVoiceToCollectModel(Context context) {
        return new AddVoiceToCollectModel(context);
    }

    /**
     * 注入收藏语音列表Model
     *
     * @param context 上下文
     * @return 收藏语音列表Model层实例
     */
    public static CollectVoiceList.IModel injectCollectVoiceListModel(Context context) {
        // Pairs the model with a new CollectVoiceDao from the same context; the caller sees only
        // CollectVoiceList.IModel.
        return new CollectVoiceListModel(context, new CollectVoiceDao(context));
    }

    /**
     * 注入删除收藏语音Model
     *
     * @param context 上下文
     * @return 删除收藏语音Model层实例
     */
    public static DelCollectVoiceModel injectDelCollectVoiceModel(Context context) {
        return new DelCollectVoiceModel(context);
    }

    /**
     * 注入我的语音列表Model
     *
     * @param context 上下文
     * @return 我的语音列表Model层实例
     */
    public static IVoiceList.Model injectPublishedAudioModel(Context context) {
        // Creates a ReleaseVoiceDao for this model alone. The synced-audio factory below makes a
        // second, separate ReleaseVoiceDao instead of sharing this one.
        return new PublishedAudioModel(context,new ReleaseVoiceDao(context));
    }

    /**
     * 注入删除语音Model
     *
     * @param context 上下文
     * @return 删除语音Model层实例
     */
    public static DelVoiceModel injectDeleteVoiceModel(Context context) {
        return new DelVoiceModel(context);
    }

    /**
     * 注入我的同步列表Model
     *
     * @param context 上下文
     * @return 我的同步列表Model层实例
     */
    public static IVoiceList.Model injectSyncedAudioModel(Context context) {
        // Argument order matters here: the ReleaseVoiceDao comes before the DraftVoiceDao in
        // SyncedAudioModel's constructor. This factory has the same IVoiceList.Model return type
        // as injectPublishedAudioModel, so a caller can hold either model in the same variable.
        return new SyncedAudioModel(context, new ReleaseVoiceDao(context), new DraftVoiceDao(context));
    }

    /**
     * 注入草稿列表Model
     *
     * @param context 上下文
     * @return 草稿列表Model层实例
     */
    public static ItemStateCallbacks.ItemStateLoader injectMyDraftModel(Context context) {
        // DraftListModel is backed by a LocalVoiceStore rather than a DraftVoiceDao, and it is
        // typed as ItemStateCallbacks.ItemStateLoader.
        return new DraftListModel(context, new LocalVoiceStore(context));
    }

    /**
     * 注入首页专辑列表Model
     *
     * @param context 上下文
     * @return 首页专辑列表Model层实例
     */
    public static HomeAlbumList.IModel injectAlbumListModel(Context context) {
        return new RadioAlbumListModel(context);
    }
    /**
     * 注入热门电台列表Model
     *
     * @param context 上下文
     * @return 热门电台列表Model层实例
     */
    public static HotRadioListModel injectHotRadioListModel(Context context) {
        // Unlike the album list factory above, this returns the concrete HotRadioListModel rather
        // than an interface.
        return new HotRadioListModel(context);
    }

    /**
     * 注入专辑内容详情Model
     *
     * @param context 上下文
     * @return 专辑内容详情Model层实例
     */
    public static IPayAlbum.Model injectAlbumModel(Context context){
        return new PayAlbumDetailModel(context);
    }

    /**
     * 加入或减少心愿单
     *
     * @param context 上下文
     * @return 加入或减少心愿单Model层实例
     */
    public static AddOrDelWishModel injectAddOrDelWishModel(Context context){
        return new AddOrDelWishModel(context);
    }
    /**
     * 注入专辑内容列表Model
     *
     * @param context 上下文
     * @return 专辑内容列表Model层实例
     */
    public static IPayAudioList.Model injectAudioListModel(Context context){
        return new PayAlbumAudioListModel(context);
    }

    /**
     * 注入 收益中心Model
     *
     * @param context 上下文
     * @return 收益中心Model层实例
     */
    public static IRevenueCenter.Model injectRevenueCenterModel(Context context){
        // From here to the end of the class, every factory passes only the context and never a
        // DAO.
        return new RevenueCenterModel(context);
    }

    /**
     * 注入心愿单列表Model
     *
     * @param context 上下文
     * @return 心愿单列表Model层实例
     */
    public static ClassContract.Presenter injectWishListModel(Context context){
        // WishListModel is exposed as ClassContract.Presenter, a contract type from the
        // com.galvivan.contract package rather than the I-prefixed contracts used nearby.
        return new WishListModel(context);
    }

    /**
     * 注入专辑评论列表Model
     *
     * @param context 上下文
     * @return 专辑评论列表Model层实例
     */
    public static ChapterContract.Presenter injectAlbumCommentModel(Context context){
        // AlbumCommentModel is typed as ChapterContract.Presenter, while AddOrDelCommentModel
        // below is a separate, concrete class.
        return new AlbumCommentModel(context);
    }

    /**
     * 注入专辑评论Model
     *
     * @param context 上下文
     * @return 专辑评论Model层实例
     */
    public static AddOrDelCommentModel injectAddOrDelCommentModel(Context context){
        return new AddOrDelCommentModel(context);
    }

    /**
     * 注入精装详情Model
     *
     * @param context 上下文
     * @return 精装详情Model层实例
     */
    public static IHardCover.Model injectHardCoverModel(Context context){
        // HardCoverModel is imported from the models.Find package, but callers receive it as
        // IHardCover.Model.
        return new HardCoverModel(context);
    }

    /**
     * 注入 我的收益Model
     *
     * @param context           上下文
     * @return 我的收益Model层实例
     */
    public static IMyRevenue.Model injectMyRevenueModel(Context context){
        // The revenue and withdrawal factories that follow each return their model through the
        // Model interface nested in the matching I-prefixed contract.
        return new MyRevenueModel(context);
    }
    /**
     * 注入 提现记录Model
     *
     * @param context           上下文
     * @return 提现记录Model层实例
     */
    public static IWithdrawRecord.Model injectWithdrawRecordModel(Context context){
        return new WithdrawRecordModel(context);
    }
    /**
     * 验证手机号Model
     *
     * @param context           上下文
     * @return 验证手机号Model层实例
     */
    public static IVerifyPhone.Model injectVerifyPhoneModel(Context context){
        return new VerifyPhoneModel(context);
    }
    /**
     * 设置提现账户model
     */
    public static ISetWithdrawAccount.Model injectSetWithdrawAccountModel(Context context){
        return new SetWithdrawAccountModel(context);
    }
    /**
     * 设置提现密码model
     */
    public static ISetWithdrawPwd.Model injectSetWithdrawPwdModel(Context context){
        return new SetWithdrawPwdModel(context);
    }
    /**
     * 提现model
     */
    public static IWithdraw.Model injectWithdrawModel(Context context){
        return new WithdrawModel(context);
    }
    /**
     * 已卖专辑model
     */
    public static ISalesAlbum.Model injectSalesAlbumModel(Context context){
        return new SalesAlbumModel(context);
    }
    /**
     * 已卖语音model
     */
    public static ISalesVoice.Model injectSalesVoiceModel(Context context){
        return new SalesVoiceModel(context);
    }

    /**
     * 购买者列表model
     */
    public static IBuyerList.Model injectBuyerListModel(Context context){
        return new BuyerListModel(context);
    }

    /**
     * 专辑订单列表model
     */
    public static IAlbumOrders.Model injectAlbumOrdersModel(Context context){
        return new AlbumOrdersModel(context);
    }
    /**
     * 更多专辑列表model
     */
    public static IMoreAlbum.Model injectMoreAlbumModel(Context context){
        return new MoreAlbumListModel(context);
    }

}
