package app.face.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.face.config.ApiUrls;
import app.face.config.AppConfig;

/** FaceApi against a local stand-in gateway: replies are parsed, and an ApiUrls override is where the request goes. */
@RunWith(RobolectricTestRunner.class)
public class FaceApiTest {

    private HttpServer server;
    private final Map<String, String> received = new ConcurrentHashMap<>();

    @Before
    public void startGateway() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        FaceApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        FaceApi.clearImages();
        AppConfig.tokenId = "bearer t";
        AppConfig.tokenKey = "id";
        AppConfig.deviceId = "key";
        AppConfig.accessToken = "device";
        AppConfig.apiKey = "code";
        AppConfig.torchOn = false;
    }

    @After
    public void stopGateway() {
        server.stop(0);
        AppConfig.torchOn = false;
        ApiUrls.livenessCardUrl = null;
    }

    private void answer(HttpExchange exchange) throws java.io.IOException {
        received.put("uri", exchange.getRequestURI().toString());
        received.put("token", String.valueOf(exchange.getRequestHeaders().getFirst("Token-id")));
        received.put("body", read(exchange.getRequestBody()));
        byte[] reply = "{\"message\":\"IDG-00000000\",\"object\":{\"hash\":\"hash-42\",\"liveness\":\"success\"}}"
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    @Test
    public void uploadReturnsTheHashOfTheGatewayReply() throws Exception {
        File image = File.createTempFile("near", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});

        String hash = FaceApi.uploadFile(image.getPath(), "near_portrait");

        assertEquals("hash-42", hash);
        assertEquals("/file-service/v1/addFile", received.get("uri"));
        assertEquals("id", received.get("token"));
        assertTrue(received.get("body").contains("filename=\"near_portrait.jpg\""));
    }

    @Test
    public void apiUrlsOverrideReachesTheRequest() throws Exception {
        AppConfig.torchOn = true;
        ApiUrls.livenessCardUrl = FaceApi.baseUrl + "/custom/card-liveness";

        String reply = FaceApi.checkCardLiveness("front-hash");

        assertTrue(reply.contains("\"liveness\":\"success\""));
        assertEquals("/custom/card-liveness?challenge_code=code", received.get("uri"));
        assertTrue(received.get("body").contains("\"img\":\"front-hash\""));
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
