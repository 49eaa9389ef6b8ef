/*
 * Binds each comment on an album to a list row: avatar with an optional badge, name, text and
 * time, then up to three of its replies, plus a more-replies button when the comment has over
 * three. Taps never act directly. They are forwarded to the supplied Handler as messages whose obj
 * is the row position. Code 157 is for the comment itself, 277 for a reply and 227 for the
 * more-replies button. The three listener objects are created once and shared by every row. Each
 * one recovers the row position at click time from the tag on the clicked view's parent, and the
 * reply listener also reads the reply index from the clicked view's own tag.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Album;
import com.galvivan.bean.Comment;
import com.galvivan.bean.CommentReply;
import com.galvivan.customview.CircleImageView;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumCommentAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's list directly;
     * changes made to it by the caller show up only after notifyDataSetChanged.
     */
    private List<Comment> mCommentList = new ArrayList<Comment>();
    private Album album;
    private Handler handler;
    private Context context;
    /**
     * Single instances shared across all rows; because they capture nothing per row, the position
     * has to be stored in view tags during getView.
     */
    private CommentReplyAction replyAction;
    private IntoCommentDetailsOnClick intoCommentDetails;
    private AlbumCommentAction albumCommentAction;

    public AlbumCommentAdapter(List<Comment> mCommentList, Album album, Handler handler, Context context) {
        super();
        this.mCommentList = mCommentList;
        this.album = album;
        this.handler = handler;
        this.context = context;
        replyAction = new CommentReplyAction();
        intoCommentDetails = new IntoCommentDetailsOnClick();
        albumCommentAction = new AlbumCommentAction();
    }

    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a comment when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are looked up only once per inflated row and cached in the holder stored as the
        // row's tag; recycled rows reuse it.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_album_comment, null);
            viewHolder.iv_commenterhead = convertView.findViewById(R.id.iv_commenterhead);
            viewHolder.tv_commentername = convertView.findViewById(R.id.tv_commentername);
            viewHolder.tv_commentcontent = convertView.findViewById(R.id.tv_commentcontent);
            viewHolder.tv_commenttime = convertView.findViewById(R.id.tv_commenttime);
            viewHolder.reply01 = convertView.findViewById(R.id.reply01);
            viewHolder.reply02 = convertView.findViewById(R.id.reply02);
            viewHolder.reply03 = convertView.findViewById(R.id.reply03);
            viewHolder.space01 = convertView.findViewById(R.id.space01);
            viewHolder.btn_morereply = convertView.findViewById(R.id.btn_morereply);
            viewHolder.layout_commentlayout = convertView.findViewById(R.id.layout_commentlayout);
            viewHolder.layout_mainlayout = convertView.findViewById(R.id.layout_mainlayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Comment comment = mCommentList.get(position);
        // Reset to the placeholder first so a recycled row never shows the previous comment's
        // avatar while the new one loads or when this comment has none.
        viewHolder.iv_commenterhead.setImageResource(R.drawable.ic_public_mr_headpicture);
        if (comment.getAvatar() != null && comment.getAvatar().length() > 0) {
            viewHolder.iv_commenterhead.setTag(comment.getAvatar());
            ImageLoader.getInstance().displayImage(comment.getAvatar(), viewHolder.iv_commenterhead, R.drawable.ic_public_mr_headpicture);
        }
        // Any level above 0 shows the member badge; level 0 or below clears it, which matters for
        // recycled rows.
        if (comment.getLevel() > 0) {  // badge
            viewHolder.iv_commenterhead.setDrawableBottom_right(R.drawable.ic_badge_member_v);
        } else {
            viewHolder.iv_commenterhead.setDrawableBottom_right(0);
        }
        viewHolder.tv_commentername.setText(comment.getNickname());
        viewHolder.tv_commentcontent.setText(comment.getComment_content());
        viewHolder.tv_commenttime.setText(comment.getComment_time());
        //判断点击的是评论还是评论下的回复
        viewHolder.layout_commentlayout.setTag(position);
        // The comment layout carries the position as its own tag, but AlbumCommentAction reads the
        // tag of its parent instead.
        viewHolder.layout_commentlayout.setOnClickListener(albumCommentAction);
        // The listeners cast their parent view's tag to int, so the reply views and the
        // more-replies button are expected to sit directly inside a view tagged with the position,
        // as this one is.
        viewHolder.layout_mainlayout.setTag(position);
        // Everything reply-related is hidden first because a recycled row may still show the
        // previous comment's replies; only what this comment needs is shown again below.
        viewHolder.space01.setVisibility(View.GONE);
        viewHolder.reply01.setVisibility(View.GONE);
        viewHolder.reply02.setVisibility(View.GONE);
        viewHolder.reply03.setVisibility(View.GONE);
        viewHolder.btn_morereply.setVisibility(View.GONE);
        List<CommentReply> replyList = comment.getReplayList();
        if (replyList != null && replyList.size() > 0) {
            viewHolder.space01.setVisibility(View.VISIBLE);
            // At most three replies are rendered, one per fixed TextView; a list of 5 fills
            // reply01 to reply03 and leaves the rest to the details screen.
            for (int i = 0; i < replyList.size() && i < 3; i++) {
                StringBuffer msg = new StringBuffer();
                // A non-zero last_reply_id means the reply answers another reply, giving "from 回复
                // to: " text; otherwise it is just "from: ".
                if (replyList.get(i).getLast_reply_id() != 0) { //被回复
                    msg.append("<font color='#333333'>");
                    // The current user is shown as 我 instead of a nickname; other nicknames are
                    // HTML-escaped so they survive the fromHtml parse below.
                    if (replyList.get(i).getFrom_uid() == AppApplication.consumer.getUserId()) {
                        msg.append("我");
                    } else {
                        msg.append(TextUtils.htmlEncode(String.valueOf(replyList.get(i).getFrom_user_nickname())));
                    }
                    msg.append(" ");
                    msg.append("</font>");
                    msg.append("回复 ");
                    msg.append("<font color='#333333'>");
                    if (replyList.get(i).getTo_uid() == AppApplication.consumer.getUserId()) {
                        msg.append("我");
                    } else {
                        msg.append(TextUtils.htmlEncode(String.valueOf(replyList.get(i).getTo_user_nickname())));
                    }
                    msg.append(": ");
                    msg.append("</font>");
                } else {
                    msg.append("<font color='#333333'>");
                    if (replyList.get(i).getFrom_uid() == AppApplication.consumer.getUserId()) {
                        msg.append("我");
                    } else {
                        msg.append(TextUtils.htmlEncode(String.valueOf(replyList.get(i).getFrom_user_nickname())));
                    }
                    msg.append(": ");
                    msg.append("</font>");
                }
                // fromHtml(...).toString() reduces the markup to plain text, decoding the escaped
                // nicknames. For example, from the current user to Ann it reads roughly "我 回复 Ann:
                // " followed by the raw reply content. FaceConversionUtil then turns the combined
                // string into the SpannableString that is displayed.
                String replyStr = Html.fromHtml(msg.toString()).toString() + replyList.get(i).getContent();
                SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, replyStr, 0);
                switch (i) {
                    case 0:
                        viewHolder.reply01.setText(spannableString);
                        // The tag is the reply's index within the comment (0 to 2), which
                        // CommentReplyAction reads as sx.
                        viewHolder.reply01.setTag(0);
                        viewHolder.reply01.setOnClickListener(replyAction);
                        viewHolder.reply01.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        viewHolder.reply02.setText(spannableString);
                        viewHolder.reply02.setTag(1);
                        viewHolder.reply02.setOnClickListener(replyAction);
                        viewHolder.reply02.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        viewHolder.reply03.setText(spannableString);
                        viewHolder.reply03.setTag(2);
                        viewHolder.reply03.setOnClickListener(replyAction);
                        viewHolder.reply03.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
            // Uses the comment's own reply count, not the list size. A count of 3 with three
            // replies hides the button, while a count of 4 shows it.
            if (comment.getReplayCount() > 3) {
                viewHolder.btn_morereply.setVisibility(View.VISIBLE);
                viewHolder.btn_morereply.setOnClickListener(intoCommentDetails);
            } else {
                viewHolder.btn_morereply.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        private CircleImageView iv_commenterhead;
        private TextView tv_commentername;
        private TextView tv_commentcontent;
        private TextView tv_commenttime;
        private TextView reply01;
        private TextView reply02;
        private TextView reply03;
        private View space01;
        private Button btn_morereply;
        private RelativeLayout layout_commentlayout;
        private LinearLayout layout_mainlayout;
    }

    //评论点击事件
    class AlbumCommentAction implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Position comes from the parent's tag, set in getView, rather than from a captured
            // variable, since one listener serves every row.
            View parentView = (View) v.getParent();
            int position = (int) parentView.getTag();
            // The message is sent only when the current user owns the album or wrote this comment;
            // otherwise the tap does nothing.
            if (album.getUser_id() == AppApplication.consumer.getUserId() || mCommentList.get(position).getUserId() == AppApplication.consumer.getUserId()) {
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 157;
                    msg.obj = position;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    //回复点击事件
    class CommentReplyAction implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            View parentView = (View) v.getParent();
            int position = (int) parentView.getTag();
            // Index of the tapped reply, from the tag set in getView.
            int sx = (int) v.getTag();
            // Only the author of the parent comment gets the message; the reply's own sender does
            // not matter here.
            if (mCommentList.get(position).getUserId() == AppApplication.consumer.getUserId()) {
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    // The chosen reply index is stored on the comment before sending, so the
                    // handler can find which reply was tapped from the position alone.
                    mCommentList.get(position).setSelectReplaySx(sx);
                    msg.what = 277;
                    msg.obj = position;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    //进入评论详情列表
    class IntoCommentDetailsOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            View parentView = (View) v.getParent();
            // No ownership check here, and a null handler makes the tap a no-op.
            int id = (int) parentView.getTag();
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 227;
                msg.obj = id;
                handler.sendMessage(msg);
            }
        }
    }
}
