/*
 * Stand-in for the eKYC gateway that app.face.service.FaceApi calls (file upload, card reading, card and face
 * liveness, face compare, mask, face-service add/verify); the real gateway can't be had here. It serves on
 * 127.0.0.1 at a free port. addFile keeps the uploaded bytes and answers their SHA-256 as the hash; the other
 * endpoints answer for hashes it holds, with the fields of the sample card in card.json beside this file, and
 * with IDG-00010003 for a hash it does not hold. Reading cards and faces is beyond it: a run tells it about pictures
 * (tell(picture, Trait)) that it cannot read, that read with an empty warning list, that show a mask, another person's face or no live face or card, and it knows them again in the
 * uploads by their mean colour (the app crops and re-encodes what it uploads), answering those requests accordingly.
 */
package stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GatewayServer {

    private static final String SUCCESS = "IDG-00000000";
    private static final String NOT_HELD = "IDG-00010003";

    /** What the gateway can be told about a picture. */
    public enum Trait { UNREADABLE, WARNING_FREE, MASKED, OTHER_PERSON, NOT_LIVE }

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<Object[]> told = new CopyOnWriteArrayList<>();
    private final JsonObject cards;
    private final HttpServer server;

    private GatewayServer() throws IOException {
        cards = JsonParser.parseReader(new InputStreamReader(
                GatewayServer.class.getResourceAsStream("card.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file-service/v1/addFile", this::addFile);
        server.createContext("/ai/v1/ocr/id", exchange -> {
            JsonObject body = read(exchange), card = card(body);
            if (shows(body, Trait.WARNING_FREE, "img_front", "img_back")) {
                card.add("warning_msg", new JsonArray());
            }
            answer(exchange, !held(body, "img_front", "img_back") ? notHeld()
                    : shows(body, Trait.UNREADABLE, "img_front", "img_back") ? error("Anh giay to khong doc duoc")
                    : success(card));
        });
        server.createContext("/ai/v1/card/liveness", exchange -> {
            JsonObject body = read(exchange);
            answer(exchange, !held(body, "img") ? notHeld() : shows(body, Trait.NOT_LIVE, "img")
                    ? success(object("liveness", "failure", "liveness_msg", "Giay to gia", "fake_liveness", true, "face_swapping", false))
                    : success(object("liveness", "success", "liveness_msg", "Giay to that", "fake_liveness", false, "face_swapping", false)));
        });
        server.createContext("/ai/v1/face/liveness", exchange -> {
            JsonObject body = read(exchange);
            answer(exchange, !held(body, "img", "far_img", "near_img", "scan3d") ? notHeld()
                    : shows(body, Trait.NOT_LIVE, "img", "far_img", "near_img")
                    ? success(object("liveness", "failure", "liveness_msg", "Khuon mat gia", "is_eye_open", "yes", "blur_face", "no"))
                    : success(object("liveness", "success", "liveness_msg", "Khuon mat that", "is_eye_open", "yes", "blur_face", "no")));
        });
        server.createContext("/ai/v1/face/compare", exchange -> {
            JsonObject body = read(exchange);
            answer(exchange, !held(body, "img_front", "img_face") ? notHeld()
                    : shows(body, Trait.OTHER_PERSON, "img_face")
                    ? success(object("msg", "NOMATCH", "result", "Khuon mat khong khop", "prob", 12.0))
                    : success(object("msg", "MATCH", "result", "Khuon mat khop", "prob", 99.0)));
        });
        server.createContext("/ai/v1/face/mask", exchange -> {
            JsonObject body = read(exchange);
            answer(exchange, held(body, "img")
                    ? success(object("masked", shows(body, Trait.MASKED, "img") ? "yes" : "no")) : notHeld());
        });
        server.createContext("/face-service/face/add", exchange -> {
            JsonObject customer = read(exchange).getAsJsonObject("customer_information");
            JsonObject hashes = customer.get("extra_info").isJsonObject() ? customer.getAsJsonObject("extra_info") : new JsonObject();
            hashes.add("ipfs", customer.get("ipfs"));
            answer(exchange, held(hashes, "ipfs", "hash_front", "hash_rear") ? success(new JsonObject()) : notHeld());
        });
        server.createContext("/face-service/face/verify", exchange -> {
            JsonObject body = read(exchange);
            answer(exchange, !held(body, "img") ? notHeld() : shows(body, Trait.OTHER_PERSON, "img")
                    ? success(object("msg", "NOMATCH", "prob", 12.0)) : success(object("msg", "MATCH", "prob", 99.0)));
        });
        server.start();
    }

    public static GatewayServer start() throws IOException {
        return new GatewayServer();
    }

    /** Tells the gateway that the picture in this file (and any upload of it) has the trait. */
    public void tell(File picture, Trait trait) throws IOException {
        told.add(new Object[]{meanColour(ImageIO.read(picture)), trait});
    }

    /** Keeps the file as an earlier upload would (e.g. a card's front read before) and gives its hash. */
    public String hold(File file) throws IOException {
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        String hash = sha256(bytes);
        files.put(hash, bytes);
        return hash;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void addFile(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] file = filePart(body, "--" + type.substring(type.indexOf("boundary=") + 9));
        if (file == null) {
            answer(exchange, notHeld());
            return;
        }
        String hash = sha256(file);
        files.put(hash, file);
        answer(exchange, success(object("hash", hash)));
    }

    /** The bytes of the multipart part named "file", or null. */
    private static byte[] filePart(byte[] body, String boundary) {
        byte[] delimiter = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || end < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"file\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, end);
            }
            start = end + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** True when the body names at least one of the keys with a non-empty value and every such value is a held hash. */
    private boolean held(JsonObject body, String... keys) {
        boolean any = false;
        for (String key : keys) {
            if (body.has(key) && !body.get(key).isJsonNull() && !body.get(key).getAsString().isEmpty()) {
                if (!files.containsKey(body.get(key).getAsString())) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }

    /** True when a held file the body names under one of the keys is a picture told to have the trait. */
    private boolean shows(JsonObject body, Trait trait, String... keys) {
        for (String key : keys) {
            byte[] file = body.has(key) && !body.get(key).isJsonNull() ? files.get(body.get(key).getAsString()) : null;
            int[] colour = null;
            try {
                colour = file == null ? null : meanColour(ImageIO.read(new ByteArrayInputStream(file)));
            } catch (IOException e) {
                colour = null;
            }
            for (Object[] picture : told) {
                int[] known = (int[]) picture[0];
                if (colour != null && picture[1] == trait && Math.abs(colour[0] - known[0]) + Math.abs(colour[1] - known[1])
                        + Math.abs(colour[2] - known[2]) < 30) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int[] meanColour(BufferedImage image) {
        if (image == null) {
            return null;
        }
        long[] sum = new long[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                sum[0] += (rgb >> 16) & 0xff;
                sum[1] += (rgb >> 8) & 0xff;
                sum[2] += rgb & 0xff;
            }
        }
        long n = (long) image.getWidth() * image.getHeight();
        return new int[]{(int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n)};
    }

    /** The sample card of the document type the request names (5 passport, 6 driver licence, else an identity card). */
    private JsonObject card(JsonObject body) {
        int type = body.has("type") ? body.get("type").getAsInt() : -1;
        return cards.getAsJsonObject(type == 5 ? "passport" : type == 6 ? "driver_license" : "identity_card").deepCopy();
    }

    private static JsonObject object(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Boolean) {
                json.addProperty((String) pairs[i], (Boolean) value);
            } else if (value instanceof Number) {
                json.addProperty((String) pairs[i], (Number) value);
            } else {
                json.addProperty((String) pairs[i], (String) value);
            }
        }
        return json;
    }

    private static JsonObject success(JsonObject data) {
        JsonObject json = object("message", SUCCESS, "server_version", "1.0.0");
        json.add("object", data);
        return json;
    }

    private static JsonObject notHeld() {
        return error("Image not found");
    }

    private static JsonObject error(String text) {
        JsonObject json = object("message", NOT_HELD);
        JsonArray errors = new JsonArray();
        errors.add(text);
        json.add("errors", errors);
        return json;
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject read(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static void answer(HttpExchange exchange, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
