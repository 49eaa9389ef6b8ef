/*
 * Binds a list of album comments to list rows. Each row shows the commenter's avatar and badge,
 * name, formatted text, time, up to three inline replies and a button for more replies. Rows are
 * recycled through a ViewHolder kept in the row's tag, so getView resets each view it may change
 * before filling it. Four listener objects are created once and shared by all rows. They find
 * their row through Integer position tags set in getView and report taps by sending Messages to
 * the supplied Handler; with a null handler, taps send nothing.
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
import com.galvivan.entity.Album;
import com.galvivan.entity.Comment;
import com.galvivan.entity.ReplyInfo;
import com.galvivan.customview.CircleImageView;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter{

    
    /**
     * Holds the same list object passed to the constructor, not a copy, so the caller's later
     * changes show after notifyDataSetChanged.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private Album album;
    private Context context;
    private Handler handler;
    private ReplyClickListener replyClickListener;
    private HeadClickListener headClickListener;
    private CommentClickListener commentClickListener;
    private MoreReplyClickListener moreReplyClickListener;
    
    /**
     * The four click listeners are built once here and shared by every row. Each reads the row
     * position from view tags at tap time, so recycled rows never leave a listener holding an old
     * position.
     */
    public CommentAdapter(List<Comment> comments,Album album,Handler handler,Context context){
        this.comments = comments;
        this.album = album;
        this.handler = handler;
        this.context = context;
        replyClickListener = new ReplyClickListener();
        headClickListener = new HeadClickListener();
        commentClickListener = new CommentClickListener();
        moreReplyClickListener = new MoreReplyClickListener();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a comment when comments are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         ViewHolder viewHolder = null;
         // Child views are looked up only when a row is first inflated; a recycled row gets its
         // holder back from the tag.
         if(convertView == null){
             viewHolder = new ViewHolder();
             convertView = LayoutInflater.from(context).inflate
                     (R.layout.itemview_album_comment, null);
            viewHolder.headImage = convertView.findViewById(R.id.iv_commenterhead);
            viewHolder.nameView = convertView.findViewById(R.id.tv_commentername);
            viewHolder.contentView = convertView.findViewById(R.id.tv_commentcontent);
            viewHolder.timeView = convertView.findViewById(R.id.tv_commenttime);
            viewHolder.reply1View = convertView.findViewById(R.id.reply01);
            viewHolder.reply2View = convertView.findViewById(R.id.reply02);
            viewHolder.reply3View = convertView.findViewById(R.id.reply03);
            viewHolder.replySpaceView = convertView.findViewById(R.id.space01);
            viewHolder.moreReplyButton = convertView.findViewById(R.id.btn_morereply);
            viewHolder.layoutComment = convertView.findViewById(R.id.layout_commentlayout);
            viewHolder.layoutMain = convertView.findViewById(R.id.layout_mainlayout);
            convertView.setTag(viewHolder);
         }else{
             viewHolder = (ViewHolder)convertView.getTag();
         }
         
         Comment comment = comments.get(position);
         
        // The default picture is set first, so a recycled row does not keep the previous
        // commenter's avatar when this comment has no head URL.
        viewHolder.headImage.setImageResource(R.drawable.ic_public_mr_headpicture);
        if(comment.getHeadUrl() != null && 
                comment.getHeadUrl().length() > 0){
            viewHolder.headImage.setTag(comment.getHeadUrl());
            ImageLoader.getInstance().displayImage(comment.getHeadUrl(), viewHolder.headImage,R.drawable.ic_public_mr_headpicture);
        }
        // A positive badge type draws the badge at the avatar's lower right. Zero or less clears
        // it, which a recycled row needs.
        if(comment.getBadgeType() > 0){
            viewHolder.headImage.setDrawableBottom_right(R.drawable.ic_badge_comment_v);
        }else{
            viewHolder.headImage.setDrawableBottom_right(0);
        }
        viewHolder.headImage.setTag(position);
        viewHolder.headImage.setOnClickListener(headClickListener);
        viewHolder.nameView.setText(comment.getUserName());
        SpannableString amrString = TextFormatter.getInstance().formatText(context, comment.getContent(), 0);
        viewHolder.contentView.setText(amrString);
        viewHolder.timeView.setText(comment.getTime());
        // layoutComment and layoutMain both carry the row position. The listeners cast the tapped
        // view's parent tag to Integer, so a tapped view must sit in a container tagged this way.
        viewHolder.layoutComment.setTag(position);
        viewHolder.layoutComment.setOnClickListener(commentClickListener);
        viewHolder.layoutMain.setTag(position);
        
        // All reply views and the more button are hidden first, so a recycled row does not keep
        // replies from an earlier comment that had more of them.
        viewHolder.replySpaceView.setVisibility(View.GONE);
        viewHolder.reply1View.setVisibility(View.GONE);
        viewHolder.reply2View.setVisibility(View.GONE);
        viewHolder.reply3View.setVisibility(View.GONE);
        viewHolder.moreReplyButton.setVisibility(View.GONE);
        List<ReplyInfo> reply = comment.getReplies();
        if(reply != null && reply.size() > 0){
            viewHolder.replySpaceView.setVisibility(View.VISIBLE);
            // at most three replies are shown inline
            for(int i = 0;i < reply.size() && i < 3;i ++){
                // Builds a prefix naming the replier and, when getReplyToId is nonzero, the person
                // replied to. Either id, if it equals the logged-in user's id, shows as 我 ("me");
                // other names pass through htmlEncode. For example, Sam replying to the logged-in
                // user gives "Sam 回复 我: ", where 回复 means "replies".
                StringBuffer buffer = new StringBuffer();
                if(reply.get(i).getReplyToId()!= 0){
                    buffer.append("<font color='#333333'>");
                    if(reply.get(i).getUserId() == AppApplication.loginUser.getUserId()){
                        buffer.append("我");
                    }else{
                        buffer.append(TextUtils.htmlEncode(String.valueOf(reply.get(i).getUserName())));
                    }
                    buffer.append(" ");
                    buffer.append("</font>");
                    buffer.append("回复 ");
                    buffer.append("<font color='#333333'>");
                    if(reply.get(i).getReplyToUserId() == AppApplication.loginUser.getUserId()){
                        buffer.append("我");
                    }else{
                        buffer.append(TextUtils.htmlEncode(String.valueOf(reply.get(i).getReplyToUserName())));
                    }
                    buffer.append(": ");
                    buffer.append("</font>");
                }else{
                    buffer.append("<font color='#333333'>");
                    if(reply.get(i).getUserId() == AppApplication.loginUser.getUserId()){
                        buffer.append("我");
                    }else{
                        buffer.append(TextUtils.htmlEncode(String.valueOf(reply.get(i).getUserName())));
                    }
                    buffer.append(": ");
                    buffer.append("</font>");
                }
                
                // Html.fromHtml(...).toString() turns the markup into plain text, dropping the
                // font tags and decoding what htmlEncode escaped. The reply content is then
                // appended as it is, and the whole string goes through TextFormatter with the same
                // flag as the comment body.
                String content = Html.fromHtml(buffer.toString()).toString()  + reply.get(i).getContent();
                SpannableString replyString = TextFormatter.getInstance().formatText(context, content, 0);
                // Index i picks the matching reply view and also becomes its tag, which
                // ReplyClickListener reads as the selected reply.
                switch(i){
                case 0:
                    viewHolder.reply1View.setText(replyString);
                    viewHolder.reply1View.setTag(0);
                    viewHolder.reply1View.setOnClickListener(replyClickListener);
                    viewHolder.reply1View.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    viewHolder.reply2View.setText(replyString);
                    viewHolder.reply2View.setTag(1);
                    viewHolder.reply2View.setOnClickListener(replyClickListener);
                    viewHolder.reply2View.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    viewHolder.reply3View.setText(replyString);
                    viewHolder.reply3View.setTag(2);
                    viewHolder.reply3View.setOnClickListener(replyClickListener);
                    viewHolder.reply3View.setVisibility(View.VISIBLE);
                    break;
                }
            }
            // Shown by the comment's total reply count, not the size of the loaded list. For
            // example, a count of 5 with three replies loaded shows the button. This is reached
            // only when at least one reply is loaded.
            if(comment.getReplyCount() > 3){
                viewHolder.moreReplyButton.setVisibility(View.VISIBLE);
                viewHolder.moreReplyButton.setOnClickListener(moreReplyClickListener);
            }else{
                viewHolder.moreReplyButton.setVisibility(View.GONE);
            }
        }
        return convertView;
        
    }

    /**
     * Holds one row's child views, found once at inflation and kept in the row's tag.
     */
    class ViewHolder{
        private CircleImageView headImage;
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        
        private TextView reply1View;
        private TextView reply2View;
        private TextView reply3View;
        private View replySpaceView;
        
        private Button moreReplyButton;
        
        private RelativeLayout layoutComment;
        private LinearLayout layoutMain;
    }
    
    /**
     * Reports an avatar tap as message what 114, with the row position as obj.
     */
    class HeadClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The position comes from the tag of the avatar's parent, which must therefore be an
            // Integer.
            int position = (Integer)((View)v.getParent()).getTag();
            if(handler != null){
                Message message = handler.obtainMessage();
                message.what = 114;
                message.obj = position;
                handler.sendMessage(message);
            }
        }
        
    }

    // only the album owner or the commenter may act on a comment
    class CommentClickListener implements View.OnClickListener{

        /**
         * A matching user triggers message what 157, with the row position as obj; taps by anyone
         * else send nothing.
         */
        @Override
        public void onClick(View v) {
            int position = (Integer)((View)v.getParent()).getTag();
            if(album.getOwnerId() == AppApplication.loginUser.getUserId() || comments.get(position).getUserId() == AppApplication.loginUser.getUserId()){
                if(handler != null){
                    Message message = handler.obtainMessage();
                    message.what = 157;
                    message.obj = position;
                    handler.sendMessage(message);
                }
            }
        }
        
    }
    
    /**
     * Reports a more-replies tap as message what 227, taking the row position from the button's
     * parent tag.
     */
    class MoreReplyClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int position = (Integer)((View)v.getParent()).getTag();
            if(handler != null){
                Message message = handler.obtainMessage();
                message.what = 227;
                message.obj = position;
                handler.sendMessage(message);
            }
        }

    }
    
    /**
     * The parent's tag gives the comment position, and the tapped view's own tag gives the reply
     * index, 0 to 2, set in getView.
     */
    class ReplyClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int commentPos = (Integer)((View)v.getParent()).getTag();
            int replyPos = (Integer)v.getTag();
            // Acts only when the album allows replies and either the comment's permission is 1 or
            // the logged-in user owns the album.
            if(album.isReplyEnabled()){
                if(comments.get(commentPos).getPermission() == 1 || album.getOwnerId() == AppApplication.loginUser.getUserId()){
                    if(handler != null){
                        Message message = handler.obtainMessage();
                        // The chosen reply index is stored on the comment before sending, because
                        // message what 277 carries only the comment position.
                        comments.get(commentPos).setSelectedReply(replyPos);
                        message.what = 277;
                        message.obj = commentPos;
                        handler.sendMessage(message);
                    }
                }
            }
        }
        
    }
    
}
