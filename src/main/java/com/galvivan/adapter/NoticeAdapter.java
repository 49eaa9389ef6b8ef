/*
 * Each ContactItem becomes one list row that shows a time relative to now, an unread dot, and a
 * single coloured line joined from the sender's nickname, an action phrase picked by the notice
 * type, and the notice content. getView inflates a row only when the ListView offers none to
 * recycle and keeps its views in a NoticeViewHolder stored as the view's tag. Later binds read the
 * views back from that tag.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.ContactItem;
import com.galvivan.util.TimeUtil;

import java.util.List;

/**
 * 通知列表: who did what, the notice's content, its time, and a dot while it is unread.
 */
public class NoticeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so the owner changes it and calls notifyDataSetChanged.
     */
    private List<ContactItem> notices;

    public NoticeAdapter(Context context, List<ContactItem> notices) {
        this.context = context;
        this.notices = notices;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeViewHolder holder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // three views are looked up once here. Reused rows skip every findViewById call.
        if (convertView == null) {
            holder = new NoticeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_notice, null);
            holder.tvContent = convertView.findViewById(R.id.tv_item_mine_notice_content);
            holder.tvTime = convertView.findViewById(R.id.tv_item_mine_notice_time);
            holder.ivRead = convertView.findViewById(R.id.iv_item_mine_notice);
            convertView.setTag(holder);
        } else {
            holder = (NoticeViewHolder) convertView.getTag();
        }

        ContactItem notice = notices.get(position);
        // The current time is read on each bind, so the relative time text only changes when the
        // row is bound again.
        holder.tvTime.setText(TimeUtil.formatTime(notice.getCreateTime(), TimeUtil.getCurrentTime()));
        // Only read state 0 shows the dot. Any other value hides it, which also removes a dot left
        // over on a recycled row.
        holder.ivRead.setVisibility(notice.getReadState() == 0 ? View.VISIBLE : View.GONE);

        // The nickname and the content are green, the action between them black. An unknown type
        // adds no action, e.g. "小明" + "赞了你的声音" + content.
        String nickname = notice.getFromNickname() == null ? "" : notice.getFromNickname();
        String action = getAction(notice.getType());
        String content = notice.getContent() == null ? "" : notice.getContent();
        // The three spans meet at these offsets. For example, a 2-character nickname and type 2 (a
        // 6-character phrase) give actionStart 2 and contentStart 8.
        int actionStart = nickname.length();
        int contentStart = actionStart + action.length();
        SpannableString text = new SpannableString(nickname + action + content);
        int green = context.getResources().getColor(R.color.text_mgreen_5dc215);
        int black = context.getResources().getColor(R.color.text_black_333333);
        text.setSpan(new ForegroundColorSpan(green), 0, actionStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(black), actionStart, contentStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(green), contentStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvContent.setText(text);
        return convertView;
    }

    /**
     * The long type is cast to int before the switch, so only its low 32 bits choose the case.
     * Codes 1 to 5 have phrases.
     */
    private String getAction(long type) {
        switch ((int) type) {
            case 1:
                return "转发了你的声音";
            case 2:
                return "赞了你的声音";
            case 3:
                return "评论了你的声音";
            case 4:
                return "回复了你的评论";
            case 5:
                return "回复了你的回复";
            default:
                return "";
        }
    }

    /**
     * Filled once per inflated row and stored as its tag, so rebinding only sets text and
     * visibility.
     */
    class NoticeViewHolder {
        ImageView ivRead;
        TextView tvContent, tvTime;
    }
}
