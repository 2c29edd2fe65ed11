// Stand-in for the app's servers (fortune API, result API, app manager, icon-ad images and ad page):
// serves a small catalog from stubs/catalog.json and computes each result from the request.
// It is started in-process on a loopback port by the start example and the tests.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
    private static final String USER = "API_USER", FORTUNE_PW = "FORTUNE_API_PASSWORD", RESULT_PW = "RESULT_API_PASSWORD";
    private final HttpServer server;
    private final JSONObject catalog;
    private final Map<String, JSONObject> items = new LinkedHashMap<>();

    private ApiServer(HttpServer server, JSONObject catalog) throws JSONException {
        this.server = server;
        this.catalog = catalog;
        JSONArray a = catalog.getJSONArray("contents");
        for (int i = 0; i < a.length(); i++) items.put(a.getJSONObject(i).getString("itemcd"), a.getJSONObject(i));
    }

    public static ApiServer start() throws IOException {
        ApiServer s;
        try {
            JSONObject catalog = new JSONObject(Files.readString(Path.of("stubs/catalog.json")));
            s = new ApiServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), catalog);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        HttpServer http = s.server;
        http.createContext("/", s::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex, ex.getRequestURI().getPath());
        } catch (JSONException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path) throws IOException, JSONException {
        String[] p = path.split("/");
        if (path.matches("/dev/ad_android/[^/]+/ad\\d+\\.html")) {
            String n = path.substring(path.lastIndexOf("/ad") + 3, path.length() - 5);
            send(ex, 200, "text/html; charset=utf-8", ("<html><body>AD " + n + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/webapi/jvmaria/SenpoResult") && "POST".equals(ex.getRequestMethod())) {
            if (authorized(ex, RESULT_PW)) result(ex);
        } else if (path.equals("/external_getsugaku/MAA/contents_info")) {
            if (!authorized(ex, FORTUNE_PW)) return;
            JSONArray out = new JSONArray();
            for (JSONObject it : items.values()) {
                JSONObject o = new JSONObject();
                o.put("appCode", "MAA");
                for (String k : new String[] {"itemcd", "title", "category", "flags", "orderNum", "person", "price", "oldPrice", "recommends"}) o.put(k, it.get(k));
                o.put("openedAt", day(it.getInt("openedAtOffsetDays")));
                out.put(o);
            }
            json(ex, 200, new JSONObject().put("contents", out));
        } else if (p.length == 5 && path.startsWith("/external_getsugaku/MAA/") && p[4].equals("preresult")) {
            if (!authorized(ex, FORTUNE_PW)) return;
            JSONObject it = items.get(p[3]);
            if (it == null) { notFound(ex); return; }
            JSONArray subs = it.getJSONArray("subMenus"), offs = it.optJSONArray("subMenuOpenOffsetDays"), out = new JSONArray();
            for (int k = 0; k < subs.length(); k++)
                out.put(new JSONObject().put("subMenuTitle", subs.getString(k)).put("openedAt", day(offs == null ? 0 : offs.optInt(k, 0))));
            json(ex, 200, new JSONObject().put("preresult", out));
        } else if (path.equals("/AppManager/apps/show")) {
            if (authorized(ex, FORTUNE_PW)) json(ex, 200, new JSONObject().put("showAdFlag", catalog.getString("showAdFlag")));
        } else if (path.equals("/AppManager/apps/sort/recent")) {
            if (!authorized(ex, FORTUNE_PW)) return;
            JSONArray apps = catalog.getJSONArray("apps"), out = new JSONArray();
            int num = apps.length();
            try { num = Integer.parseInt(query(ex.getRequestURI().getRawQuery()).getOrDefault("num", "" + num)); } catch (NumberFormatException ignored) { }
            for (int i = 0; i < Math.min(num, apps.length()); i++) out.put(apps.getJSONObject(i));
            json(ex, 200, new JSONObject().put("apps", out));
        } else if (path.startsWith("/dev/app/images/Icon@2x-") && path.endsWith(".png")) {
            if (!authorized(ex, FORTUNE_PW)) return;
            String name = path.substring("/dev/app/images/Icon@2x-".length(), path.length() - 4);
            JSONArray apps = catalog.getJSONArray("apps");
            for (int i = 0; i < apps.length(); i++)
                if (apps.getJSONObject(i).getString("projectName").equals(name)) {
                    send(ex, 200, "image/png", Files.readAllBytes(Path.of("stubs/icon.png")));
                    return;
                }
            notFound(ex);
        } else notFound(ex);
    }

    private void result(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> f = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String birthday = f.getOrDefault("birthday", ""), target = f.getOrDefault("targetBirthday", "");
        if (!birthday.matches("\\d{8}")) { send(ex, 400, "text/plain; charset=utf-8", "birthday required".getBytes(StandardCharsets.UTF_8)); return; }
        String itemcd = f.getOrDefault("itemcd", "");
        JSONObject it = items.get(itemcd);
        if (it == null) { notFound(ex); return; }
        JSONArray subs = it.getJSONArray("subMenus"), texts = it.has("cardTexts") ? it.getJSONArray("cardTexts") : catalog.getJSONArray("cardTexts"), out = new JSONArray();
        String name = (f.getOrDefault("lastName", "") + " " + f.getOrDefault("firstName", "")).trim();
        for (int k = 1; k <= subs.length(); k++) {
            int card = (digitSum(birthday) + digitSum(itemcd) + k) % 3 + 1;
            String title = subs.getString(k - 1);
            String body = name + "さんのカードは" + card + "番です。<br>" + texts.getString(card - 1) + "__SEPARATE_S__「" + title + "」の鑑定は以上です。";
            JSONObject o = new JSONObject().put("id", k).put("title", title).put("body", body).put("cardId", "" + card);
            for (String key : new String[] {"imageUrl", "imageMarginLeft", "imageMarginTop", "imageMode", "imageWidth", "imageHeight"}) o.put(key, "");
            out.put(o);
        }
        json(ex, 200, new JSONObject().put("result", out).put("motifDataMe", motif(birthday))
                .put("motifDataYou", motif(target.matches("\\d{8}") ? target : birthday)));
    }

    private static String motif(String ymd) {
        int md = Integer.parseInt(ymd.substring(4, 6)) + Integer.parseInt(ymd.substring(6, 8));
        return (digitSum(ymd.substring(0, 4)) % 3 + 1) + "_" + (md % 3 + 1);
    }

    private static int digitSum(String s) {
        int sum = 0;
        for (char c : s.toCharArray()) if (Character.isDigit(c)) sum += c - '0';
        return sum;
    }

    private static String day(int offset) { return LocalDate.now().plusDays(offset) + " 00:00:00"; }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        if (q == null || q.isEmpty()) return m;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static boolean authorized(HttpExchange ex, String password) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString((USER + ":" + password).getBytes(StandardCharsets.UTF_8));
        if (expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) return true;
        ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"api\"");
        send(ex, 401, "text/plain; charset=utf-8", "unauthorized".getBytes(StandardCharsets.UTF_8));
        return false;
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange ex, int code, JSONObject o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}
