package com.galvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.UserInfo2;
import com.galvivan.models.common.LoginInModel;
import com.galvivan.models.common.interfaces.LoginInInterface;
import com.galvivan.models.publish.VoiceUploadModel;
import com.galvivan.models.publish.callback.PublishCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.MinaManager;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.ServerAddress;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import Jjd.messagePush.vo.account.resp.LoginResp;
import Jjd.messagePush.vo.account.resp.RegisterResp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Runs the app against the server stand-in on 127.0.0.1: starts the server once, points the app's
 * server setting at it, and lets the main looper run while the socket answers. It also holds the
 * steps the job tests share: logging the app out, registering and logging in users through the
 * app's socket or login model, publishing, waiting for a request's reply, and reaching the server
 * stand-in's data.
 */
public final class AppHarness {

    private static StandInServer server;


    private AppHarness() {
    }

    /** Starts the server stand-in (once, on free ports) and points the app at it. */
    public static synchronized void startServer() throws IOException {
        // Test classes may run in separate class loaders: the server of an earlier one keeps running.
        if (server == null && System.getProperty(ServerAddress.PROPERTY) == null) {
            int socketPort = freePort();
            int httpPort = freePort();
            server = new StandInServer();
            server.start(socketPort, httpPort);
            System.setProperty(ServerAddress.PROPERTY, "127.0.0.1:" + socketPort + ":" + httpPort);
        }
        rearmEventBus();
    }

    /**
     * Robolectric empties the main looper between tests. A message of the event bus's main-thread poster dropped so
     * would leave the poster marked active with its posts queued, and no event posted off the main thread (such as
     * the shutdown countdown's ticks) would reach a screen again: the stale posts go, the poster starts idle.
     */
    private static void rearmEventBus() {
        try {
            Object poster = field(de.greenrobot.event.EventBus.getDefault(), "mainThreadPoster");
            Object queue = field(poster, "queue");
            java.lang.reflect.Method poll = queue.getClass().getDeclaredMethod("poll");
            poll.setAccessible(true);
            while (poll.invoke(queue) != null) {
                // dropped
            }
            set(poster, "handlerActive", false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Lets the main looper and the app's clock run, in step with the real clock, until the condition holds (at most 15 s). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Lets the main looper and the app's clock run for the given time, in step with the real clock. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Waits for the activity to start another screen and starts that screen. */
    public static Activity next(Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The texts of the visible text views of the screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        List<TextView> views = new ArrayList<TextView>();
        worded(activity.getWindow().getDecorView(), views);
        for (TextView view : views) {
            if (view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** The shown text views below the view that show a word or a hint, top to bottom. */
    private static void worded(View view, List<TextView> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && showsWord((TextView) view)) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                worded(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static boolean showsWord(TextView view) {
        return view.getText().length() > 0 || (view.getHint() != null && view.getHint().length() > 0);
    }

    /**
     * Taps the view as a user would on a 480x800 screen: it must be shown, have a size and show a word
     * or a picture; a click on a hidden or zero-size view would prove nothing.
     */
    public static void tap(View view) {
        layOut(view);
        String name = name(view);
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name + " shows neither a word nor a picture", showsSomething(view));
        view.performClick();
    }

    /** Taps the activity's view of that id (see {@link #tap(View)}). */
    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id + " on " + activity.getClass().getSimpleName(), view != null);
        tap(view);
    }

    /** Asserts that the two shown views sit side by side: the second starts right of the first's end, on the same line. */
    public static void assertBeside(View left, View right) {
        int[] a = new int[2];
        int[] b = new int[2];
        left.getLocationOnScreen(a);
        right.getLocationOnScreen(b);
        assertTrue(name(left) + " and " + name(right) + " are not side by side", left.isShown() && right.isShown()
                && b[0] >= a[0] + left.getWidth() && b[1] < a[1] + left.getHeight() && a[1] < b[1] + right.getHeight());
    }

    /** The row the list shows on the screen for that position of its adapter (after its headers). */
    public static View shownRow(android.widget.AbsListView list, int position) {
        layOut(list);
        int index = position - list.getFirstVisiblePosition();
        if (list instanceof android.widget.ListView) {
            index += ((android.widget.ListView) list).getHeaderViewsCount();
        }
        View row = list.getChildAt(index);
        assertTrue("row " + position + " is not shown", row != null);
        return row;
    }

    /**
     * Holds a finger on the view for the time, as a user would on a 480x800 screen (see {@link #tap(View)}): the
     * touch goes down and up through the window at the view's middle while the app's clock runs.
     */
    public static void hold(View view, long millis) throws InterruptedException {
        layOut(view);
        assertTrue(name(view) + " is not shown with a size and a word or a picture", showsSomething(view));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(millis);
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The controls of the window that a user cannot use: shown views with a click listener that have
     * no size or show neither a word nor a picture.
     */
    public static List<String> unusable(View anyView) {
        layOut(anyView);
        List<String> found = new ArrayList<String>();
        unusable(anyView.getRootView(), found);
        return found;
    }

    private static void unusable(View view, List<String> found) {
        if (!view.isShown()) {
            return;
        }
        if (view.hasOnClickListeners()) {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                found.add(name(view) + " has no size");
            } else if (!showsSomething(view)) {
                found.add(name(view) + " shows neither a word nor a picture");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unusable(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Runs the pending layout of the view's window; a window not yet laid out gets 480x800 at most. */
    private static void layOut(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = view.getRootView();
        if (root.getWidth() == 0 || root.isLayoutRequested()) {
            int width = root.getWidth() > 0 ? root.getWidth() : 480;
            int height = root.getHeight() > 0 ? root.getHeight() : 800;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
    }

    /** Whether the view, or a shown child of it with a size, shows a word or a picture. */
    private static boolean showsSomething(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (showsWord(text)) {
                return true;
            }
            for (android.graphics.drawable.Drawable drawable : text.getCompoundDrawables()) {
                if (drawable != null) {
                    return true;
                }
            }
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return true;
        }
        if (view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsSomething(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
            return false;
        }
        // A plain or custom view shows its picture as its background or draws itself.
        return view.getBackground() != null || !view.getClass().getName().startsWith("android.");
    }

    private static String name(View view) {
        String id = "(no id)";
        try {
            id = view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException notAResource) {
            // a view without an id, or with one made at run time
        }
        return view.getClass().getSimpleName() + " " + id;
    }

    /** Asserts that the file the URL serves is MP3 data: it begins with a frame's sync bits (0xFF 0xE0). */
    public static void assertMp3(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            int first = in.read();
            int second = in.read();
            assertTrue(url + " holds no MP3 frame", first == 0xFF && (second & 0xE0) == 0xE0);
        }
    }

    /** A recording as an MP3 file: a frame's sync bits, then bytes of its own (so its own upload hash). */
    public static File mp3File() throws IOException {
        byte[] data = new byte[4096];
        new Random().nextBytes(data);
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xFB;
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), UUID.randomUUID() + ".mp3");
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * Taps a voice's play control with the app's player bound as the Application binds it (Robolectric hands
     * over no binder), and asserts that the link the player is handed serves the voice's MP3.
     */
    public static void assertPlaysServedMp3(View play) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AudioPlayService.class);
        IBinder binder = Robolectric.buildService(AudioPlayService.class, intent).create().get().onBind(intent);
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, AudioPlayService.class), binder);
        }
        AudioPlayService.playIngAudio = null;
        tap(play);
        waitUntil(() -> AudioPlayService.playIngAudio != null);
        assertMp3(AudioPlayService.playIngAudio.getUrl());
    }

    /**
     * Asserts that a user can read the text view's word (native graphics): its colour keeps a contrast of at
     * least 3:1 with what lies behind it, the colour the view's box shows most on the drawn screen. An empty
     * field's word is its hint.
     */
    public static void assertReadable(TextView view) {
        layOut(view);
        View root = view.getRootView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.WHITE);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (int x = Math.max(at[0], 0); x < Math.min(at[0] + view.getWidth(), screen.getWidth()); x++) {
            for (int y = Math.max(at[1], 0); y < Math.min(at[1] + view.getHeight(), screen.getHeight()); y++) {
                counts.merge(screen.getPixel(x, y), 1, Integer::sum);
            }
        }
        int behind = Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
        boolean hint = view.getText().length() == 0 && view.getHint() != null;
        double word = luminance(hint ? view.getCurrentHintTextColor() : view.getCurrentTextColor()) + 0.05;
        double ground = luminance(behind) + 0.05;
        double contrast = Math.max(word, ground) / Math.min(word, ground);
        assertTrue(name(view) + " \"" + (hint ? view.getHint() : view.getText()) + "\" has a contrast of " + contrast,
                contrast >= 3);
    }

    /** Checks the words of the activity's text views of those ids (see {@link #assertReadable(TextView)}). */
    public static void assertReadable(Activity activity, int... ids) {
        for (int id : ids) {
            assertReadable((TextView) activity.findViewById(id));
        }
    }

    /** Checks the words of the dialog's shown text views, buttons and fields (see {@link #assertReadable(TextView)}). */
    public static void assertReadable(Dialog dialog) {
        List<TextView> views = new ArrayList<TextView>();
        worded(dialog.getWindow().getDecorView(), views);
        assertTrue("the dialog shows no word", !views.isEmpty());
        for (TextView view : views) {
            assertReadable(view);
        }
    }

    /** The relative luminance of the colour (WCAG 2). */
    private static double luminance(int color) {
        double luminance = 0;
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        double[] weights = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++) {
            double c = channels[i] / 255.0;
            luminance += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return luminance;
    }

    /** Draws the screen into a PNG file. */
    public static void shoot(Activity activity, File file) throws IOException {
        shoot(activity, null, file);
    }

    /** Draws the screen into a PNG file, with the dialog shown over it (if any): the screen dimmed, the dialog centred. */
    public static void shoot(Activity activity, Dialog dialog, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            layOut(window);
            canvas.drawColor(0x99000000);
            canvas.translate((480 - window.getWidth()) / 2, (800 - window.getHeight()) / 2);
            window.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Makes the app logged out: an anonymous user, and no login marked running. */
    public static void logOut() {
        // A login still marked running by an earlier test would hold back the next requests.
        SocketManager.onLogin = false;
        UserInfo2 anonymous = new UserInfo2();
        anonymous.setUserId(0L);
        AppApplication.setUser(anonymous);
        AppConfig.isLogin = false;
    }

    /** Registers a phone account through the app's socket request and returns the server's reply. */
    public static RegisterResp register(String phone, String nickname, String password) throws Exception {
        Reply registered = new Reply();
        SocketManager.getInstance(RuntimeEnvironment.getApplication())
                .getAcount_Register(phone, nickname, password, "huawei", registered);
        return registered.await(RegisterResp.class);
    }

    /**
     * Logs the account in with the app's socket login request and takes its session as the login
     * models do with the reply; the caller makes the app's user.
     */
    public static LoginResp loginSocket(String phone, String password) throws Exception {
        Reply loggedIn = new Reply();
        SocketManager.getInstance(RuntimeEnvironment.getApplication())
                .loginSocket(0, phone, password, null, null, false, null, loggedIn);
        LoginResp login = loggedIn.await(LoginResp.class);
        SocketManager.onLogin = false;
        IoHandler.uuid = UUID.fromString(login.uuid);
        MinaManager.session.setAttribute("uid", IoHandler.uuid);
        return login;
    }

    /** Logs the account in through the app's login model; the app's user becomes it. Returns its id. */
    public static long signIn(String account, String password) throws Exception {
        SocketManager.onLogin = false;
        UserInfo2 user = new UserInfo2();
        user.setUserId(0L);
        AppApplication.setUser(user);
        final int[] outcome = {0};
        new LoginInModel(RuntimeEnvironment.getApplication(), new LoginInInterface() {
            @Override
            public void loginSucceed() {
                outcome[0] = 200;
            }

            @Override
            public void loginFail(int code) {
                outcome[0] = code;
            }
        }).loginFromNativeAccount(account, password);
        waitUntil(() -> outcome[0] != 0);
        assertEquals(200, outcome[0]);
        return AppApplication.currentUser.getUserId();
    }

    /** Publishes a recording through the app's upload model, as the main page does, and waits until it is published. */
    public static void publishRecording(File audio, String title) throws Exception {
        final boolean[] published = {false};
        new VoiceUploadModel(RuntimeEnvironment.getApplication(), new PublishCallback() {
            @Override
            public void publishSucceed() {
                published[0] = true;
            }

            @Override
            public void publishFail(int code) {
            }

            @Override
            public void uploadProgress(int progress) {
            }

            @Override
            public void baiduIdentifyResult(String result) {
            }
        }).uploadVoiceFile(null, null, audio.getPath(), title, 6, "", null, false, true, 1);
        waitUntil(() -> published[0]);
    }

    /** Marks a publish done; a failed publish fails the test. */
    public static final class Published implements PublishCallback {
        private final boolean[] done;

        public Published(boolean[] done) {
            this.done = done;
        }

        @Override
        public void publishSucceed() {
            done[0] = true;
        }

        @Override
        public void publishFail(int code) {
            throw new AssertionError("publish failed " + code);
        }

        @Override
        public void uploadProgress(int progress) {
        }

        @Override
        public void baiduIdentifyResult(String result) {
        }
    }

    /**
     * The server stand-in's data, found through one of its connections: the server may have been
     * started by a test class of another class loader, so its classes are reached by reflection.
     */
    public static Object backend() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("standin.Connection")) {
                return field(thread, "backend");
            }
        }
        throw new AssertionError("no connection to the server stand-in");
    }

    /** The value of the object's field, or of the class's static field when the target is a class. */
    /**
     * Runs the steps while the server stand-in has no handler for the request type, so that each such
     * request fails; the handler is back afterwards. Returns what the steps return.
     */
    @SuppressWarnings("unchecked")
    public static <T> T withoutHandler(int type, Callable<T> steps) throws Exception {
        Object backend = backend();
        Map<Integer, Object> handlers = (Map<Integer, Object>) field(backend, "handlers");
        Object handler;
        synchronized (backend) {
            handler = handlers.remove(type);
        }
        try {
            return steps.call();
        } finally {
            synchronized (backend) {
                handlers.put(type, handler);
            }
        }
    }

    public static Object field(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target instanceof Class ? null : target);
    }

    /** Sets the object's field. */
    public static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** A caller's callback: keeps the reply that arrives on the main thread. */
    public static class Reply implements OnMinaCallBackInterface {
        protected MsgCmdVo vo;
        protected int failure;

        @Override
        public void loading() {
        }

        @Override
        public void success(MsgCmdVo msgCmdVo) {
            vo = msgCmdVo;
        }

        @Override
        public void failed(int errorCode) {
            failure = errorCode;
        }

        /** Waits for the reply, which must be no failure, and reads it as the type. */
        public <T extends Message> T await(Class<T> type) throws Exception {
            waitUntil(() -> vo != null || failure != 0);
            assertEquals(0, failure);
            return new Wire().parseFrom(vo.getMsg(), type);
        }
    }
}
