/*
 * Lists the user's notices. Each notice is shown as the sender's nickname, an action phrase chosen
 * by notice type, and the notice content, colored in three spans. Rows reuse views through a
 * holder kept in the view tag. stringFilter cleans the text before display, and filteredOffset
 * maps the nickname and phrase boundaries from the raw text onto the cleaned text so the spans
 * line up.
 */
package com.galvivan.adapter;

import android.annotation.SuppressLint;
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
import com.galvivan.bean.MineNotice;
import com.galvivan.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MineNoticeAdapter extends BaseAdapter {
    private Context context;
    private List<MineNotice> mineNoticeList;

    public MineNoticeAdapter(Context context, List<MineNotice> mineNoticeList) {
        this.context = context;
        this.mineNoticeList = mineNoticeList;
    }

    @Override
    public int getCount() {
        return mineNoticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mineNoticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeViewHolder noticeViewHolder;
        // A row is inflated only when there is no view to reuse; otherwise the holder saved in its
        // tag is reused, so every field must be set again on each call.
        if (convertView == null) {
            noticeViewHolder = new NoticeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_notice, null);
            noticeViewHolder.tvContent = convertView.findViewById(R.id.tv_item_mine_notice_content);
            noticeViewHolder.tvTime = convertView.findViewById(R.id.tv_item_mine_notice_time);
            noticeViewHolder.ivRead = convertView.findViewById(R.id.iv_item_mine_notice);
            convertView.setTag(noticeViewHolder);
        } else {
            noticeViewHolder = (NoticeViewHolder) convertView.getTag();
        }
        //开始填充数据
        if (mineNoticeList != null && mineNoticeList.size() > 0) {
            MineNotice mineNotice = mineNoticeList.get(position);
            if (mineNotice != null && mineNotice.getContent() != null && mineNotice.getContent().length() > 0) {
                // The date pattern, the creation time and the current time in seconds are all
                // passed to TimeUtils.
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
                Date date = new Date();
                long sysTime = date.getTime() / 1000;

                noticeViewHolder.tvTime.setText(TimeUtils.getFormatStr(sdf, mineNotice.getCreateTime(), sysTime));
                // Read state 0 shows the unread dot; any other value hides it, which also clears a
                // dot left on a reused row.
                if (mineNotice.getReadState() == 0) {
                    noticeViewHolder.ivRead.setVisibility(View.VISIBLE);
                } else {
                    noticeViewHolder.ivRead.setVisibility(View.GONE);
                }

                StringBuffer tip = new StringBuffer();
                tip.append(mineNotice.getFromNickname());
                // formIndex is where the nickname ends, e.g. 3 for a three-character nickname.
                int formIndex = tip.toString().length();
                // Types 1 to 5 each add a phrase; any other type adds none, so tipIndex equals
                // formIndex and the middle span is empty.
                switch ((int) mineNotice.getNoticeType()) {
                    case 1:
                        tip.append("转发了你的声音");
                        break;
                    case 2:
                        tip.append("赞了你的声音");
                        break;
                    case 3:
                        tip.append("评论了你的声音");
                        break;
                    case 4:
                        tip.append("回复了你的评论");
                        break;
                    case 5:
                        tip.append("回复的你的回复");
                        break;
                }
                //将字符串高亮显示
                int tipIndex = tip.toString().length();
                // The content follows the phrase, and tipIndex, taken just before, marks its
                // start.
                tip.append(mineNotice.getContent());
                String filteredTip = stringFilter(tip.toString());
                SpannableString spannableString = new SpannableString(filteredTip);
                // Offsets are mapped onto the filtered text, since stringFilter can shorten it by
                // deleting 『』 and trimming. If setSpan still throws, the catch skips the
                // remaining spans, and the text still shows.
                int spanFormIndex = filteredOffset(tip.toString(), formIndex, filteredTip.length());
                int spanTipIndex = filteredOffset(tip.toString(), tipIndex, filteredTip.length());
                try {


                    // The nickname and the content get one color resource, and the phrase between
                    // them gets another.
                    spannableString.setSpan(
                            new ForegroundColorSpan(context.getResources().getColor(R.color.text_mgreen_5dc215)),
                            0,
                            spanFormIndex,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(
                            new ForegroundColorSpan(context.getResources().getColor(R.color.text_black_333333)),
                            spanFormIndex,
                            spanTipIndex,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(
                            new ForegroundColorSpan(context.getResources().getColor(R.color.text_mgreen_5dc215)),
                            spanTipIndex,
                            filteredTip.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                noticeViewHolder.tvContent.setText(spannableString);
            } else {
                // Clears every field, since a reused row could still show the previous notice.
                noticeViewHolder.tvContent.setText("");
                noticeViewHolder.tvTime.setText("");
                noticeViewHolder.ivRead.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Converts an index in the raw text into one in stringFilter's output. Only 『』 removal and
     * trimming change the length there, since the other replacements swap one char for one char.
     * It counts the kept chars before the index, subtracts the leading chars trim removes, then
     * clamps to 0..filteredLength. E.g. " 『Tom』赞了…" with index 6: the kept prefix " Tom" has 4
     * chars, lead is 1, and the result 3 is where "Tom" ends.
     */
    private int filteredOffset(String text, int index, int filteredLength) {
        String kept = text.replaceAll("[『』]", "");
        int lead = 0;
        // Matches String.trim, which strips chars up to and including the space char.
        while (lead < kept.length() && kept.charAt(lead) <= ' ') {
            lead++;
        }
        int offset = text.substring(0, index).replaceAll("[『』]", "").length() - lead;
        // Clamping covers trimmed trailing chars and an index that falls inside the leading
        // whitespace.
        return Math.max(0, Math.min(offset, filteredLength));
    }

    //过滤掉不必要显示的字符
    public String stringFilter(String str) {
        // Maps full-width 【】！： to ASCII [ ] ! :, removes 『』 and trims, e.g. "【Hi】：『x』 " becomes
        // "[Hi]:x".
        String s = str.replaceAll("【", "[").replaceAll("】", "]")
                .replaceAll("！", "!").replaceAll("：", ":");// 替换中文标号
        String regEx = "[『』]"; // 清除掉特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);
        return m.replaceAll("").trim();
    }

    /**
     * Saved in the row's tag on inflation and read back when the row is reused.
     */
    class NoticeViewHolder {
        ImageView ivRead;
        TextView tvContent, tvTime;
    }
}
