// A stand-in for the speech service that the SDK talks to, which can't be had here.
// It serves the login (/v3/auth/login), the OAuth token (/oauth/token) and text-to-speech
// (/api/tts) on one port, and speaks through Debian's espeak-ng.
// Run: java stubs/SpeechServer.java [port]   (default 20045)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SpeechServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 20045;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/v3/auth/login", SpeechServer::login);
        server.createContext("/oauth/token", SpeechServer::oauthToken);
        server.createContext("/api/tts", SpeechServer::tts);
        server.start();
        System.out.println("speech service stand-in on port " + port);
    }

    static void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        System.out.println("POST /v3/auth/login app_id=" + form.get("app_id"));
        if (filled(form.get("app_id")) && filled(form.get("api_key")) && filled(form.get("api_secret"))) {
            send(exchange, 200, "{\"code\":200,\"data\":{\"token\":\"" + UUID.randomUUID() + "\"}}");
        } else {
            send(exchange, 200, "{\"code\":401,\"message\":\"app_id, api_key and api_secret are required\"}");
        }
    }

    static void oauthToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        System.out.println("POST /oauth/token grant_type=" + form.get("grant_type"));
        if ("client_credentials".equals(form.get("grant_type"))
                && filled(form.get("client_id")) && filled(form.get("client_secret"))) {
            send(exchange, 200, "{\"access_token\":\"" + UUID.randomUUID() + "\"}");
        } else {
            send(exchange, 400, "{\"error\":\"invalid_client\"}");
        }
    }

    static void tts(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        System.out.println("GET /api/tts " + query);
        // 5 gives espeak's defaults: 175 words a minute, amplitude 100, pitch 50
        String[] command = {"espeak-ng", "-v", "cmn", "--stdout",
                "-s", String.valueOf(number(query.get("speed")) * 35),
                "-a", String.valueOf(number(query.get("volume")) * 20),
                "-p", String.valueOf(number(query.get("pitch")) * 10),
                query.getOrDefault("text", "")};
        byte[] wav = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start()
                .getInputStream().readAllBytes();
        byte[] pcm = wav.length > 44 ? Arrays.copyOfRange(wav, 44, wav.length) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        write(exchange, 200, pcm);
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        return parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    static int number(String value) {
        return filled(value) ? Integer.parseInt(value) : 5;
    }

    static boolean filled(String value) {
        return value != null && !value.isEmpty();
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        write(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    static void write(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }
}
