/*
 * Renders each reply to one comment as a single line of text, and shows 我 in place of a nickname
 * when the user id equals that of AppApplication.consumer. A tap on a reply stores its position in
 * the Comment through setSelectReplaySx, then sends the empty message 2014 to the handler, which
 * can read the selected index back from that comment.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Comment;
import com.galvivan.bean.CommentReply;
import com.galvivan.util.FaceConversionUtil;

import java.util.List;

/**
 * @描述 取评论回复信息
 */
public class ReplyAdapter extends BaseAdapter {

    private Context context;

    /**
     * The comment that owns these replies; the click listener writes the selected reply index into
     * it.
     */
    private Comment comment;

    private List<CommentReply> commentReplyList;

    /**
     * May be null, in which case a tap only records the selection.
     */
    private Handler handler;

    private CommentReplyAction replyAction = new CommentReplyAction();


    public ReplyAdapter(List<CommentReply> commentReplyList, Context context, Comment comment, Handler handler) {

        this.commentReplyList = commentReplyList;
        this.context = context;
        this.comment = comment;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return commentReplyList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentReplyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_assist_commentdetails_reply, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_reply = convertView.findViewById(R.id.tv_reply);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        StringBuffer msg = new StringBuffer();
        // A last_reply_id that is not zero selects the two-name form "sender 回复 receiver:
        // content", otherwise "sender: content". For example, a reply from A to the current user
        // with the text hi becomes "A  回复  我:   hi".
        if (commentReplyList.get(position).getLast_reply_id() != 0) {
            msg.append("<font color='#" + "3B678D" + "'>");
            if (commentReplyList.get(position).getFrom_uid() == AppApplication.consumer.getUserId()) {
                msg.append("我");
            } else {
                // String.valueOf turns a null nickname into the text "null" instead of throwing;
                // htmlEncode escapes characters such as < and & so that a name cannot add markup.
                msg.append(TextUtils.htmlEncode(String.valueOf(commentReplyList.get(position).getFrom_user_nickname())));
            }
            msg.append("  ");
            msg.append("</font>");
            msg.append("回复  ");
            msg.append("<font color='#" + "3B678D" + "'>");
            if (commentReplyList.get(position).getTo_uid() == AppApplication.consumer.getUserId()) {
                msg.append("我");
            } else {
                msg.append(TextUtils.htmlEncode(String.valueOf(commentReplyList.get(position).getTo_user_nickname())));
            }
            msg.append(":   ");
            msg.append("</font>");
        } else {
            msg.append("<font color='#" + "3B678D" + "'>");
            if (commentReplyList.get(position).getFrom_uid() == AppApplication.consumer.getUserId()) {
                msg.append("我");
            } else {
                msg.append(TextUtils.htmlEncode(String.valueOf(commentReplyList.get(position).getFrom_user_nickname())));
            }
            msg.append(":   ");
            msg.append("</font>");
        }
        // user text is escaped so that it is shown as typed, not parsed as markup
        msg.append(TextUtils.htmlEncode(String.valueOf(commentReplyList.get(position).getContent())));

        // fromHtml parses the markup and decodes the escaped characters back to what was typed,
        // and toString keeps only those characters. FaceConversionUtil then turns the result into
        // a SpannableString with expression images.
        String str = Html.fromHtml(msg.toString()).toString();
        SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, str, 0);
        viewHolder.tv_reply.setText(spannableString);

        viewHolder.tv_reply.setTag(position);
        viewHolder.tv_reply.setOnClickListener(replyAction);

        return convertView;
    }

    class CommentReplyAction implements android.view.View.OnClickListener {

        public void onClick(View v) {
            // The tag is the row position, rewritten on every bind, so it always names the reply
            // now shown in this view.
            int sx = (Integer) v.getTag();

            comment.setSelectReplaySx(sx);

            if (handler != null) {
                handler.sendEmptyMessage(2014);
            }
        }

    }

    class ViewHolder {
        private TextView tv_reply;
    }

}
