/*
 * Shows each reply as a single line of text: the sender, and for nested replies also the
 * recipient, followed by the content. Each line is built as HTML, reduced to plain text, then
 * passed through TextFormatter before display. A tap on a line gives its position to the Comment
 * callback's replyAt and, when a handler was supplied, also sends that handler message 2014.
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
import com.galvivan.entity.Comment;
import com.galvivan.entity.ReplyInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.util.TextFormatter;

import java.util.List;

public class ReplyListAdapter extends BaseAdapter {
    private Comment callback;
    private List<ReplyInfo> replies;
    private Context context;

    /**
     * One listener instance serves every row; it learns which reply was tapped from the position
     * stored in the TextView's tag.
     */
    private ReplyClickListener clickListener = new ReplyClickListener();

    private Handler handler;

    public ReplyListAdapter(List<ReplyInfo> replies, Context context, Comment callback, Handler handler) {
        this.replies = replies;
        this.context = context;
        this.callback = callback;

        this.handler = handler;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReplyViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_assist_commentdetails_reply, null);
            holder = new ReplyViewHolder();
            holder.replyText = convertView.findViewById(R.id.tv_reply);
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }
        StringBuffer callerBuffer = new StringBuffer();
        //回复判断
        if (replies.get(position).getParentId() != 0) {
            // A non-zero parentId gives the two-name form, and on either side the current user's
            // id is shown as 我 instead of a name. Example: from the current user to Bob with
            // content hi reads roughly 我 回复 Bob: hi once the markup is stripped.
            callerBuffer.append("<font color='#3B678D'>");
            if(replies.get(position).getFromUserId()==AppApplication.accountManager.getUserId()) {
                callerBuffer.append("我");
            }else{
                callerBuffer.append(TextUtils.htmlEncode(String.valueOf(replies.get(position).getFromUserName())));
            }
            callerBuffer.append("  ");
            callerBuffer.append("</font>");
            callerBuffer.append("回复  ");
            callerBuffer.append("<font color='#3B678D'>");
            if(replies.get(position).getToUserId()==AppApplication.accountManager.getUserId()) {
                callerBuffer.append("我");
            }else{
                callerBuffer.append(TextUtils.htmlEncode(String.valueOf(replies.get(position).getToUserName())));
            }
            callerBuffer.append(":   ");
            callerBuffer.append("</font>");
        } else {
            // Top-level reply (parentId 0): only the sender and a colon come before the content.
            callerBuffer.append("<font color='#3B678D'>");
            if(replies.get(position).getFromUserId()==AppApplication.accountManager.getUserId()) {
                callerBuffer.append("我");
            }else{
                callerBuffer.append(TextUtils.htmlEncode(String.valueOf(replies.get(position).getFromUserName())));
            }
            callerBuffer.append(":   ");
            callerBuffer.append("</font>");

        }
        // append returns the same buffer, so contentBuffer and callerBuffer are one object holding
        // the prefix followed by the encoded content.
        StringBuffer contentBuffer = callerBuffer.append(TextUtils.htmlEncode(replies.get(position).getContent()));
        // fromHtml(...).toString() keeps only the text and drops the font colours. The names and
        // reply content are encoded first, so they are shown as typed rather than read as markup.
        String string = Html.fromHtml(contentBuffer.toString()).toString();

        SpannableString spannableText = TextFormatter.getInstance().formatText(context, string, 0);
        holder.replyText.setText(spannableText);
        // The tag is rewritten on every bind, so a recycled TextView always reports the reply it
        // currently shows.
        holder.replyText.setTag(position);
        holder.replyText.setOnClickListener(clickListener);

        return convertView;
    }

    class ReplyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Expects the Integer position set in getView.
            int position = (int) v.getTag();
            callback.replyAt(position);
            if(null!=handler){
                // Sent only after replyAt has run, and skipped when the adapter was built without
                // a handler.
                handler.sendEmptyMessage(2014);
            }
        }
    }

    class ReplyViewHolder {
        private TextView replyText;
    }
}
