/*
 * Runs one speech request end to end under Robolectric against a live server given by system
 * properties. It broadcasts the init action so the SDK logs in, then polls TtsManager.token for up
 * to about five seconds. Next it builds a synthesizer whose listener gathers PCM chunks and
 * releases a latch on completion or failure. A voice change is broadcast if one was asked for, and
 * then toSpeech is called. After waiting up to 30 seconds, it writes whatever bytes arrived to
 * target/tts.pcm.
 */
package com.obmetor.tts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obmetor.tts.interfaces.ITtsManager;
import com.obmetor.tts.listeners.TtsListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: plays an app's part against a speech service, by default
 * stubs/SpeechServer.java on this machine. Run with
 * mvn -q test -Dtest=TtsExample -Dtext="Hello world" [-Dvoice=Xiaoyan] [-Dserver=URL] [-DauthURL=URL]
 * [-Dapp=ID -Dkey=KEY -Dsecret=SECRET]
 */
@RunWith(RobolectricTestRunner.class)
public class TtsExample {

    @Test
    public void speak() throws Exception {
        TtsManager.debug(true);
        String server = System.getProperty("server", "http://127.0.0.1:20045/api/tts");
        TtsConfig config = new TtsConfig(System.getProperty("app", "demo-app"),
                System.getProperty("key", "demo-key"), System.getProperty("secret", "demo-secret"));
        config.setTtsUrl(server);
        config.setAuthPort(URI.create(server).getPort());
        if (System.getProperty("authURL") != null) {
            config.setAuthURL(System.getProperty("authURL"));
        }
        send(new Intent("RAI_TTS_ACTION_INIT").putExtra("TtsConfig", config));
        // Polls at most 50 times at 100 ms, about 5 s, and stops early once a token appears; if
        // login fails, the run still goes on with an empty token.
        for (int i = 0; i < 50 && TtsManager.token.isEmpty(); i++) {
            Thread.sleep(100);
        }
        System.out.println("token: " + TtsManager.token);

        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        // Released by whichever terminal callback fires first; if neither fires, await gives up
        // after 30 s, its result is ignored, and the file holds whatever arrived.
        CountDownLatch done = new CountDownLatch(1);
        ITtsManager tts = TtsManager.Builder().listener(new TtsListener() {
            @Override
            public void onSynthesisStarted() {
                System.out.println("onSynthesisStarted");
            }

            @Override
            public void onPrepared() {
                System.out.println("onPrepared");
            }

            @Override
            public void onBinaryReceived(byte[] buffer, String format, String trackId, boolean isLast) {
                System.out.println("onBinaryReceived " + buffer.length + " bytes of " + format + ", last: " + isLast);
                // The three-argument write is used because it declares no IOException, which this
                // callback could not throw; chunks are appended in arrival order.
                pcm.write(buffer, 0, buffer.length);
            }

            @Override
            public void onSynthesisCompleted() {
                System.out.println("onSynthesisCompleted");
                done.countDown();
            }

            @Override
            public void onTaskFailed(int code, String message, String trackId) {
                System.out.println("onTaskFailed " + code + ": " + message);
                done.countDown();
            }
        }).build();
        // Sent after build, so the change has to reach a synthesizer that already exists.
        if (System.getProperty("voice") != null) {
            send(new Intent("RAI_TTS_ACTION_CHANGE_VOICE").putExtra("voiceName", System.getProperty("voice")));
        }
        tts.toSpeech(System.getProperty("text", "你好"));
        done.await(30, TimeUnit.SECONDS);

        File out = new File("target/tts.pcm");
        // Raw samples with no header; the target directory must already exist, as it does after a
        // Maven build.
        Files.write(out.toPath(), pcm.toByteArray());
        System.out.println("wrote " + out.length() + " bytes of PCM to " + out);
    }

    /**
     * Under Robolectric a broadcast is only queued on the main looper; idle runs the queued
     * receivers before this returns, so the intent is handled before the next step.
     */
    static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
