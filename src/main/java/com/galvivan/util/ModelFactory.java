/*
 * Static factory methods that each build a new presenter or model over the given Context and
 * return it, often typed as an interface from the contract or presenters.activity packages.
 * Nothing is cached or shared: each call creates a fresh object, and where a DAO or store is
 * needed, a new one is built from the same Context. The return type in each signature is all a
 * caller sees, so callers given an interface cannot reach the concrete class's other methods,
 * while several methods return the concrete class itself.
 */
package com.galvivan.util;

import android.content.Context;

import com.galvivan.db.FollowDatabase;
import com.galvivan.dao.FriendDao;
import com.galvivan.db.LocalVoiceStore;
import com.galvivan.db.SearchHistoryDao;
import com.galvivan.db.PublishedVoiceDao;
import com.galvivan.db.FavoriteVoiceRecordDao;
import com.galvivan.contract.AlbumContract;
import com.galvivan.contract.AnswerContract;
import com.galvivan.contract.BannerContract;
import com.galvivan.contract.CertificateContract;
import com.galvivan.contract.ChapterContract;
import com.galvivan.contract.ClassContract;
import com.galvivan.contract.CommentContract;
import com.galvivan.contract.CourseListContract;
import com.galvivan.contract.DownloadContract;
import com.galvivan.contract.ExamContract;
import com.galvivan.contract.FavoriteContract;
import com.galvivan.contract.GroupContract;
import com.galvivan.contract.HistoryContract;
import com.galvivan.contract.LessonContract;
import com.galvivan.contract.LocationContract;
import com.galvivan.contract.MapContract;
import com.galvivan.contract.NoteContract;
import com.galvivan.contract.OrderContract;
import com.galvivan.contract.PlanContract;
import com.galvivan.contract.ProfileContract;
import com.galvivan.contract.ProgressContract;
import com.galvivan.contract.QuizContract;
import com.galvivan.contract.RankContract;
import com.galvivan.contract.ReplyContract;
import com.galvivan.contract.ReviewContract;
import com.galvivan.contract.ScoreContract;
import com.galvivan.contract.SubjectContract;
import com.galvivan.contract.TaskContract;
import com.galvivan.contract.TopicContract;
import com.galvivan.contract.WatchContract;
import com.galvivan.models.AddFavoriteVoicesModel;
import com.galvivan.models.AddFavoritesModel;
import com.galvivan.models.DeleteFavoriteVoicesModel;
import com.galvivan.models.DeleteFavoritesModel;
import com.galvivan.models.DeleteVoiceModel;
import com.galvivan.models.EditFavoritesNameModel;
import com.galvivan.models.FollowModel;
import com.galvivan.models.FriendManager;
import com.galvivan.models.albums.AlbumCommentModel;
import com.galvivan.models.albums.AlbumDetailLoader;
import com.galvivan.models.albums.AlbumListPresenter;
import com.galvivan.models.albums.AlbumOrderSync;
import com.galvivan.models.albums.AlbumPaymentModel;
import com.galvivan.models.albums.AlbumSectionModel;
import com.galvivan.models.albums.AlbumVoiceListLoader;
import com.galvivan.models.albums.PayAlbumCommentModel;
import com.galvivan.models.albums.PromoCodeModel;
import com.galvivan.models.albums.VoiceOrderSync;
import com.galvivan.models.albums.WishListModel;
import com.galvivan.models.albums.WishModel;
import com.galvivan.models.content.SectionBannerModel;
import com.galvivan.models.earnings.AlbumSalesListModel;
import com.galvivan.models.earnings.IncomeModel;
import com.galvivan.models.earnings.SalesUserListModel;
import com.galvivan.models.earnings.SmsVerifyModel;
import com.galvivan.models.earnings.UserSalesModel;
import com.galvivan.models.earnings.VoiceSalesListModel;
import com.galvivan.models.earnings.WithdrawAccountModel;
import com.galvivan.models.earnings.WithdrawListFetcher;
import com.galvivan.models.earnings.WithdrawPasswordModel;
import com.galvivan.models.earnings.WithdrawSender;
import com.galvivan.models.group.GroupRecommendLoader;
import com.galvivan.models.group.GroupVoiceNotJoinModel;
import com.galvivan.models.live.LiveCommentManager;
import com.galvivan.models.live.LiveCommentModel;
import com.galvivan.models.live.LiveRecommendModel;
import com.galvivan.models.live.LiveRepositoryImpl;
import com.galvivan.models.live.LiveReserveModel;
import com.galvivan.models.live.LiveRoomModel;
import com.galvivan.models.my.DraftListModel;
import com.galvivan.models.my.FansListModel;
import com.galvivan.models.my.FavoriteVoiceModel;
import com.galvivan.models.my.FavoritesModel;
import com.galvivan.models.my.FollowingListModel;
import com.galvivan.models.my.FriendListModel;
import com.galvivan.models.my.LocalVoicePresenter;
import com.galvivan.models.my.PersonalInfoModel;
import com.galvivan.models.my.RadioStationListModel;
import com.galvivan.models.my.VoiceListPresenter;
import com.galvivan.models.recharge.TopUpModel;
import com.galvivan.models.search.HotSearchModel;
import com.galvivan.models.search.SearchAlbumModel;
import com.galvivan.models.search.SearchAudioModel;
import com.galvivan.models.search.SearchHistoryModel;
import com.galvivan.models.search.SearchUsersModel;
import com.galvivan.presenters.activity.ItemContracts;
import com.galvivan.presenters.activity.ItemStateCallbacks;
import com.galvivan.presenters.activity.MapActions;
import com.galvivan.presenters.activity.MapCallbacks;
import com.galvivan.presenters.activity.ProfileCallbacks;
import com.galvivan.presenters.activity.QueryCallbacks;
import com.galvivan.presenters.activity.RecordCallbacks;
import com.galvivan.presenters.activity.SyncCallbacks;
import com.galvivan.presenters.activity.TagCallbacks;

public class ModelFactory {

  /**
   * Gives a SearchHistoryModel its own SearchHistoryDao and exposes it only as a
   * TagCallbacks.TagSelector.
   */
  public static TagCallbacks.TagSelector createSearchPresenter(Context context) {
    SearchHistoryModel model = new SearchHistoryModel(new SearchHistoryDao(context));
    return model;
  }

  /**
   * Returns a HotSearchModel as a TagCallbacks.TagLoader; it gets only the context, no DAO.
   */
  public static TagCallbacks.TagLoader createSearchResultModel(Context context) {
    HotSearchModel model = new HotSearchModel(context);
    return model;

  }

  /**
   * Builds a SearchAudioModel, seen by callers only as a MapActions.MapPageLoader.
   */
  public static MapActions.MapPageLoader createSearchAudioModel(Context context) {
    SearchAudioModel model = new SearchAudioModel(context);
    return model;
  }

  /**
   * Builds a SearchUsersModel, typed as ProfileCallbacks.ProfileLoader.
   */
  public static ProfileCallbacks.ProfileLoader createSearchUsersModel(Context context) {
    SearchUsersModel model = new SearchUsersModel(context);
    return model;
  }

  /**
   * Builds a SearchAlbumModel, typed as MapCallbacks.MapLoader.
   */
  public static MapCallbacks.MapLoader createSearchAlbumModel(Context context) {
    SearchAlbumModel model = new SearchAlbumModel(context);
    return model;
  }

  /**
   * Returns a PersonalInfoModel behind the ItemContracts.ItemLoader interface.
   */
  public static ItemContracts.ItemLoader createMyPresenter(Context context) {
    PersonalInfoModel model = new PersonalInfoModel(context);
    return model;
  }

  /**
   * Returns the concrete FriendManager, so callers get its whole public API.
   */
  public static FriendManager createHomeModel(Context context) {
    FriendManager model = new FriendManager(context);
    return model;
  }

  /**
   * Returns the concrete FollowModel, built from the context alone.
   */
  public static FollowModel createFeedModel(Context context) {
    FollowModel model = new FollowModel(context);
    return model;
  }

  /**
   * Returns a FriendListModel with a new FriendDao as a LessonContract.Presenter; the next two
   * methods return other classes under this same interface.
   */
  public static LessonContract.Presenter createMyDraftModel(Context context) {
    FriendListModel model = new FriendListModel(context, new FriendDao(context));
    return model;
  }

  /**
   * Builds a FollowingListModel over a new FollowDatabase, also as a LessonContract.Presenter.
   */
  public static LessonContract.Presenter createMyWorksModel(Context context) {
    FollowingListModel model = new FollowingListModel(context, new FollowDatabase(context));
    return model;
  }

  /**
   * A FansListModel, the third LessonContract.Presenter, built with no database object.
   */
  public static LessonContract.Presenter createMyCollectModel(Context context) {
    FansListModel model = new FansListModel(context);
    return model;
  }

  /**
   * Returns a FavoritesModel as a QueryCallbacks.QueryLoader.
   */
  public static QueryCallbacks.QueryLoader createMyInfoModel(Context context) {
    FavoritesModel model = new FavoritesModel(context);
    return model;
  }

  /**
   * Returns the concrete AddFavoritesModel.
   */
  public static AddFavoritesModel createAccountModel(Context context) {
    AddFavoritesModel model = new AddFavoritesModel(context);
    return model;
  }

  /**
   * Returns the concrete DeleteFavoritesModel.
   */
  public static DeleteFavoritesModel createCommentModel(Context context) {
    DeleteFavoritesModel model = new DeleteFavoritesModel(context);
    return model;
  }

  /**
   * Returns the concrete EditFavoritesNameModel.
   */
  public static EditFavoritesNameModel createFollowModel(Context context) {
    EditFavoritesNameModel model = new EditFavoritesNameModel(context);
    return model;
  }

  /**
   * Returns the concrete AddFavoriteVoicesModel.
   */
  public static AddFavoriteVoicesModel createBannerModel(Context context) {
    AddFavoriteVoicesModel model = new AddFavoriteVoicesModel(context);
    return model;
  }

  /**
   * Builds a FavoriteVoiceModel over a new FavoriteVoiceRecordDao, typed as
   * SyncCallbacks.SyncLoader.
   */
  public static SyncCallbacks.SyncLoader createMyFollowModel(Context context) {
    FavoriteVoiceModel model = new FavoriteVoiceModel(context, new FavoriteVoiceRecordDao(context));
    return model;
  }

  /**
   * Returns the concrete DeleteFavoriteVoicesModel.
   */
  public static DeleteFavoriteVoicesModel createLoginModel(Context context) {
    DeleteFavoriteVoicesModel model = new DeleteFavoriteVoicesModel(context);
    return model;
  }

  /**
   * Builds a VoiceListPresenter over a new PublishedVoiceDao as an ExamContract.Presenter;
   * createDraftSaveModel returns another class under the same interface.
   */
  public static ExamContract.Presenter createMyPreviewModel(Context context) {
    VoiceListPresenter model = new VoiceListPresenter(context, new PublishedVoiceDao(context));
    return model;
  }

  /**
   * Returns the concrete DeleteVoiceModel.
   */
  public static DeleteVoiceModel createGroupModel(Context context) {
    DeleteVoiceModel model = new DeleteVoiceModel(context);
    return model;
  }

  /**
   * Gives a LocalVoicePresenter both a new PublishedVoiceDao and a new LocalVoiceStore, so it
   * holds two separate stores built from the same context.
   */
  public static ExamContract.Presenter createDraftSaveModel(Context context) {
    LocalVoicePresenter model = new LocalVoicePresenter(context, new PublishedVoiceDao(context), new LocalVoiceStore(context));
    return model;
  }

  /**
   * Builds a DraftListModel over a new LocalVoiceStore, the same store class that
   * ApiRequestClient.uploadFiles saves failed audio uploads to.
   */
  public static ItemStateCallbacks.ItemStateLoader createDraftListModel(Context context) {
    DraftListModel model = new DraftListModel(context, new LocalVoiceStore(context));
    return model;
  }

  /**
   * Returns a new AlbumListPresenter as a RecordCallbacks.RecordLoader.
   */
  public static RecordCallbacks.RecordLoader createAlbumListModel(Context context) {
    return new AlbumListPresenter(context);
  }

  /**
   * Returns the concrete RadioStationListModel.
   */
  public static RadioStationListModel createAlbumDetailModel(Context context) {
    RadioStationListModel model = new RadioStationListModel(context);
    return model;
  }

  /**
   * Returns an AlbumDetailLoader as an AlbumContract.Presenter.
   */
  public static AlbumContract.Presenter createAlbumInfoModel(Context context) {
    AlbumDetailLoader model = new AlbumDetailLoader(context);
    return model;
  }

  /**
   * Returns the concrete WishModel.
   */
  public static WishModel createAlbumEditModel(Context context) {
    WishModel model = new WishModel(context);
    return model;
  }

  /**
   * Returns an AlbumVoiceListLoader as a ReviewContract.Presenter.
   */
  public static ReviewContract.Presenter createAlbumRecommendModel(Context context) {
    AlbumVoiceListLoader model = new AlbumVoiceListLoader(context);
    return model;
  }

  /**
   * Returns a UserSalesModel as a LocationContract.Presenter.
   */
  public static LocationContract.Presenter createCommunityModel(Context context) {
    UserSalesModel model = new UserSalesModel(context);
    return model;
  }

  /**
   * Returns a WishListModel as a ClassContract.Presenter.
   */
  public static ClassContract.Presenter createAlbumSortModel(Context context) {
    WishListModel model = new WishListModel(context);
    return model;
  }

  /**
   * Returns an AlbumCommentModel as a ChapterContract.Presenter.
   */
  public static ChapterContract.Presenter createAlbumCategoryModel(Context context) {
    AlbumCommentModel model = new AlbumCommentModel(context);
    return model;
  }

  /**
   * Returns the concrete PayAlbumCommentModel.
   */
  public static PayAlbumCommentModel createAlbumTagModel(Context context) {
    PayAlbumCommentModel model = new PayAlbumCommentModel(context);
    return model;
  }

  /**
   * Returns the concrete LiveCommentManager.
   */
  public static LiveCommentManager createFavoriteModel(Context context) {
    LiveCommentManager model = new LiveCommentManager(context);
    return model;
  }

  /**
   * Returns an AlbumOrderSync typed as FavoriteContract.Callback, a Callback rather than a
   * Presenter.
   */
  public static FavoriteContract.Callback createAlbumDownloadModel(Context context) {
    AlbumOrderSync model = new AlbumOrderSync(context);
    return model;
  }

  /**
   * Returns a VoiceOrderSync as a HistoryContract.Presenter.
   */
  public static HistoryContract.Presenter createAlbumSubscribeModel(Context context) {
    VoiceOrderSync model = new VoiceOrderSync(context);
    return model;
  }

  /**
   * Returns a SectionBannerModel as a BannerContract.Presenter.
   */
  public static BannerContract.Presenter createAudioModel(Context context) {
    SectionBannerModel model = new SectionBannerModel(context);
    return model;
  }

  /**
   * Returns an IncomeModel as a MapContract.Presenter.
   */
  public static MapContract.Presenter createCommunityListModel(Context context) {
    IncomeModel model = new IncomeModel(context);
    return model;
  }

  /**
   * Returns a WithdrawListFetcher as a NoteContract.Presenter.
   */
  public static NoteContract.Presenter createCommunityTopicModel(Context context) {
    WithdrawListFetcher model = new WithdrawListFetcher(context);
    return model;
  }

  /**
   * Returns an SmsVerifyModel as a DownloadContract.Presenter.
   */
  public static DownloadContract.Presenter createCommunityMemberModel(Context context) {
    SmsVerifyModel model = new SmsVerifyModel(context);
    return model;
  }

  /**
   * Returns a WithdrawAccountModel as a CommentContract.Presenter.
   */
  public static CommentContract.Presenter createCommunityReplyModel(Context context) {
    WithdrawAccountModel model = new WithdrawAccountModel(context);
    return model;
  }

  /**
   * Returns a WithdrawPasswordModel as a ReplyContract.Presenter.
   */
  public static ReplyContract.Presenter createCommunityPostModel(Context context) {
    WithdrawPasswordModel model = new WithdrawPasswordModel(context);
    return model;
  }

  /**
   * Returns a WithdrawSender as a ScoreContract.Presenter.
   */
  public static ScoreContract.Presenter createCommunityNoticeModel(Context context) {
    WithdrawSender model = new WithdrawSender(context);
    return model;
  }

  /**
   * Returns an AlbumSalesListModel as a ProgressContract.Presenter.
   */
  public static ProgressContract.Presenter createCommunityVoteModel(Context context) {
    AlbumSalesListModel model = new AlbumSalesListModel(context);
    return model;
  }

  /**
   * Returns a VoiceSalesListModel as a RankContract.Presenter.
   */
  public static RankContract.Presenter createCommunityRankModel(Context context) {
    VoiceSalesListModel model = new VoiceSalesListModel(context);
    return model;
  }

  /**
   * Returns a SalesUserListModel as a WatchContract.Presenter.
   */
  public static WatchContract.Presenter createSalesUserListModel(Context context) {
    SalesUserListModel model = new SalesUserListModel(context);
    return model;
  }

  /**
   * Returns an AlbumPaymentModel as a ProfileContract.Presenter.
   */
  public static ProfileContract.Presenter createAlbumRankModel(Context context) {
    AlbumPaymentModel model = new AlbumPaymentModel(context);
    return model;
  }

  /**
   * Returns an AlbumSectionModel as an AnswerContract.Presenter.
   */
  public static AnswerContract.Presenter createAlbumSearchModel(Context context) {

    AlbumSectionModel model = new AlbumSectionModel(context);
    return model;
  }

  /**
   * Returns a GroupRecommendLoader as a PlanContract.Presenter.
   */
  public static PlanContract.Presenter createEventModel(Context context) {
    GroupRecommendLoader model = new GroupRecommendLoader(context);
    return model;
  }

  /**
   * Returns a GroupVoiceNotJoinModel as a CertificateContract.Presenter.
   */
  public static CertificateContract.Presenter createEventListModel(Context context) {
    GroupVoiceNotJoinModel model = new GroupVoiceNotJoinModel(context);
    return model;
  }

  /**
   * Returns a PromoCodeModel as a SubjectContract.Presenter.
   */
  public static SubjectContract.Presenter createAlbumOrderModel(Context context) {
    PromoCodeModel model = new PromoCodeModel(context);
    return model;
  }

  /**
   * Returns a TopUpModel as a TopicContract.Presenter.
   */
  public static TopicContract.Presenter createNoticeModel(Context context) {
    TopUpModel model = new TopUpModel(context);
    return model;
  }

  /**
   * Returns a LiveRepositoryImpl as an OrderContract.Presenter.
   */
  public static OrderContract.Presenter createFeedbackModel(Context context) {
    LiveRepositoryImpl model = new LiveRepositoryImpl(context);
    return model;
  }

  /**
   * Returns a LiveRoomModel as a CourseListContract.Presenter.
   */
  public static CourseListContract.Presenter createFeedbackListModel(Context context) {
    LiveRoomModel model = new LiveRoomModel(context);
    return model;
  }

  /**
   * Returns a LiveReserveModel as a GroupContract.Presenter.
   */
  public static GroupContract.Presenter createFeedbackDetailModel(Context context) {
    LiveReserveModel model = new LiveReserveModel(context);
    return model;
  }

  /**
   * Returns a LiveCommentModel as a QuizContract.Presenter.
   */
  public static QuizContract.Presenter createFeedbackReplyModel(Context context) {
    LiveCommentModel model = new LiveCommentModel(context);
    return model;
  }

  /**
   * Returns a LiveRecommendModel as a TaskContract.Presenter.
   */
  public static TaskContract.Presenter createFeedbackStatModel(Context context) {
    LiveRecommendModel model = new LiveRecommendModel(context);
    return model;
  }

}
