/*
 * Each test starts a fresh MockWebServer and puts TtsManager's static login state back to empty,
 * because those statics would otherwise carry over between tests. loginWith queues one canned
 * login answer, broadcasts init, captures the login request and polls until a token shows up.
 * RecordingListener turns each callback into a string, so a test can compare the whole sequence
 * once polling sees a terminal event. The tests cover the accepted login answers, the OAuth route,
 * the query sent by toSpeech, the failure codes, voice changes, interrupt and the debug switch.
 */
package com.obmetor.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obmetor.tts.interfaces.ITtsManager;
import com.obmetor.tts.listeners.TtsListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives the SDK as an app does: broadcasts to TTSReceiver, the Builder and toSpeech,
 * with MockWebServer standing for the speech service.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsSdkTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server;
     * toSpeechWithoutTokenOrServiceFails shuts it down early, and the second shutdown in tearDown
     * must then be harmless.
     */
    MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Token goes back to "" rather than null because the polling loops call token.isEmpty().
        TtsManager.instance = null;
        TtsManager.ttsManager = null;
        TtsManager.ttsConfig = null;
        TtsManager.token = "";
        TtsManager.debug = false;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    TtsConfig config(String apiKey) {
        TtsConfig config = new TtsConfig("app1", apiKey, "secret1");
        // The assertions on authServer below show that setTtsUrl keeps only the scheme and host,
        // so the port is set separately for login to reach this same server.
        config.setTtsUrl("http://localhost:" + server.getPort() + "/api/tts");
        config.setAuthPort(server.getPort());
        return config;
    }

    void broadcast(String action, String extra, Serializable value) {
        Intent intent = new Intent(action).putExtra(extra, value);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the login request as "path body", for example "/v3/auth/login
     * app_id=app1&api_key=key1&api_secret=secret1". takeRequest gives null after 5 s, so a missing
     * request ends in a NullPointerException here. When no token ever comes, as with code 401, the
     * loop waits its full 100 × 20 ms = 2 s.
     */
    String loginWith(TtsConfig config, String answer) throws Exception {
        server.enqueue(new MockResponse().setBody(answer));
        broadcast("RAI_TTS_ACTION_INIT", "TtsConfig", config);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        for (int i = 0; i < 100 && TtsManager.token.isEmpty(); i++) {
            Thread.sleep(20);
        }
        return request.getPath() + " " + request.getBody().readUtf8();
    }

    @Test
    public void initBroadcastLogsInAndKeepsToken() throws Exception {
        // A token is accepted both at the top level and under data, but code 401 leaves the token
        // empty even though the answer carries one.
        assertEquals("/v3/auth/login app_id=app1&api_key=key1&api_secret=secret1",
                loginWith(config("key1"), "{\"code\":200,\"token\":\"t1\"}"));
        assertEquals("t1", TtsManager.token);

        // Cleared so that loginWith waits for the new token instead of stopping at once on t1.
        TtsManager.token = "";
        loginWith(config("key1"), "{\"code\":200,\"data\":{\"token\":\"t2\"}}");
        assertEquals("t2", TtsManager.token);

        TtsManager.token = "";
        loginWith(config("key1"), "{\"code\":401,\"token\":\"t3\"}");
        assertEquals("", TtsManager.token);

        TtsConfig secure = new TtsConfig("app1", "key1", "secret1");
        assertTrue(secure.authServer.startsWith("https://"));
        secure.setTtsUrl("https://tts.example.com:20045/api/tts");
        assertEquals("https://tts.example.com", secure.authServer);
    }

    @Test
    public void initBroadcastWithEmptyApiKeySendsNothing() {
        broadcast("RAI_TTS_ACTION_INIT", "TtsConfig", config(""));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void authUrlTakesClientCredentialsToken() throws Exception {
        TtsConfig config = config("key1");
        // With authURL set, login becomes a client_credentials form that carries the API key and
        // secret as client id and secret, and access_token becomes the token.
        config.setAuthURL(server.url("/oauth/token").toString());
        assertEquals("/oauth/token grant_type=client_credentials&client_id=key1&client_secret=secret1",
                loginWith(config, "{\"access_token\":\"a1\"}"));
        assertEquals("a1", TtsManager.token);
    }

    static class RecordingListener implements TtsListener {
        /**
         * Synchronized because callbacks may come from another thread while the test reads the
         * list; a binary entry such as "binary PCM pcm true" records the payload, the format and
         * isLast.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onSynthesisStarted() {
            events.add("started");
        }

        @Override
        public void onPrepared() {
            events.add("prepared");
        }

        @Override
        public void onBinaryReceived(byte[] buffer, String format, String trackId, boolean isLast) {
            events.add("binary " + new String(buffer) + " " + format + " " + isLast);
        }

        @Override
        public void onSynthesisCompleted() {
            events.add("completed");
        }

        @Override
        public void onTaskFailed(int code, String message, String trackId) {
            events.add("failed " + code);
        }

        /**
         * Polls up to 250 × 20 ms = 5 s and returns the live list either way, so a timeout shows
         * up as a mismatch in the caller's assertEquals.
         */
        List<String> await() throws InterruptedException {
            for (int i = 0; i < 250 && !ended(); i++) {
                Thread.sleep(20);
            }
            return events;
        }

        boolean ended() {
            // At least one event must be recorded before this runs, since an empty list makes
            // get(-1) throw.
            String last = events.get(events.size() - 1);
            return last.equals("completed") || last.startsWith("failed");
        }
    }

    RecordingListener listener = new RecordingListener();

    ITtsManager loggedInSynthesizer() throws Exception {
        loginWith(config("key1"), "{\"code\":200,\"token\":\"t1\"}");
        // Only the voice and a speed of 8 are set here; toSpeechSendsBuilderValuesAndDeliversPcm
        // expects volume 5, pitch 5 and audiotype 4 without setting them.
        return TtsManager.Builder().listener(listener).voiceName("Xiaoyan").speed(8).build();
    }

    HttpUrl speak(ITtsManager synthesizer, String text) throws Exception {
        synthesizer.toSpeech(text);
        // Login has already used the first request, so this is the synthesis GET; after 5 s with
        // no request, takeRequest gives null and this throws.
        return server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl();
    }

    @Test
    public void toSpeechSendsBuilderValuesAndDeliversPcm() throws Exception {
        ITtsManager synthesizer = loggedInSynthesizer();
        server.enqueue(new MockResponse().setBody("PCM"));
        // The Chinese text, space, &, + and # in the text only come back whole from queryParameter
        // if toSpeech encodes the query properly.
        HttpUrl url = speak(synthesizer, "你好 world & 1+1 #2?");
        assertEquals("/api/tts", url.encodedPath());
        assertEquals("你好 world & 1+1 #2?", url.queryParameter("text"));
        assertEquals("Xiaoyan", url.queryParameter("voice_name"));
        assertEquals("8", url.queryParameter("speed"));
        assertEquals("5", url.queryParameter("volume"));
        assertEquals("5", url.queryParameter("pitch"));
        assertEquals("4", url.queryParameter("audiotype"));
        assertEquals(List.of("started", "prepared", "binary PCM pcm true", "completed"), listener.await());
    }

    @Test
    public void toSpeechWithoutTokenOrServiceFails() throws Exception {
        // No login and no config: failure 104 is expected before toSpeech returns, because it is
        // checked without waiting and no request reaches the server.
        ITtsManager synthesizer = TtsManager.Builder().listener(listener).build();
        synthesizer.toSpeech("hello");
        assertEquals(List.of("failed 104"), listener.events);
        assertEquals(0, server.getRequestCount());

        TtsManager.token = "t1";
        TtsManager.ttsConfig = config("key1");
        // With a token and config put in place directly, an HTTP 401 from the service reaches the
        // listener as code 401, after the started and prepared callbacks.
        server.enqueue(new MockResponse().setResponseCode(401).setBody("token expired"));
        synthesizer.toSpeech("hello");
        assertEquals(List.of("failed 104", "started", "prepared", "failed 401"), listener.await());

        // With the server gone the connection fails and gives 50001; events keep piling up, so
        // each expected list repeats the earlier entries.
        server.shutdown();
        synthesizer.toSpeech("hello");
        assertEquals(List.of("failed 104", "started", "prepared", "failed 401", "started", "prepared", "failed 50001"),
                listener.await());
    }

    @Test
    public void changeVoiceBroadcastReachesBuiltSynthesizer() throws Exception {
        ITtsManager synthesizer = loggedInSynthesizer();
        broadcast("RAI_TTS_ACTION_CHANGE_VOICE", "voiceName", "Xiaofeng");
        server.enqueue(new MockResponse().setBody("PCM"));
        assertEquals("Xiaofeng", speak(synthesizer, "a").queryParameter("voice_name"));

        // An empty voice name is ignored, so Xiaofeng stays in use.
        broadcast("RAI_TTS_ACTION_CHANGE_VOICE", "voiceName", "");
        server.enqueue(new MockResponse().setBody("PCM"));
        assertEquals("Xiaofeng", speak(synthesizer, "b").queryParameter("voice_name"));
    }

    @Test
    public void interruptCancelsSynthesis() throws Exception {
        ITtsManager synthesizer = loggedInSynthesizer();
        // The 3 s header delay keeps the request pending while interrupt runs; the cancel is
        // expected as failure 50001, and the pause afterwards checks that no late completion
        // follows.
        server.enqueue(new MockResponse().setBody("PCM").setHeadersDelay(3, TimeUnit.SECONDS));
        speak(synthesizer, "hello");
        synthesizer.interrupt();
        assertEquals(List.of("started", "prepared", "failed 50001"), listener.await());
        Thread.sleep(100);
        assertFalse(listener.events.contains("completed"));
    }

    @Test
    public void debugSwitchesLoggingAfterFirstLog() {
        // With debug off, an init carrying an empty key writes nothing under tag TTS; with debug
        // on, the same broadcast writes exactly one entry.
        broadcast("RAI_TTS_ACTION_INIT", "TtsConfig", config(""));
        assertTrue(ShadowLog.getLogsForTag("TTS").isEmpty());

        TtsManager.debug(true);
        broadcast("RAI_TTS_ACTION_INIT", "TtsConfig", config(""));
        assertEquals(1, ShadowLog.getLogsForTag("TTS").size());

        TtsManager.debug(false);
        // ShadowLog keeps earlier entries, so it is cleared before checking that debug(false)
        // stops logging.
        ShadowLog.clear();
        broadcast("RAI_TTS_ACTION_INIT", "TtsConfig", config(""));
        assertTrue(ShadowLog.getLogsForTag("TTS").isEmpty());
    }
}
