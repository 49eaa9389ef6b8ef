/*
 * Round-trips one request and one response class per message sub-package through Wire. For each
 * name it loads the class and its nested Builder by reflection and sets every public non-static
 * field that sample can fill through the builder's same-named setter. It then builds the message,
 * serializes it and parses the bytes back to an equal message.
 */
package Jjd.messagePush.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;

/**
 * A request and a response of each sub-package, with every scalar field set, come back from their
 * bytes as they went in, parsed the way IoHandler parses replies.
 */
public class MessagesRoundTripTest {

    /**
     * Names are relative to Jjd.messagePush.vo; the reporting package lists only a request.
     */
    private static final String[] MESSAGES = {
            "account.req.BindPhoneNumberReq", "account.resp.BindPhoneNumberResp",
            "activity.req.ActivityDetailReq", "activity.resp.ActivityDetailResp",
            "album.req.AlbumListRecommendedReq", "album.resp.AlbumInfoResp",
            "common.req.DeleteManyNotifReq", "common.resp.PullNewsNotifResp",
            "discover.req.BannerReq", "discover.resp.BannerResp",
            "group.req.CreateGroupReq", "group.resp.CreateGroupResp",
            "hardware.req.AlterMasterReq", "hardware.resp.AlterMasterResp",
            "live.req.LiveCommentAddReq", "live.resp.LiveCommentAddResp",
            "mainpage.req.ClickAlbumReq", "mainpage.resp.ClickAlbumResp",
            "payservice.req.AlbumOrderIncReq", "payservice.resp.AlbumDetailResp",
            "reporting.req.BannerClicksReq",
            "topic.req.CancelLikeTopicDiscussReq", "topic.resp.DiscussTopicResp",
            "user.req.AddFavoritesReq", "user.resp.AddFavoritesResp",
            "voice.req.AddFavoriteVoiceForIdReq", "voice.resp.AddFavoriteVoiceForIdResp",
    };

    @Test
    public void eachSubPackageRoundTrips() throws Exception {
        Wire wire = new Wire();
        for (String name : MESSAGES) {
            Class<?> type = Class.forName("Jjd.messagePush.vo." + name);
            // The Builder is the nested class, made with its no-argument constructor; its setters
            // are found by field name and type.
            Object builder = Class.forName(type.getName() + "$Builder").getConstructor().newInstance();
            // Counts the fields set so far and is passed to sample, so each field gets a distinct
            // value.
            int set = 0;
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Fields of any other type get null and stay unset.
                Object value = sample(field.getType(), set);
                if (value != null) {
                    Method setter = builder.getClass().getMethod(field.getName(), field.getType());
                    setter.invoke(builder, value);
                    set++;
                }
            }
            Message message = (Message) builder.getClass().getMethod("build").invoke(builder);
            byte[] bytes = message.toByteArray();
            // Fails a message none of whose fields could be set, since an empty message would
            // prove nothing.
            assertNotEquals(name, 0, set);
            assertEquals(name, message, wire.parseFrom(bytes, type.asSubclass(Message.class)));
        }
    }

    /**
     * Values follow the count: with n = 2, Integer gives 202, Long 1002, String "value2", Double
     * 3.5; Boolean is always true.
     */
    private static Object sample(Class<?> type, int n) {
        if (type == Integer.class) {
            return 200 + n;
        } else if (type == Long.class) {
            return 1000L + n;
        } else if (type == String.class) {
            return "value" + n;
        } else if (type == Boolean.class) {
            return Boolean.TRUE;
        } else if (type == Double.class) {
            return 1.5 + n;
        }
        return null;
    }
}
