/*
 * Supplies the URL, the signed request parameters and the JSON parser that BaseCacheData uses to
 * load the private-message list. getParams builds an MD5 signature over the same values it sends.
 * parseJson maps each list item to a PrivateLetter and advances last_request_time. The next
 * getParams call sends that time, so later requests carry the time returned by the previous
 * successful parse.
 */
package com.galvivan.models.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.PrivateLetter;
import com.galvivan.models.BaseCacheData;
import com.galvivan.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：拉取消息列表页的数据
 */

public abstract class NewsModel extends BaseCacheData {

    private String webUrl = "notice/user_private_message_index_list";
    /**
     * Starts at 0 and changes only when parseJson succeeds.
     */
    public int last_request_time;

    @Override
    public String getUrl() {
        return webUrl;
    }

    @Override
    public Map<String, Object> getParams(int page) {
        // The signed strings carry the same values as the map below, so a parameter changed on one
        // side only no longer matches its signature. The page size is fixed at 30000.
        String[] strs = {"api_user=ios_280", "from=android",
                "page=" + page,
                "per_page=" + 30000, "user_id=" + AppApplication.consumer.getUserId(),
                "last_request_time=" + last_request_time};

        String sign = null;
        try {
            // If hashing throws, sign stays null and is still put into the map.
            sign = MD5.getMD5Str(strs);
        } catch (Exception e) {
        }

        Map<String, Object> map = new HashMap<>();

        map.put("last_request_time", last_request_time);
        map.put("user_id", AppApplication.consumer.getUserId());
        map.put("from", "android");
        map.put("api_user", "ios_280");
        map.put("page", page);
        map.put("per_page", 30000);
        map.put("sign", sign);
        return map;
    }

    @Override
    public Object parseJson(String json) {
        try {
            JSONObject result = new JSONObject(json);
            // Any non-200 code or missing field returns null for the whole list. last_request_time
            // is advanced only after every item has parsed.
            if (result.getInt("code") == 200) {
                JSONObject dataObject = result.getJSONObject("data");
                // Read before the list is parsed but stored only at the end, so a failure part-way
                // through keeps the previous time.
                int requestTime = dataObject.getInt("last_request_time");
                JSONArray listArray = dataObject.getJSONArray("list");
                ArrayList<PrivateLetter> arrayList = new ArrayList<>();
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject itemObject = listArray.getJSONObject(i);
                    PrivateLetter letter = new PrivateLetter();
                    letter.setId(itemObject.getInt("index_id"));
                    letter.setNickname(itemObject.getString("show_nickname"));
                    letter.setAvatar(itemObject.getString("show_avatar"));
                    letter.setMessage(itemObject.getString("show_message"));
                    letter.setMessage_type(itemObject.getInt("show_message_type"));
                    // The update time is read as a long, while ids and counts are read as ints.
                    letter.setLast_update_time(itemObject.getLong("show_last_update_time"));
                    letter.setUnread_message_number(itemObject.getInt("show_unread_msg_number"));
                    letter.setUserId(itemObject.getInt("participant_uid"));
                    letter.setLevel(itemObject.getInt("show_level"));
                    arrayList.add(letter);
                }
                last_request_time = requestTime;
                return arrayList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
