/*
 * Stand-in for the app's API server (not to be had here): a JDK HttpServer that computes every
 * answer from a data file (stubs/api/data.json) and serves the files beside it. Lists answer
 * {"status":{"page":n,"hasmore":b},"list":[...]}; a request names the page it last received
 * (0 at first) and gets the next one, pageSize entries long.
 *   /albums?id=<cid>&page=n       albums of a category (100, 200, 300: a type's picks)
 *   /categories?id=<type>&page=n  categories of an album type (1 评书, 2 相声, 3 戏曲)
 *   /tracks?id=<aid>&page=n       an album's tracks: "<name> 第i回", rid aid*100+i
 *   /videos?id=<cid>&page=n       videos of a category
 *   /search?id=0&page=n&key=<k>   albums whose name or artist holds k
 *   /files/<rid>.wav              a track's audio: its seconds of silence
 *   /files/<name>                 a file of the data file's folder (covers)
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    private final HttpServer server;
    private final File dir;
    private final JSONObject data;

    private ApiServer(int port, File dataFile) throws IOException, JSONException {
        dir = dataFile.getParentFile();
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Port 0 takes a free port; getPort tells which.
     */
    public static ApiServer start(int port, File dataFile) throws IOException, JSONException {
        return new ApiServer(port, dataFile);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] body;
        try {
            if (path.startsWith("/files/")) {
                body = file(path.substring("/files/".length()));
            } else {
                JSONArray list = list(path.substring(1), Integer.parseInt(query.get("id")), query.get("key"), host);
                body = page(list, Integer.parseInt(query.get("page"))).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | RuntimeException e) {
            body = null;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private JSONObject page(JSONArray list, int last) throws JSONException {
        int size = data.getInt("pageSize");
        JSONArray entries = new JSONArray();
        for (int i = last * size; i < Math.min(list.length(), (last + 1) * size); i++) {
            entries.put(list.get(i));
        }
        JSONObject status = new JSONObject().put("page", last + 1).put("hasmore", (last + 1) * size < list.length());
        return new JSONObject().put("status", status).put("list", entries);
    }

    private JSONArray list(String kind, int id, String key, String host) throws JSONException {
        JSONArray albums = data.getJSONArray("albums");
        JSONArray list = new JSONArray();
        switch (kind) {
            case "categories":
                return data.getJSONObject("categories").getJSONArray(String.valueOf(id));
            case "videos":
                JSONArray videos = data.getJSONArray("videos");
                for (int i = 0; i < videos.length(); i++) {
                    JSONObject video = videos.getJSONObject(i);
                    if (video.getInt("cid") == id) {
                        list.put(new JSONObject(video.toString()).put("pic", host + "/files/" + video.getString("pic")));
                    }
                }
                return list;
            case "tracks":
                JSONObject album = album(id);
                for (int i = 1; i <= album.getInt("tracks"); i++) {
                    int rid = id * 100 + i;
                    int seconds = album.getInt("seconds");
                    list.put(new JSONObject().put("rid", rid).put("name", album.getString("name") + " 第" + i + "回")
                            .put("url", host + "/files/" + rid + ".wav").put("pic", host + "/files/" + album.getString("pic"))
                            .put("time", String.format("%02d:%02d", seconds / 60, seconds % 60)));
                }
                return list;
            case "albums":
            case "search":
                for (int i = 0; i < albums.length(); i++) {
                    JSONObject item = albums.getJSONObject(i);
                    boolean match = "albums".equals(kind)
                            ? item.getJSONArray("cids").toString().matches(".*\\b" + id + "\\b.*")
                            : item.getString("name").contains(key) || item.getString("artist").contains(key);
                    if (match) {
                        JSONObject entry = new JSONObject(item.toString()).put("pic", host + "/files/" + item.getString("pic"));
                        entry.remove("cids");
                        list.put(entry);
                    }
                }
                return list;
            default:
                throw new IllegalArgumentException(kind);
        }
    }

    private JSONObject album(int aid) throws JSONException {
        JSONArray albums = data.getJSONArray("albums");
        for (int i = 0; i < albums.length(); i++) {
            if (albums.getJSONObject(i).getInt("aid") == aid) {
                return albums.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("no album " + aid);
    }

    private byte[] file(String name) throws IOException, JSONException {
        if (name.matches("\\d+\\.wav")) {
            int rid = Integer.parseInt(name.substring(0, name.length() - 4));
            JSONObject album = album(rid / 100);
            if (rid % 100 < 1 || rid % 100 > album.getInt("tracks")) {
                return null;
            }
            return silence(album.getInt("seconds"));
        }
        File file = new File(dir, name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /**
     * A WAV file of 8 kHz, 8-bit mono silence.
     */
    private static byte[] silence(int seconds) throws IOException {
        int rate = 8000;
        int size = seconds * rate;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + size);
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 36 + size, 4);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, rate, 4);
        writeInt(out, rate, 4);
        writeInt(out, 1, 2);
        writeInt(out, 8, 2);
        out.write("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, size, 4);
        for (int i = 0; i < size; i++) {
            out.write(0x80);
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }
}
