// Part of the backend stand-in (see StandInServer): paid albums, wish list, vouchers, orders, revenue and wallet.
package standin;

import Jjd.messagePush.vo.payservice.req.AlbumDetailReq;
import Jjd.messagePush.vo.payservice.req.AlbumOrderIncReq;
import Jjd.messagePush.vo.payservice.req.AlbumOrderReq;
import Jjd.messagePush.vo.payservice.req.AlbumSalesListReq;
import Jjd.messagePush.vo.payservice.req.ExcPromoCodeReq;
import Jjd.messagePush.vo.payservice.req.PayAlbumByAliPayReq;
import Jjd.messagePush.vo.payservice.req.PayAlbumByVirtualReq;
import Jjd.messagePush.vo.payservice.req.PayAlbumByWeixinReq;
import Jjd.messagePush.vo.payservice.req.PayAlbumCommentAddReq;
import Jjd.messagePush.vo.payservice.req.PayAlbumCommentDeleteReq;
import Jjd.messagePush.vo.payservice.req.PayAlbumCommentListReq;
import Jjd.messagePush.vo.payservice.req.PayAlbumReplyDeleteReq;
import Jjd.messagePush.vo.payservice.req.PayAlbumReplyListReq;
import Jjd.messagePush.vo.payservice.req.PayAlbumReplyReq;
import Jjd.messagePush.vo.payservice.req.PayAlbumVoiceListReq;
import Jjd.messagePush.vo.payservice.req.PayBannerReq;
import Jjd.messagePush.vo.payservice.req.PromoCodeListReq;
import Jjd.messagePush.vo.payservice.req.PromoFirstGetReq;
import Jjd.messagePush.vo.payservice.req.PromoFirstLoginReq;
import Jjd.messagePush.vo.payservice.req.SalesUserListReq;
import Jjd.messagePush.vo.payservice.req.SectionListReq;
import Jjd.messagePush.vo.payservice.req.SectionSummaryReq;
import Jjd.messagePush.vo.payservice.req.TopUpByAliPayReq;
import Jjd.messagePush.vo.payservice.req.TopUpByWeixinReq;
import Jjd.messagePush.vo.payservice.req.UserIncomeReq;
import Jjd.messagePush.vo.payservice.req.UserSalesReq;
import Jjd.messagePush.vo.payservice.req.VoiceOrderIncReq;
import Jjd.messagePush.vo.payservice.req.VoiceOrderReq;
import Jjd.messagePush.vo.payservice.req.VoiceSalesListReq;
import Jjd.messagePush.vo.payservice.req.WishAddReq;
import Jjd.messagePush.vo.payservice.req.WishDeleteReq;
import Jjd.messagePush.vo.payservice.req.WishListReq;
import Jjd.messagePush.vo.payservice.req.WithdrawEditAccountReq;
import Jjd.messagePush.vo.payservice.req.WithdrawEditPswReq;
import Jjd.messagePush.vo.payservice.req.WithdrawListReq;
import Jjd.messagePush.vo.payservice.req.WithdrawReq;
import Jjd.messagePush.vo.payservice.resp.AlbumDetailResp;
import Jjd.messagePush.vo.payservice.resp.AlbumOrderIncResp;
import Jjd.messagePush.vo.payservice.resp.AlbumOrderResp;
import Jjd.messagePush.vo.payservice.resp.AlbumSalesListResp;
import Jjd.messagePush.vo.payservice.resp.ExcPromoCodeResp;
import Jjd.messagePush.vo.payservice.resp.PayAlbumByAliPayResp;
import Jjd.messagePush.vo.payservice.resp.PayAlbumByVirtualResp;
import Jjd.messagePush.vo.payservice.resp.PayAlbumByWeixinResp;
import Jjd.messagePush.vo.payservice.resp.PayAlbumCommentAddResp;
import Jjd.messagePush.vo.payservice.resp.PayAlbumCommentDeleteResp;
import Jjd.messagePush.vo.payservice.resp.PayAlbumCommentListResp;
import Jjd.messagePush.vo.payservice.resp.PayAlbumReplyDeleteResp;
import Jjd.messagePush.vo.payservice.resp.PayAlbumReplyListResp;
import Jjd.messagePush.vo.payservice.resp.PayAlbumReplyResp;
import Jjd.messagePush.vo.payservice.resp.PayAlbumVoiceListResp;
import Jjd.messagePush.vo.payservice.resp.PayBannerResp;
import Jjd.messagePush.vo.payservice.resp.PromoCodeListResp;
import Jjd.messagePush.vo.payservice.resp.PromoFirstGetResp;
import Jjd.messagePush.vo.payservice.resp.PromoFirstLoginResp;
import Jjd.messagePush.vo.payservice.resp.SalesUserListResp;
import Jjd.messagePush.vo.payservice.resp.SectionListResp;
import Jjd.messagePush.vo.payservice.resp.SectionSummaryResp;
import Jjd.messagePush.vo.payservice.resp.TopUpByAliPayResp;
import Jjd.messagePush.vo.payservice.resp.TopUpByWeixinResp;
import Jjd.messagePush.vo.payservice.resp.UserIncomeResp;
import Jjd.messagePush.vo.payservice.resp.UserSalesResp;
import Jjd.messagePush.vo.payservice.resp.VoiceOrderIncResp;
import Jjd.messagePush.vo.payservice.resp.VoiceOrderResp;
import Jjd.messagePush.vo.payservice.resp.VoiceSalesListResp;
import Jjd.messagePush.vo.payservice.resp.WishAddResp;
import Jjd.messagePush.vo.payservice.resp.WishDeleteResp;
import Jjd.messagePush.vo.payservice.resp.WishListResp;
import Jjd.messagePush.vo.payservice.resp.WithdrawEditAccountResp;
import Jjd.messagePush.vo.payservice.resp.WithdrawEditPswResp;
import Jjd.messagePush.vo.payservice.resp.WithdrawListResp;
import Jjd.messagePush.vo.payservice.resp.WithdrawResp;

import com.squareup.wire.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The paid-album requests, answered from Backend.albums (DiscoverJobs.Album with albumType PAID),
 * Backend.voices and Backend.paid. Every purchase and top-up is refused unpaid: 409 when everything
 * asked is already bought, 402 with the reason otherwise (balance too low, or payment not made); only
 * code among the tests makes an order or adds money. Comments answer 301 with a
 * message when refused, as the app reads it; the other requests 200, 403 for a wrong withdraw
 * password, 404 for an unknown album, user or code.
 */
public class PaidJobs extends Jobs {

    static final int PAY_BANNER = 0xf013f001;
    static final int ALBUM_SALES_LIST = 0xf013f036;
    static final int VOICE_SALES_LIST = 0xf013f037;
    static final int SALES_USER_LIST = 0xf013f038;
    static final int SECTION_SUMMARY = 0xf013f002;
    static final int SECTION_LIST = 0xf013f003;
    static final int ALBUM_ORDER_INC = 0xf013f004;
    static final int ALBUM_ORDER = 0xf013f005;
    static final int VOICE_ORDER_INC = 0xf013f006;
    static final int VOICE_ORDER = 0xf013f007;
    static final int WISH_LIST = 0xf013f008;
    static final int WISH_ADD = 0xf013f009;
    static final int WISH_DELETE = 0xf013f010;
    static final int ALBUM_DETAIL = 0xf013f011;
    static final int COMMENT_LIST = 0xf013f018;
    static final int COMMENT_ADD = 0xf013f019;
    static final int COMMENT_DELETE = 0xf013f020;
    static final int COMMENT_REPLY = 0xf013f021;
    static final int REPLY_DELETE = 0xf013f022;
    static final int ALBUM_VOICE_LIST = 0xf013f023;
    static final int PAY_BY_ALIPAY = 0xf013f025;
    static final int REPLY_LIST = 0xf013f026;
    static final int PAY_BY_WEIXIN = 0xf013f027;
    static final int USER_SALES = 0xf013f029;
    static final int USER_INCOME = 0xf013f030;
    static final int WITHDRAW_LIST = 0xf013f031;
    static final int PAY_BY_VIRTUAL = 0xf013f032;
    static final int WITHDRAW_ACCOUNT_EDIT = 0xf013f033;
    static final int WITHDRAW_PASSWORD_EDIT = 0xf013f034;
    static final int WITHDRAW = 0xf013f035;
    static final int TOP_UP_BY_ALIPAY = 0xf013f040;
    static final int TOP_UP_BY_WEIXIN = 0xf013f042;
    static final int EXC_PROMO_CODE = 0xf013f044;
    static final int PROMO_CODE_LIST = 0xf013f074;
    static final int PROMO_FIRST_LOGIN = 0xf013f075;
    static final int PROMO_FIRST_GET = 0xf013f076;

    static final long OK = 200;
    static final long REFUSED = 301;
    static final long UNPAID = 402;
    static final long WRONG_PASSWORD = 403;
    static final long NOT_FOUND = 404;
    static final long TAKEN = 409;
    static final String BOUGHT = "已购买";
    static final String LOW_BALANCE = "余额不足";
    static final String NOT_MADE = "支付未完成";

    /** A section of the paid page with its albums. */
    public static class Section {
        public long secType;
        public String secName;
        public boolean isSpecial;
        public boolean isFine;
        public final List<Long> albumIds = new ArrayList<Long>();
    }

    /** A voucher: in the store with userId 0 until a user exchanges its code. */
    public static class Promo {
        public long promoId;
        public String promoCode;
        public long promoType;
        public double promoPrice;
        public double limitPrice;
        /** Seconds. */
        public long beginTime;
        public long endTime;
        /** 0 usable; the list asks by it. */
        public long status;
        /** 0: any album. */
        public long albumId;
        public long userId;
    }

    /** One bought album (voiceId 0) or voice. */
    static class Order {
        final long userId;
        final long albumId;
        final long voiceId;
        final double price;
        /** Seconds. */
        final long time;

        Order(long userId, long albumId, long voiceId, double price, long time) {
            this.userId = userId;
            this.albumId = albumId;
            this.voiceId = voiceId;
            this.price = price;
            this.time = time;
        }
    }

    static class Wish {
        final long relType;
        final long relId;

        Wish(long relType, long relId) {
            this.relType = relType;
            this.relId = relId;
        }
    }

    /** A comment on a paid album with its replies (oldest first). */
    static class Comment {
        final long commentId;
        final long albumId;
        final long userId;
        final String comment;
        final long star;
        final long commentTime;
        final List<Reply> replies = new ArrayList<Reply>();

        Comment(long commentId, long albumId, long userId, String comment, long star, long commentTime) {
            this.commentId = commentId;
            this.albumId = albumId;
            this.userId = userId;
            this.comment = comment;
            this.star = star;
            this.commentTime = commentTime;
        }
    }

    static class Reply {
        final long replyId;
        final long fromUserId;
        final long toUserId;
        final long lastReplyId;
        final String content;
        final long replyTime;

        Reply(long replyId, long fromUserId, long toUserId, long lastReplyId, String content, long replyTime) {
            this.replyId = replyId;
            this.fromUserId = fromUserId;
            this.toUserId = toUserId;
            this.lastReplyId = lastReplyId;
            this.content = content;
            this.replyTime = replyTime;
        }
    }

    /** A withdraw application; it stays pending (applyStatus 0), as nothing is paid out. */
    static class Withdrawal {
        final String account;
        final double amount;
        final long applyTime;

        Withdrawal(String account, double amount, long applyTime) {
            this.account = account;
            this.amount = amount;
            this.applyTime = applyTime;
        }
    }

    /** What this area keeps (Backend.paid). */
    public static class Store {
        public final List<DiscoverJobs.Banner> banners = new ArrayList<DiscoverJobs.Banner>();
        public final List<Section> sections = new ArrayList<Section>();
        public final List<Promo> promos = new ArrayList<Promo>();
        /** The voucher each new user may take once (null: none). */
        public Promo firstPromo;
        final List<Order> orders = new ArrayList<Order>();
        final Map<Long, List<Wish>> wishes = new HashMap<Long, List<Wish>>();
        final List<Comment> comments = new ArrayList<Comment>();
        final Map<Long, String> withdrawAccounts = new HashMap<Long, String>();
        final Map<Long, String> withdrawPasswords = new HashMap<Long, String>();
        final Map<Long, List<Withdrawal>> withdrawals = new HashMap<Long, List<Withdrawal>>();
        /** When each user last asked for the sales summary. */
        final Map<Long, Long> salesAsked = new HashMap<Long, Long>();
        long lastCommentId;
        long lastReplyId;

        boolean boughtAlbum(long userId, long albumId) {
            for (Order order : orders) {
                if (order.userId == userId && order.voiceId == 0 && order.albumId == albumId) {
                    return true;
                }
            }
            return false;
        }

        boolean boughtVoice(long userId, long albumId, long voiceId) {
            for (Order order : orders) {
                if (order.userId == userId && (order.voiceId == voiceId || (order.voiceId == 0 && order.albumId == albumId))) {
                    return true;
                }
            }
            return false;
        }
    }


    PaidJobs(final Backend backend) {
        super(backend);
        // 200 for a known seller; the voice sales answer carries its state only.
        for (final int type : new int[] {ALBUM_SALES_LIST, VOICE_SALES_LIST, SALES_USER_LIST}) {
            backend.on(type, new Backend.Handler() {
                @Override
                public Message handle(Connection connection, byte[] body) throws IOException {
                    return sales(type, body);
                }
            });
        }
        backend.on(PAY_BANNER, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return payBanners(backend.parse(body, PayBannerReq.class));
            }
        });
        backend.on(SECTION_SUMMARY, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return sectionSummary(backend.parse(body, SectionSummaryReq.class));
            }
        });
        backend.on(SECTION_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return sectionList(backend.parse(body, SectionListReq.class));
            }
        });
        backend.on(ALBUM_ORDER_INC, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return albumOrderInc(backend.parse(body, AlbumOrderIncReq.class));
            }
        });
        backend.on(ALBUM_ORDER, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return albumOrders(backend.parse(body, AlbumOrderReq.class));
            }
        });
        backend.on(VOICE_ORDER_INC, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return voiceOrderInc(backend.parse(body, VoiceOrderIncReq.class));
            }
        });
        backend.on(VOICE_ORDER, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return voiceOrders(backend.parse(body, VoiceOrderReq.class));
            }
        });
        backend.on(WISH_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return wishList(backend.parse(body, WishListReq.class));
            }
        });
        backend.on(WISH_ADD, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                WishAddReq req = backend.parse(body, WishAddReq.class);
                if (!backend.users.containsKey(req.userId) || req.relId == null || !backend.albums.containsKey(req.relId)) {
                    return new WishAddResp.Builder().state(NOT_FOUND).msg("专辑不存在").build();
                }
                removeWish(req.userId, req.relId);
                wishesOf(req.userId).add(0, new Wish(req.relType != null ? req.relType : 0, req.relId));
                return new WishAddResp.Builder().state(OK).msg("").build();
            }
        });
        backend.on(WISH_DELETE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                WishDeleteReq req = backend.parse(body, WishDeleteReq.class);
                removeWish(req.userId, req.relId);
                return new WishDeleteResp.Builder().state(OK).msg("").build();
            }
        });
        backend.on(ALBUM_DETAIL, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return albumDetail(backend.parse(body, AlbumDetailReq.class));
            }
        });
        backend.on(COMMENT_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return commentList(backend.parse(body, PayAlbumCommentListReq.class));
            }
        });
        backend.on(COMMENT_ADD, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return addComment(backend.parse(body, PayAlbumCommentAddReq.class));
            }
        });
        backend.on(COMMENT_DELETE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return deleteComment(backend.parse(body, PayAlbumCommentDeleteReq.class));
            }
        });
        backend.on(COMMENT_REPLY, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return reply(backend.parse(body, PayAlbumReplyReq.class));
            }
        });
        backend.on(REPLY_DELETE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return deleteReply(backend.parse(body, PayAlbumReplyDeleteReq.class));
            }
        });
        backend.on(REPLY_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return replyList(backend.parse(body, PayAlbumReplyListReq.class));
            }
        });
        backend.on(ALBUM_VOICE_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return albumVoiceList(backend.parse(body, PayAlbumVoiceListReq.class));
            }
        });
        backend.on(PAY_BY_WEIXIN, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                PayAlbumByWeixinReq req = backend.parse(body, PayAlbumByWeixinReq.class);
                String refusal = refusal(req.userId, req.albumIdList, req.voiceIdList, req.promoIdList, false);
                return new PayAlbumByWeixinResp.Builder().state(refusal.equals(BOUGHT) ? TAKEN : UNPAID).msg(refusal).build();
            }
        });
        backend.on(PAY_BY_ALIPAY, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                PayAlbumByAliPayReq req = backend.parse(body, PayAlbumByAliPayReq.class);
                String refusal = refusal(req.userId, req.albumIdList, req.voiceIdList, req.promoIdList, false);
                return new PayAlbumByAliPayResp.Builder().state(refusal.equals(BOUGHT) ? TAKEN : UNPAID).msg(refusal).build();
            }
        });
        backend.on(PAY_BY_VIRTUAL, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                PayAlbumByVirtualReq req = backend.parse(body, PayAlbumByVirtualReq.class);
                String refusal = refusal(req.userId, req.albumIdList, req.voiceIdList, req.promoIdList, true);
                return new PayAlbumByVirtualResp.Builder().state(refusal.equals(BOUGHT) ? TAKEN : UNPAID).msg(refusal).build();
            }
        });
        backend.on(TOP_UP_BY_WEIXIN, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                backend.parse(body, TopUpByWeixinReq.class);
                return new TopUpByWeixinResp.Builder().state(UNPAID).msg("充值未完成").build();
            }
        });
        backend.on(TOP_UP_BY_ALIPAY, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                backend.parse(body, TopUpByAliPayReq.class);
                return new TopUpByAliPayResp.Builder().state(UNPAID).msg("充值未完成").build();
            }
        });
        backend.on(USER_SALES, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return userSales(backend.parse(body, UserSalesReq.class));
            }
        });
        backend.on(USER_INCOME, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return userIncome(backend.parse(body, UserIncomeReq.class));
            }
        });
        backend.on(WITHDRAW_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return withdrawList(backend.parse(body, WithdrawListReq.class));
            }
        });
        backend.on(WITHDRAW_ACCOUNT_EDIT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                WithdrawEditAccountReq req = backend.parse(body, WithdrawEditAccountReq.class);
                if (!backend.users.containsKey(req.userId)) {
                    return new WithdrawEditAccountResp.Builder().state(NOT_FOUND).build();
                }
                backend.paid.withdrawAccounts.put(req.userId, req.account);
                return new WithdrawEditAccountResp.Builder().state(OK).build();
            }
        });
        backend.on(WITHDRAW_PASSWORD_EDIT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return editWithdrawPassword(backend.parse(body, WithdrawEditPswReq.class));
            }
        });
        backend.on(WITHDRAW, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return withdraw(backend.parse(body, WithdrawReq.class));
            }
        });
        backend.on(EXC_PROMO_CODE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return exchangePromo(backend.parse(body, ExcPromoCodeReq.class));
            }
        });
        backend.on(PROMO_CODE_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return promoList(backend.parse(body, PromoCodeListReq.class));
            }
        });
        backend.on(PROMO_FIRST_LOGIN, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                PromoFirstLoginReq req = backend.parse(body, PromoFirstLoginReq.class);
                Promo first = backend.paid.firstPromo;
                if (first == null || tookFirstPromo(req.userId)) {
                    return new PromoFirstLoginResp.Builder().state(NOT_FOUND).build();
                }
                return new PromoFirstLoginResp.Builder().state(OK)
                        .result(new PromoFirstLoginResp.Result.Builder().endTime(first.endTime).build()).build();
            }
        });
        backend.on(PROMO_FIRST_GET, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return takeFirstPromo(backend.parse(body, PromoFirstGetReq.class));
            }
        });
    }

    private Message payBanners(PayBannerReq req) {
        List<PayBannerResp.Result.ObjBanner> objBanners = new ArrayList<PayBannerResp.Result.ObjBanner>();
        for (DiscoverJobs.Banner banner : backend.paid.banners) {
            objBanners.add(new PayBannerResp.Result.ObjBanner.Builder()
                    .bannerId(banner.bannerId)
                    .bannerType(banner.bannerType)
                    .bannerPic(banner.bannerPic)
                    .bannerUrl(banner.bannerUrl)
                    .relId(banner.relId)
                    .isOrder(req.userId != null && backend.paid.boughtAlbum(req.userId, banner.relId))
                    .build());
        }
        return new PayBannerResp.Builder().state(OK)
                .result(new PayBannerResp.Result.Builder().objBanner(objBanners).build()).build();
    }

    /** Every section with its albums (secRelType 0: album). */
    private Message sectionSummary(SectionSummaryReq req) {
        List<SectionSummaryResp.Result.ObjSec> objSecs = new ArrayList<SectionSummaryResp.Result.ObjSec>();
        for (Section section : backend.paid.sections) {
            List<SectionSummaryResp.Result.ObjSec.ObjSecRel> rels = new ArrayList<SectionSummaryResp.Result.ObjSec.ObjSecRel>();
            for (DiscoverJobs.Album album : albums(section.albumIds)) {
                rels.add(new SectionSummaryResp.Result.ObjSec.ObjSecRel.Builder()
                        .secRelId(album.albumId)
                        .secRelType(0L)
                        .secRelName(album.albumName)
                        .secRelPic(album.albumCover)
                        .secRelPrice(album.price)
                        .secRelSpecial(album.specialPrice)
                        .userId(album.userId)
                        .isOrder(bought(req.userId, album))
                        .build());
            }
            objSecs.add(new SectionSummaryResp.Result.ObjSec.Builder()
                    .secType(section.secType)
                    .secName(section.secName)
                    .isSpecial(section.isSpecial)
                    .objSecRel(rels)
                    .build());
        }
        return new SectionSummaryResp.Builder().state(OK)
                .result(new SectionSummaryResp.Result.Builder().objSec(objSecs).build()).build();
    }

    private Message sectionList(SectionListReq req) {
        Section section = null;
        for (Section each : backend.paid.sections) {
            if (req.secType != null && each.secType == req.secType) {
                section = each;
            }
        }
        List<DiscoverJobs.Album> albums = section != null ? albums(section.albumIds) : new ArrayList<DiscoverJobs.Album>();
        List<SectionListResp.Result.ObjSecRel> rels = new ArrayList<SectionListResp.Result.ObjSecRel>();
        for (DiscoverJobs.Album album : page(albums, req.page, req.pageSize)) {
            rels.add(new SectionListResp.Result.ObjSecRel.Builder()
                    .secRelId(album.albumId)
                    .secRelName(album.albumName)
                    .secRelDesc(album.albumDesc)
                    .secRelPic(album.albumCover)
                    .secRelPrice(album.price)
                    .secRelSpecial(album.specialPrice)
                    .secRelVoiceCount((long) voices(album.voiceIds).size())
                    .userId(album.userId)
                    .isOrder(bought(req.userId, album))
                    .build());
        }
        SectionListResp.Result result = new SectionListResp.Result.Builder()
                .isSpecial(section != null && section.isSpecial)
                .isFine(section != null && section.isFine)
                .lastReqTime(now())
                .totalCount((long) albums.size())
                .objSecRel(rels)
                .build();
        return new SectionListResp.Builder().state(OK).result(result).build();
    }

    /** Albums bought since lastReqTime, and the count of new voices of every bought album. */
    private Message albumOrderInc(AlbumOrderIncReq req) {
        long since = req.lastReqTime != null ? req.lastReqTime : 0;
        List<Long> albumIds = new ArrayList<Long>();
        List<AlbumOrderIncResp.Result.ObjAlbumUpd> updates = new ArrayList<AlbumOrderIncResp.Result.ObjAlbumUpd>();
        for (Order order : backend.paid.orders) {
            if (req.userId != null && order.userId == req.userId && order.voiceId == 0 && !albumIds.contains(order.albumId)) {
                DiscoverJobs.Album album = backend.albums.get(order.albumId);
                if (order.time >= since) {
                    albumIds.add(order.albumId);
                } else if (album != null) {
                    long updCount = 0;
                    for (Voice voice : voices(album.voiceIds)) {
                        if (voice.releaseTime >= since) {
                            updCount++;
                        }
                    }
                    if (updCount > 0) {
                        updates.add(new AlbumOrderIncResp.Result.ObjAlbumUpd.Builder()
                                .albumId(order.albumId).updCount(updCount).build());
                    }
                }
            }
        }
        AlbumOrderIncResp.Result result = new AlbumOrderIncResp.Result.Builder()
                .lastReqTime(now())
                .albumIdArray(albumIds)
                .objAlbumUpd(updates)
                .build();
        return new AlbumOrderIncResp.Builder().state(OK).result(result).build();
    }

    /** The asked albums that the user bought. */
    private Message albumOrders(AlbumOrderReq req) {
        List<AlbumOrderResp.Result.ObjAlbum> objAlbums = new ArrayList<AlbumOrderResp.Result.ObjAlbum>();
        for (DiscoverJobs.Album album : albums(req.albumIdArray)) {
            if (req.userId != null && backend.paid.boughtAlbum(req.userId, album.albumId)) {
                objAlbums.add(new AlbumOrderResp.Result.ObjAlbum.Builder()
                        .albumId(album.albumId)
                        .albumName(album.albumName)
                        .albumDesc(album.albumDesc)
                        .albumPic(album.albumCover)
                        .voiceCount((long) voices(album.voiceIds).size())
                        .finishedStatus(album.finishedStatus)
                        .isOff(album.isOff)
                        .createTime(album.createTime)
                        .build());
            }
        }
        return new AlbumOrderResp.Builder().state(OK)
                .result(new AlbumOrderResp.Result.Builder().objAlbum(objAlbums).build()).build();
    }

    /** Voices bought alone since lastReqTime. */
    private Message voiceOrderInc(VoiceOrderIncReq req) {
        long since = req.lastReqTime != null ? req.lastReqTime : 0;
        List<Long> voiceIds = new ArrayList<Long>();
        for (Order order : backend.paid.orders) {
            if (req.userId != null && order.userId == req.userId && order.voiceId != 0 && order.time >= since
                    && !voiceIds.contains(order.voiceId)) {
                voiceIds.add(order.voiceId);
            }
        }
        VoiceOrderIncResp.Result result = new VoiceOrderIncResp.Result.Builder()
                .lastReqTime(now())
                .voiceIdArray(voiceIds)
                .build();
        return new VoiceOrderIncResp.Builder().state(OK).result(result).build();
    }

    /** The asked voices that the user bought alone. */
    private Message voiceOrders(VoiceOrderReq req) {
        List<VoiceOrderResp.Result.ObjVoice> objVoices = new ArrayList<VoiceOrderResp.Result.ObjVoice>();
        for (Voice voice : voices(req.voiceIdArray)) {
            for (Order order : backend.paid.orders) {
                if (req.userId != null && order.userId == req.userId && order.voiceId == voice.voiceId) {
                    DiscoverJobs.Album album = albumOf(backend, voice.voiceId);
                    objVoices.add(new VoiceOrderResp.Result.ObjVoice.Builder()
                            .voiceId(voice.voiceId)
                            .voiceName(voice.voiceName)
                            .voicePath(path(req.userId, voice))
                            .voiceLength(voice.voiceLength)
                            .playCount(voice.playCount)
                            .albumPic(album != null ? album.albumCover : null)
                            .createTime(order.time)
                            .build());
                    break;
                }
            }
        }
        VoiceOrderResp.Result result = new VoiceOrderResp.Result.Builder()
                .thisReqTime(now())
                .objVoice(objVoices)
                .build();
        return new VoiceOrderResp.Builder().state(OK).result(result).build();
    }

    /** The user's wished albums, latest wish first. */
    private Message wishList(WishListReq req) {
        List<DiscoverJobs.Album> albums = new ArrayList<DiscoverJobs.Album>();
        for (Wish wish : wishesOf(req.userId)) {
            DiscoverJobs.Album album = backend.albums.get(wish.relId);
            if (album != null) {
                albums.add(album);
            }
        }
        List<WishListResp.Result.ObjRel> rels = new ArrayList<WishListResp.Result.ObjRel>();
        for (DiscoverJobs.Album album : page(albums, req.page, req.pageSize)) {
            long voiceCount = voices(album.voiceIds).size();
            rels.add(new WishListResp.Result.ObjRel.Builder()
                    .relId(album.albumId)
                    .relName(album.albumName)
                    .relDesc(album.albumDesc)
                    .relPic(album.albumCover)
                    .relPrice(album.price)
                    .relSpecial(album.specialPrice)
                    .relVoiceCount(voiceCount)
                    .isSpecial(album.isSpecial)
                    .isFine(album.isFine)
                    .finishedStatus(album.finishedStatus)
                    .isOff(album.isOff)
                    .updCount(0L)
                    .onsalesCount(onsalesCount(album))
                    .expectedCount(album.expectedCount)
                    .intro(album.intro)
                    .build());
        }
        WishListResp.Result result = new WishListResp.Result.Builder()
                .lastReqTime(now())
                .totalCount((long) albums.size())
                .objRel(rels)
                .build();
        return new WishListResp.Builder().state(OK).result(result).build();
    }

    private Message albumDetail(AlbumDetailReq req) {
        DiscoverJobs.Album album = req.albumId != null ? backend.albums.get(req.albumId) : null;
        if (album == null) {
            return new AlbumDetailResp.Builder().state(NOT_FOUND).build();
        }
        User owner = backend.users.get(album.userId);
        List<AlbumDetailResp.Result.ObjFreeVoice> freeVoices = new ArrayList<AlbumDetailResp.Result.ObjFreeVoice>();
        for (Voice voice : voices(album.freeVoiceIds)) {
            freeVoices.add(new AlbumDetailResp.Result.ObjFreeVoice.Builder()
                    .voiceId(voice.voiceId)
                    .voiceName(voice.voiceName)
                    .voicePath(path(req.userId, voice))
                    .voiceLength(voice.voiceLength)
                    .build());
        }
        List<AlbumDetailResp.Result.ObjHotComment> hotComments = new ArrayList<AlbumDetailResp.Result.ObjHotComment>();
        long stars = 0;
        List<Comment> comments = commentsOf(album.albumId);
        for (Comment comment : comments) {
            User user = backend.users.get(comment.userId);
            stars += comment.star;
            hotComments.add(new AlbumDetailResp.Result.ObjHotComment.Builder()
                    .commentId(comment.commentId)
                    .userId(comment.userId)
                    .nickname(user != null ? user.nickname : null)
                    .comment(comment.comment)
                    .commentTime(comment.commentTime)
                    .build());
        }
        boolean wished = false;
        for (Wish wish : wishesOf(req.userId)) {
            wished |= wish.relId == album.albumId;
        }
        AlbumDetailResp.Result result = new AlbumDetailResp.Result.Builder()
                .albumId(album.albumId)
                .albumName(album.albumName)
                .albumDesc(album.albumDesc)
                .albumPic(album.albumCover)
                .albumTag(album.tags)
                .albumPrice(album.price)
                .albumSpecial(album.specialPrice)
                .userId(album.userId)
                .nickname(owner != null ? owner.nickname : null)
                .avatar(owner != null ? owner.avatar : null)
                .level(owner != null ? owner.level : 0L)
                .isSpecial(album.isSpecial)
                .isFine(album.isFine)
                .finishedStatus(album.finishedStatus)
                .isOrder(bought(req.userId, album))
                .star(comments.isEmpty() ? 0L : stars / comments.size())
                .isOff(album.isOff)
                .isWish(wished)
                .payNotes(album.payNotes)
                .onsalesCount(onsalesCount(album))
                .expectedCount(album.expectedCount)
                .intro(album.intro)
                .hasStory(album.hasStory)
                .objTeam(new ArrayList<AlbumDetailResp.Result.ObjTeam>())
                .objFreeVoice(freeVoices)
                .objHotComment(hotComments)
                .build();
        return new AlbumDetailResp.Builder().state(OK).result(result).build();
    }

    /** The album's comments, newest first, each with all its replies. */
    private Message commentList(PayAlbumCommentListReq req) {
        DiscoverJobs.Album album = req.albumId != null ? backend.albums.get(req.albumId) : null;
        if (album == null) {
            return new PayAlbumCommentListResp.Builder().state(NOT_FOUND).build();
        }
        List<Comment> comments = commentsOf(album.albumId);
        List<PayAlbumCommentListResp.ObjComment> objComments = new ArrayList<PayAlbumCommentListResp.ObjComment>();
        for (Comment comment : page(comments, req.page, req.pageSize)) {
            User user = backend.users.get(comment.userId);
            List<PayAlbumCommentListResp.ObjReply> objReplies = new ArrayList<PayAlbumCommentListResp.ObjReply>();
            for (Reply reply : comment.replies) {
                User from = backend.users.get(reply.fromUserId);
                User to = backend.users.get(reply.toUserId);
                objReplies.add(new PayAlbumCommentListResp.ObjReply.Builder()
                        .replyId(reply.replyId)
                        .fromUserId(reply.fromUserId)
                        .fromNickname(from != null ? from.nickname : null)
                        .fromAvatar(from != null ? from.avatar : null)
                        .fromLevel(from != null ? from.level : 0L)
                        .toUserId(reply.toUserId)
                        .toNickname(to != null ? to.nickname : null)
                        .toAvatar(to != null ? to.avatar : null)
                        .toLevel(to != null ? to.level : 0L)
                        .replyContent(reply.content)
                        .replyTime(reply.replyTime)
                        .lastReplyId(reply.lastReplyId)
                        .build());
            }
            objComments.add(new PayAlbumCommentListResp.ObjComment.Builder()
                    .commentId(comment.commentId)
                    .userId(comment.userId)
                    .nickname(user != null ? user.nickname : null)
                    .avatar(user != null ? user.avatar : null)
                    .level(user != null ? user.level : 0L)
                    .comment(comment.comment)
                    .commentTime(comment.commentTime)
                    .objCommentReply(new PayAlbumCommentListResp.ObjCommentReply.Builder()
                            .totalCount((long) comment.replies.size())
                            .objReply(objReplies)
                            .build())
                    .build());
        }
        PayAlbumCommentListResp.Result result = new PayAlbumCommentListResp.Result.Builder()
                .userId(album.userId)
                .albumName(album.albumName)
                .albumPic(album.albumCover)
                .lastReqTime(now())
                .totalCount((long) comments.size())
                .objComment(objComments)
                .build();
        return new PayAlbumCommentListResp.Builder().state(OK).result(result).build();
    }

    private Message addComment(PayAlbumCommentAddReq req) {
        if (!backend.users.containsKey(req.userId) || req.albumId == null || !backend.albums.containsKey(req.albumId)) {
            return new PayAlbumCommentAddResp.Builder().state(REFUSED).msg("专辑不存在").build();
        }
        if (req.comment == null || req.comment.trim().length() == 0) {
            return new PayAlbumCommentAddResp.Builder().state(REFUSED).msg("评论内容不能为空").build();
        }
        backend.paid.comments.add(0, new Comment(++backend.paid.lastCommentId, req.albumId, req.userId, req.comment,
                req.star != null ? req.star : 0, now()));
        return new PayAlbumCommentAddResp.Builder().state(OK).msg("").build();
    }

    /** The author or the album's owner removes a comment. */
    private Message deleteComment(PayAlbumCommentDeleteReq req) {
        Comment comment = comment(req.commentId);
        DiscoverJobs.Album album = comment != null ? backend.albums.get(comment.albumId) : null;
        if (comment == null || req.userId == null
                || (comment.userId != req.userId && (album == null || album.userId != req.userId))) {
            return new PayAlbumCommentDeleteResp.Builder().state(REFUSED).msg("不能删除该评论").build();
        }
        backend.paid.comments.remove(comment);
        return new PayAlbumCommentDeleteResp.Builder().state(OK).msg("").build();
    }

    private Message reply(PayAlbumReplyReq req) {
        Comment comment = comment(req.commentId);
        User to = backend.users.get(req.toUserId);
        if (comment == null || !backend.users.containsKey(req.fromUserId) || to == null
                || req.content == null || req.content.trim().length() == 0) {
            return new PayAlbumReplyResp.Builder().state(REFUSED).msg("回复失败").build();
        }
        Reply reply = new Reply(++backend.paid.lastReplyId, req.fromUserId, req.toUserId,
                req.lastReplyId != null ? req.lastReplyId : 0, req.content, now());
        comment.replies.add(reply);
        PayAlbumReplyResp.Result result = new PayAlbumReplyResp.Result.Builder()
                .replyId(reply.replyId)
                .lastReplyId(reply.lastReplyId)
                .toNickname(to.nickname)
                .build();
        return new PayAlbumReplyResp.Builder().state(OK).msg("").result(result).build();
    }

    /** Only its author removes a reply. */
    private Message deleteReply(PayAlbumReplyDeleteReq req) {
        Comment comment = comment(req.commentId);
        if (comment != null && req.userId != null) {
            for (Reply reply : comment.replies) {
                if (req.replyId != null && reply.replyId == req.replyId && reply.fromUserId == req.userId) {
                    comment.replies.remove(reply);
                    return new PayAlbumReplyDeleteResp.Builder().state(OK).msg("").build();
                }
            }
        }
        return new PayAlbumReplyDeleteResp.Builder().state(REFUSED).msg("不能删除该回复").build();
    }

    private Message replyList(PayAlbumReplyListReq req) {
        Comment comment = comment(req.commentId);
        if (comment == null) {
            return new PayAlbumReplyListResp.Builder().state(NOT_FOUND).build();
        }
        List<PayAlbumReplyListResp.ObjReply> objReplies = new ArrayList<PayAlbumReplyListResp.ObjReply>();
        for (Reply reply : page(comment.replies, req.page, req.pageSize)) {
            User from = backend.users.get(reply.fromUserId);
            User to = backend.users.get(reply.toUserId);
            objReplies.add(new PayAlbumReplyListResp.ObjReply.Builder()
                    .replyId(reply.replyId)
                    .fromUserId(reply.fromUserId)
                    .fromNickname(from != null ? from.nickname : null)
                    .fromAvatar(from != null ? from.avatar : null)
                    .fromLevel(from != null ? from.level : 0L)
                    .toUserId(reply.toUserId)
                    .toNickname(to != null ? to.nickname : null)
                    .toAvatar(to != null ? to.avatar : null)
                    .toLevel(to != null ? to.level : 0L)
                    .content(reply.content)
                    .replyTime(reply.replyTime)
                    .lastReplyId(reply.lastReplyId)
                    .build());
        }
        PayAlbumReplyListResp.Result result = new PayAlbumReplyListResp.Result.Builder()
                .lastReqTime(now())
                .totalCount((long) comment.replies.size())
                .objReply(objReplies)
                .build();
        return new PayAlbumReplyListResp.Builder().state(OK).result(result).build();
    }

    /**
     * The album's voices in the order they were added (orderBy 0) or the reverse, each marked free
     * or bought; a locked voice comes without its path.
     */
    private Message albumVoiceList(PayAlbumVoiceListReq req) {
        DiscoverJobs.Album album = req.albumId != null ? backend.albums.get(req.albumId) : null;
        if (album == null) {
            return new PayAlbumVoiceListResp.Builder().state(NOT_FOUND).build();
        }
        List<Voice> voices = voices(album.voiceIds);
        if (req.orderBy != null && req.orderBy != 0) {
            Collections.reverse(voices);
        }
        List<PayAlbumVoiceListResp.Result.ObjVoice> objVoices = new ArrayList<PayAlbumVoiceListResp.Result.ObjVoice>();
        for (Voice voice : page(voices, req.page, req.pageSize)) {
            objVoices.add(new PayAlbumVoiceListResp.Result.ObjVoice.Builder()
                    .voiceId(voice.voiceId)
                    .voiceName(voice.voiceName)
                    .voicePath(path(req.userId, voice))
                    .voicePic(voice.voicePic)
                    .voiceLength(voice.voiceLength)
                    .voiceSize(backend.size(voice.voicePath))
                    .releaseTime(voice.releaseTime)
                    .playCount(voice.playCount)
                    .isFree(album.freeVoiceIds.contains(voice.voiceId))
                    .isOrder(req.userId != null && backend.paid.boughtVoice(req.userId, album.albumId, voice.voiceId))
                    .voicePrice(album.voicePrice)
                    .build());
        }
        PayAlbumVoiceListResp.Result result = new PayAlbumVoiceListResp.Result.Builder()
                .lastReqTime(now())
                .totalCount((long) voices.size())
                .objVoice(objVoices)
                .build();
        return new PayAlbumVoiceListResp.Builder().state(OK).result(result).build();
    }

    /**
     * Why a purchase stays unpaid: BOUGHT when all it asks is already bought; LOW_BALANCE for a coin
     * payment whose price, less the vouchers, is above the balance; else NOT_MADE, as no payment is made.
     */
    private String refusal(Long userId, List<Long> albumIds, List<Long> voiceIds, List<Long> promoIds, boolean virtual) {
        boolean allBought = userId != null && !(albumIds.isEmpty() && voiceIds.isEmpty());
        for (Long albumId : albumIds) {
            allBought &= backend.paid.boughtAlbum(userId, albumId);
        }
        for (Long voiceId : voiceIds) {
            DiscoverJobs.Album album = albumOf(backend, voiceId);
            allBought &= backend.paid.boughtVoice(userId, album != null ? album.albumId : 0, voiceId);
        }
        if (allBought) {
            return BOUGHT;
        }
        User user = backend.users.get(userId);
        if (virtual && user != null) {
            double price = 0;
            for (DiscoverJobs.Album album : albums(albumIds)) {
                price += album.salePrice();
            }
            for (Long voiceId : voiceIds) {
                DiscoverJobs.Album album = albumOf(backend, voiceId);
                price += album != null ? album.voicePrice : 0;
            }
            for (Promo promo : backend.paid.promos) {
                if (promoIds.contains(promo.promoId) && promo.userId == user.userId) {
                    price -= promo.promoPrice;
                }
            }
            if (price > user.accountMoney) {
                return LOW_BALANCE;
            }
        }
        return NOT_MADE;
    }

    /** Sales of the user's albums and voices: in all, this month, today, and since the last ask. */
    private Message userSales(UserSalesReq req) {
        long dayStart = start(2);
        long monthStart = start(1);
        Long asked = backend.paid.salesAsked.put(req.userId, now());
        double all = 0;
        double month = 0;
        double day = 0;
        double inc = 0;
        for (Order order : salesOf(req.userId)) {
            all += order.price;
            month += order.time >= monthStart ? order.price : 0;
            day += order.time >= dayStart ? order.price : 0;
            inc += asked == null || order.time >= asked ? order.price : 0;
        }
        UserSalesResp.Result result = new UserSalesResp.Result.Builder()
                .allSales(all)
                .monSales(month)
                .daySales(day)
                .incSales(inc)
                .build();
        return new UserSalesResp.Builder().state(OK).result(result).build();
    }

    private Message userIncome(UserIncomeReq req) {
        UserIncomeResp.Result result = new UserIncomeResp.Result.Builder()
                .allIncome(income(req.userId))
                .balance(balance(req.userId))
                .account(backend.paid.withdrawAccounts.get(req.userId))
                .isFirstSet(!backend.paid.withdrawPasswords.containsKey(req.userId))
                .build();
        return new UserIncomeResp.Builder().state(OK).result(result).build();
    }

    private Message withdrawList(WithdrawListReq req) {
        List<Withdrawal> withdrawals = withdrawalsOf(req.userId);
        List<WithdrawListResp.Result.ObjRecord> records = new ArrayList<WithdrawListResp.Result.ObjRecord>();
        for (Withdrawal withdrawal : page(withdrawals, req.page, req.pageSize)) {
            records.add(new WithdrawListResp.Result.ObjRecord.Builder()
                    .account(withdrawal.account)
                    .accountType(0L)
                    .applyNum(withdrawal.amount)
                    .applyTime(withdrawal.applyTime)
                    .applyStatus(0L)
                    .counterFee(0.0)
                    .build());
        }
        WithdrawListResp.Result result = new WithdrawListResp.Result.Builder()
                .lastReqTime(now())
                .totalCount((long) withdrawals.size())
                .objRecord(records)
                .build();
        return new WithdrawListResp.Builder().state(OK).result(result).build();
    }

    /** Sets the withdraw password; once set, the old one must match. */
    private Message editWithdrawPassword(WithdrawEditPswReq req) {
        if (!backend.users.containsKey(req.userId)) {
            return new WithdrawEditPswResp.Builder().state(NOT_FOUND).build();
        }
        String current = backend.paid.withdrawPasswords.get(req.userId);
        if (current != null && !current.equals(req.oldPassword)) {
            return new WithdrawEditPswResp.Builder().state(WRONG_PASSWORD).build();
        }
        backend.paid.withdrawPasswords.put(req.userId, req.newPassword);
        return new WithdrawEditPswResp.Builder().state(OK).build();
    }

    /** Records a pending application: 404 without an account, 403 for a wrong password, 402 above the balance. */
    private Message withdraw(WithdrawReq req) {
        String account = backend.paid.withdrawAccounts.get(req.userId);
        String password = backend.paid.withdrawPasswords.get(req.userId);
        if (account == null) {
            return new WithdrawResp.Builder().state(NOT_FOUND).build();
        }
        if (password == null || !password.equals(req.password)) {
            return new WithdrawResp.Builder().state(WRONG_PASSWORD).build();
        }
        if (req.amount == null || req.amount <= 0 || req.amount > balance(req.userId)) {
            return new WithdrawResp.Builder().state(UNPAID).build();
        }
        withdrawalsOf(req.userId).add(0, new Withdrawal(account, req.amount, now()));
        return new WithdrawResp.Builder().state(OK).build();
    }

    /** Gives the user the stored voucher of that code if no one took it yet. */
    private Message exchangePromo(ExcPromoCodeReq req) {
        if (!backend.users.containsKey(req.userId)) {
            return new ExcPromoCodeResp.Builder().state(NOT_FOUND).msg("用户不存在").build();
        }
        for (Promo promo : backend.paid.promos) {
            if (promo.promoCode != null && promo.promoCode.equals(req.promoCode)) {
                if (promo.userId != 0) {
                    return new ExcPromoCodeResp.Builder().state(TAKEN).msg("兑换码已被使用").build();
                }
                promo.userId = req.userId;
                return new ExcPromoCodeResp.Builder().state(OK).msg("").result(new ExcPromoCodeResp.Result.Builder()
                        .promoId(promo.promoId)
                        .promoCode(promo.promoCode)
                        .promoType(promo.promoType)
                        .promoPrice(promo.promoPrice)
                        .limitPrice(promo.limitPrice)
                        .beginTime(promo.beginTime)
                        .endTime(promo.endTime)
                        .status(promo.status)
                        .albumId(promo.albumId)
                        .build()).build();
            }
        }
        return new ExcPromoCodeResp.Builder().state(NOT_FOUND).msg("兑换码不存在").build();
    }

    /** The user's vouchers whose status is the asked type. */
    private Message promoList(PromoCodeListReq req) {
        long status = req.type != null ? req.type : 0;
        List<Promo> promos = new ArrayList<Promo>();
        for (Promo promo : backend.paid.promos) {
            if (req.userId != null && promo.userId == req.userId && promo.status == status) {
                promos.add(promo);
            }
        }
        List<PromoCodeListResp.Result.ObjPromo> objPromos = new ArrayList<PromoCodeListResp.Result.ObjPromo>();
        for (Promo promo : page(promos, req.page, req.pageSize)) {
            objPromos.add(new PromoCodeListResp.Result.ObjPromo.Builder()
                    .promoId(promo.promoId)
                    .promoCode(promo.promoCode)
                    .promoType(promo.promoType)
                    .promoPrice(promo.promoPrice)
                    .limitPrice(promo.limitPrice)
                    .beginTime(promo.beginTime)
                    .endTime(promo.endTime)
                    .status(promo.status)
                    .albumId(promo.albumId)
                    .build());
        }
        return new PromoCodeListResp.Builder().state(OK)
                .result(new PromoCodeListResp.Result.Builder().objPromo(objPromos).build()).build();
    }

    /** Gives the user a copy of the first-login voucher, once. */
    private Message takeFirstPromo(PromoFirstGetReq req) {
        Promo first = backend.paid.firstPromo;
        if (first == null || !backend.users.containsKey(req.userId)) {
            return new PromoFirstGetResp.Builder().state(NOT_FOUND).build();
        }
        if (tookFirstPromo(req.userId)) {
            return new PromoFirstGetResp.Builder().state(TAKEN).build();
        }
        Promo promo = new Promo();
        for (Promo each : backend.paid.promos) {
            promo.promoId = Math.max(promo.promoId, each.promoId);
        }
        promo.promoId++;
        promo.promoCode = first.promoCode;
        promo.promoType = first.promoType;
        promo.promoPrice = first.promoPrice;
        promo.limitPrice = first.limitPrice;
        promo.beginTime = first.beginTime;
        promo.endTime = first.endTime;
        promo.status = first.status;
        promo.albumId = first.albumId;
        promo.userId = req.userId;
        backend.paid.promos.add(promo);
        PromoFirstGetResp.Result result = new PromoFirstGetResp.Result.Builder()
                .endTime(promo.endTime)
                .promoPrice(promo.promoPrice)
                .limitPrice(promo.limitPrice)
                .build();
        return new PromoFirstGetResp.Builder().state(OK).result(result).build();
    }

    private boolean tookFirstPromo(Long userId) {
        Promo first = backend.paid.firstPromo;
        for (Promo promo : backend.paid.promos) {
            if (promo != first && userId != null && promo.userId == userId && promo.promoCode != null
                    && promo.promoCode.equals(first.promoCode)) {
                return true;
            }
        }
        return false;
    }

    private boolean bought(Long userId, DiscoverJobs.Album album) {
        return userId != null && backend.paid.boughtAlbum(userId, album.albumId);
    }

    /** Orders of albums and voices that the user owns. */
    private List<Order> salesOf(Long userId) {
        List<Order> sales = new ArrayList<Order>();
        for (Order order : backend.paid.orders) {
            DiscoverJobs.Album album = backend.albums.get(order.albumId);
            if (album != null && userId != null && album.userId == userId) {
                sales.add(order);
            }
        }
        return sales;
    }

    /** Seconds at the start of this month (timeType 1) or of today (2); 0 for all time. */
    private static long start(long timeType) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (timeType == 1) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        return timeType == 1 || timeType == 2 ? calendar.getTimeInMillis() / 1000 : 0;
    }

    /** The seller's orders of the album (relType 0) or voice relId since the start of the time type, oldest first. */
    private List<Order> soldSince(Long userId, long timeType, long relType, long relId) {
        List<Order> sold = new ArrayList<Order>();
        long since = start(timeType);
        for (Order order : salesOf(userId)) {
            if (order.time >= since
                    && (relType == 0 ? order.voiceId == 0 && order.albumId == relId : order.voiceId == relId)) {
                sold.add(order);
            }
        }
        return sold;
    }

    private double income(Long userId) {
        double income = 0;
        for (Order order : salesOf(userId)) {
            income += order.price;
        }
        return income;
    }

    private double balance(Long userId) {
        double balance = income(userId);
        for (Withdrawal withdrawal : withdrawalsOf(userId)) {
            balance -= withdrawal.amount;
        }
        return balance;
    }

    private long onsalesCount(DiscoverJobs.Album album) {
        long count = 0;
        for (Voice voice : voices(album.voiceIds)) {
            if (!album.freeVoiceIds.contains(voice.voiceId)) {
                count++;
            }
        }
        return count;
    }

    private Comment comment(Long commentId) {
        for (Comment comment : backend.paid.comments) {
            if (commentId != null && comment.commentId == commentId) {
                return comment;
            }
        }
        return null;
    }

    /** The album's comments, newest first. */
    private List<Comment> commentsOf(long albumId) {
        List<Comment> comments = new ArrayList<Comment>();
        for (Comment comment : backend.paid.comments) {
            if (comment.albumId == albumId) {
                comments.add(comment);
            }
        }
        return comments;
    }

    private List<Wish> wishesOf(Long userId) {
        List<Wish> wishes = backend.paid.wishes.get(userId);
        if (wishes == null) {
            wishes = new ArrayList<Wish>();
            backend.paid.wishes.put(userId, wishes);
        }
        return wishes;
    }

    private void removeWish(Long userId, Long relId) {
        List<Wish> wishes = wishesOf(userId);
        for (int i = wishes.size() - 1; i >= 0; i--) {
            if (relId != null && wishes.get(i).relId == relId) {
                wishes.remove(i);
            }
        }
    }

    private List<Withdrawal> withdrawalsOf(Long userId) {
        List<Withdrawal> withdrawals = backend.paid.withdrawals.get(userId);
        if (withdrawals == null) {
            withdrawals = new ArrayList<Withdrawal>();
            backend.paid.withdrawals.put(userId, withdrawals);
        }
        return withdrawals;
    }

    /** The album that holds the voice, if any. */
    static DiscoverJobs.Album albumOf(Backend backend, long voiceId) {
        for (DiscoverJobs.Album album : backend.albums.values()) {
            if (album.voiceIds.contains(voiceId)) {
                return album;
            }
        }
        return null;
    }

    private Message sales(int type, byte[] body) throws IOException {
        switch (type) {
            case ALBUM_SALES_LIST:
                return albumSales(backend.parse(body, AlbumSalesListReq.class));
            case VOICE_SALES_LIST:
                return new VoiceSalesListResp.Builder().state(seller(backend.parse(body, VoiceSalesListReq.class).userId)).build();
            default:
                return salesUsers(backend.parse(body, SalesUserListReq.class));
        }
    }

    /** The seller's albums sold in the time type, each with how often; totalPay: the albums sold in all. */
    private Message albumSales(AlbumSalesListReq req) {
        List<AlbumSalesListResp.Result.ObjAlbum> objAlbums = new ArrayList<AlbumSalesListResp.Result.ObjAlbum>();
        long totalPay = 0;
        for (DiscoverJobs.Album album : backend.albums.values()) {
            long payCount = soldSince(req.userId, value(req.timeType), 0, album.albumId).size();
            if (payCount > 0) {
                totalPay += payCount;
                objAlbums.add(new AlbumSalesListResp.Result.ObjAlbum.Builder()
                        .albumId(album.albumId)
                        .albumName(album.albumName)
                        .albumDesc(album.albumDesc)
                        .voiceCount((long) voices(album.voiceIds).size())
                        .albumPic(album.albumCover)
                        .albumPrice(album.price)
                        .albumSpecial(album.specialPrice)
                        .isSpecial(album.isSpecial)
                        .payCount(payCount)
                        .build());
            }
        }
        AlbumSalesListResp.Result result = new AlbumSalesListResp.Result.Builder()
                .totalCount((long) objAlbums.size())
                .totalPay(totalPay)
                .objAlbum(page(objAlbums, req.page, req.pageSize))
                .build();
        return new AlbumSalesListResp.Builder().state(seller(req.userId)).result(result).build();
    }

    /** Who bought the seller's album or voice in the time type, latest purchase first. */
    private Message salesUsers(SalesUserListReq req) {
        List<Order> sold = soldSince(req.userId, value(req.timeType), value(req.relType), value(req.relId));
        Collections.reverse(sold);
        List<SalesUserListResp.Result.ObjUser> objUsers = new ArrayList<SalesUserListResp.Result.ObjUser>();
        for (Order order : page(sold, req.page, req.pageSize)) {
            User user = backend.users.get(order.userId);
            objUsers.add(new SalesUserListResp.Result.ObjUser.Builder()
                    .userId(order.userId)
                    .nickname(user != null ? user.nickname : null)
                    .avatar(user != null ? user.avatar : null)
                    .level(user != null ? user.level : 0L)
                    .payTime(order.time)
                    .build());
        }
        SalesUserListResp.Result result = new SalesUserListResp.Result.Builder()
                .totalCount((long) sold.size())
                .objUser(objUsers)
                .build();
        return new SalesUserListResp.Builder().state(seller(req.userId)).result(result).build();
    }

    private long seller(Long userId) {
        return backend.users.containsKey(userId) ? OK : NOT_FOUND;
    }
}
