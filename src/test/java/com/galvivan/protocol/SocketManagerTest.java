package com.galvivan.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvivan.AppHarness;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.squareup.wire.Message;

import Jjd.messagePush.vo.account.resp.LoginResp;
import Jjd.messagePush.vo.account.resp.RegisterResp;
import Jjd.messagePush.vo.account.resp.SignAnonymousResp;
import Jjd.messagePush.vo.hardware.req.HwGroupInitReq;
import Jjd.messagePush.vo.hardware.resp.HwGroupInitResp;
import Jjd.messagePush.vo.user.resp.ViewPersonalInfoResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The socket client against the server stand-in, the way the app's models use it.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {

    private SocketManager socket;

    @Before
    public void connect() throws Exception {
        AppHarness.startServer();
        // A login still marked running by an earlier test would hold back this test's requests.
        SocketManager.onLogin = false;
        Context context = RuntimeEnvironment.getApplication();
        socket = SocketManager.getInstance(context);
    }

    @Test
    public void anonymousSignInRepliesThroughCallbackAndHeartbeatsKeepSession() throws Exception {
        Reply reply = new Reply();
        socket.anonymousLogin(reply);
        SignAnonymousResp resp = reply.await(SignAnonymousResp.class);
        assertEquals(36, resp.uuid.length());
        // The server drops a client that leaves a ping unanswered; the app answers them.
        AppHarness.idle(11000);
        assertTrue(MinaManager.session.isConnected());
    }

    @Test
    public void registeredAccountLogsInWrongPasswordIsRefusedAndProfileShows() throws Exception {
        Reply registered = new Reply();
        socket.getAcount_Register("13900000002", "Listener", "right-pw", "huawei", registered);
        long userId = registered.await(RegisterResp.class).userId;

        Reply wrong = new Reply();
        socket.loginSocket(0, "13900000002", "wrong-pw", null, null, false, null, wrong);
        assertEquals(Long.valueOf(0x20), wrong.await(LoginResp.class).state);
        // As the login models do once a login reply is handled.
        SocketManager.onLogin = false;

        Reply right = new Reply();
        socket.loginSocket(0, "13900000002", "right-pw", null, null, false, null, right);
        LoginResp login = right.await(LoginResp.class);
        assertEquals(Long.valueOf(130), login.state);
        assertEquals(Long.valueOf(userId), login.result.userId);

        Reply profile = new Reply();
        socket.getUserInfo(userId, userId, profile);
        assertEquals("Listener", profile.await(ViewPersonalInfoResp.class).result.nickname);
    }

    /** The harness's reply, which must also read as a message. */
    private static class Reply extends AppHarness.Reply {
        @Override
        public <T extends Message> T await(Class<T> type) throws Exception {
            T message = super.await(type);
            assertNotNull(message);
            return message;
        }
    }

    @Test
    public void olderOfTwoSameTypeRequestsSentWhileReconnectingIsAnswered() throws Exception {
        Reply connected = new Reply();
        socket.anonymousLogin(connected);
        connected.await(SignAnonymousResp.class);
        // The connection drops; two profiles are asked for at once while it is made again.
        MinaManager.breakConnect();
        final boolean[] answered = new boolean[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            socket.getUserInfo(0, 0, new OnMinaCallBackInterface() {
                @Override
                public void loading() {
                }

                @Override
                public void success(MsgCmdVo vo) {
                    answered[n] = true;
                }

                @Override
                public void failed(int errorCode) {
                    answered[n] = true;
                }
            });
        }
        AppHarness.waitUntil(() -> answered[0] && answered[1]);
    }

    @Test
    public void deviceGroupInitAskedByTwoModelsAtOnceIsAnsweredToBoth() throws Exception {
        // As the home page's member load and the discussion screen ask in one turn of the main thread.
        byte[] init = new HwGroupInitReq.Builder().userId(1L).serialNum("SN1").lastUpdateTime(0L).build().toByteArray();
        Reply members = new Reply();
        Reply discussion = new Reply();
        socket.sendRequest(-267259866, init, members);
        socket.sendRequest(-267259866, init, discussion);
        members.await(HwGroupInitResp.class);
        discussion.await(HwGroupInitResp.class);
    }
}
