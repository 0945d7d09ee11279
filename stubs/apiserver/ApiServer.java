// Stand-in for the app's PHP back end (api.php), which this repository does not hold: a small
// working server on the JDK's HttpServer. It keeps users, listings, categories, favourites and push
// tokens in memory, seeded from seed.json beside it, and serves POST api.php (the JSON operations
// and the multipart listing post) and GET img/<name> (the seed's and the uploaded pictures).
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    public static final File DIR = new File("stubs/apiserver");
    private static final int PAGE = 10;
    private static final int ALL_CATS = 8000;
    private static final int ALL_CITIES = 500;
    private final Gson gson = new Gson();
    private final HttpServer http;
    private final File uploads;
    private final TreeMap<Integer, JsonObject> cats = new TreeMap<>();
    private final TreeMap<Integer, JsonObject> users = new TreeMap<>();
    private final TreeMap<Integer, JsonObject> items = new TreeMap<>();
    private final Set<String> favs = new HashSet<>();
    private volatile boolean online = true;
    private volatile boolean failing = false;

    public ApiServer(int port) throws IOException {
        uploads = Files.createTempDirectory("petsapi").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        reset();
    }

    public String url() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Off, it drops every connection unanswered, as a server that is down. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    /** On, api.php answers status 500 with no JSON, as PHP does on a fatal error. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public synchronized boolean isFavourite(int uid, int itemid) {
        return favs.contains(uid + ":" + itemid);
    }

    public synchronized String token(int uid) {
        return str(users.get(uid), "token");
    }

    /** Back to the seed data. */
    public synchronized void reset() throws IOException {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        cats.clear();
        users.clear();
        items.clear();
        favs.clear();
        for (JsonElement e : seed.getAsJsonArray("cats")) {
            JsonObject cat = e.getAsJsonObject();
            cat.addProperty("image_url", url() + "img/" + cat.remove("image").getAsString());
            cats.put(cat.get("id").getAsInt(), cat);
        }
        for (JsonElement e : seed.getAsJsonArray("users"))
            users.put(e.getAsJsonObject().get("uid").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            List<String> urls = new ArrayList<>();
            for (JsonElement name : item.getAsJsonArray("images"))
                urls.add(url() + "img/" + name.getAsString());
            item.remove("images");
            fill(item, urls);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!online)
                return;
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/img/")) {
                String name = new File(path).getName();
                File file = new File(uploads, name).isFile() ? new File(uploads, name) : new File(DIR, "img/" + name);
                if (!file.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
                }
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || !"/api.php".equals(path)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (failing) {
                send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject reply;
            synchronized (this) {
                if (type != null && type.startsWith("multipart/form-data")) {
                    reply = post(type.substring(type.indexOf("boundary=") + 9), body);
                } else {
                    reply = operation(new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
            send(ex, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject reply(String result, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("message", message);
        return o;
    }

    private JsonObject operation(JsonObject req) {
        String op = String.valueOf(str(req, "operation"));
        JsonObject user = req.getAsJsonObject("user");
        if ("register".equals(op))
            return register(user);
        if ("login".equals(op))
            return login(user);
        JsonObject me = null;
        if (num(user, "uid") != 0) {
            me = users.get(num(user, "uid"));
            if (me == null || !str(me, "password").equals(str(user, "password")))
                return reply("logout", "Please log in again");
        }
        if ("fcmreg".equals(op)) {
            if (me == null)
                return reply("failure", "Log in first");
            me.addProperty("token", str(req.getAsJsonObject("token"), "newtoken"));
            return reply("success", "Token saved");
        }
        if ("dataop".equals(op))
            return dataop(String.valueOf(str(req, "parent")), str(req, "subtype"), me, req.getAsJsonObject("misc"));
        return reply("failure", "Unknown operation");
    }

    private JsonObject register(JsonObject user) {
        for (String key : new String[]{"name", "phone", "email", "password"}) {
            if (str(user, key) == null || str(user, key).isEmpty())
                return reply("failure", "The " + key + " is missing");
        }
        for (JsonObject u : users.values()) {
            if (str(u, "email").equalsIgnoreCase(str(user, "email")))
                return reply("failure", "This e-mail is already registered");
        }
        JsonObject u = new JsonObject();
        int uid = users.isEmpty() ? 1 : users.lastKey() + 1;
        u.addProperty("uid", uid);
        for (String key : new String[]{"name", "phone", "email", "password"})
            u.addProperty(key, str(user, key));
        u.addProperty("username", str(user, "email"));
        u.addProperty("city", num(user, "city"));
        users.put(uid, u);
        JsonObject o = reply("success", "Registered");
        o.add("user", u);
        return o;
    }

    private JsonObject login(JsonObject user) {
        for (JsonObject u : users.values()) {
            if (str(u, "email").equalsIgnoreCase(String.valueOf(str(user, "email")))
                    && str(u, "password").equals(str(user, "password"))) {
                JsonObject o = reply("success", "Logged in");
                o.add("user", u);
                return o;
            }
        }
        return reply("failure", "Wrong e-mail or password");
    }

    private JsonObject dataop(String parent, String subtype, JsonObject me, JsonObject misc) {
        int itemid = num(misc, "itemid");
        JsonObject item = items.get(itemid);
        JsonObject o = reply("success", null);
        if ("cats".equals(parent)) {
            // Main categories, or the sub-categories of misc.catid (absent or 8000: all of them).
            int catid = num(misc, "catid");
            JsonArray list = new JsonArray();
            for (JsonObject cat : cats.values()) {
                int of = cat.get("parent").getAsInt();
                if ("main".equals(subtype) ? of == 0 : of != 0 && (catid == 0 || catid == ALL_CATS || of == catid))
                    list.add(cat);
            }
            o.add("cats", list);
        } else if ("items".equals(parent) && "home".equals(subtype)) {
            o.add("items", page(new ArrayList<>(items.values()), 1));
        } else if ("items".equals(parent) && "listing".equals(subtype)) {
            return listing(me, misc);
        } else if (item == null) {
            return reply("failure", "This listing is no longer there");
        } else if ("items".equals(parent) && "singleview".equals(subtype)) {
            item.addProperty("views", item.get("views").getAsInt() + 1);
            JsonObject shown = shown(item);
            shown.addProperty("fav", me != null && favs.contains(me.get("uid") + ":" + itemid) ? 1 : 0);
            o.add("item", shown);
        } else if ("actionset".equals(parent) && "fav".equals(str(misc, "type"))) {
            if (me == null)
                return reply("failure", "Log in to keep favourites");
            String key = me.get("uid") + ":" + itemid;
            if (!favs.remove(key))
                favs.add(key);
        } else if ("actionget".equals(parent) && "phone".equals(str(misc, "type"))) {
            JsonObject phone = new JsonObject();
            phone.addProperty("phone", str(item, "phone"));
            o.add("item", phone);
        } else {
            return reply("failure", "Unknown request");
        }
        return o;
    }

    private JsonObject listing(JsonObject me, JsonObject misc) {
        String type = String.valueOf(str(misc, "type"));
        int scat = num(misc, "scatid");
        int city = num(misc, "cityid");
        int userid = num(misc, "userid");
        String q = str(misc, "searchq");
        if (me == null && ("favorite".equals(type) || "myitems".equals(type)))
            return reply("failure", "Log in first");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items.values()) {
            int catid = item.get("catid").getAsInt();
            boolean catok = scat == 0 || scat == ALL_CATS || catid == scat || cats.get(catid).get("parent").getAsInt() == scat;
            boolean ok;
            if ("sublist".equals(type))
                ok = catok;
            else if ("search".equals(type))
                ok = catok && (city == 0 || city == ALL_CITIES || item.get("cityid").getAsInt() == city);
            else if ("favorite".equals(type))
                ok = favs.contains(me.get("uid") + ":" + item.get("id"));
            else if ("myitems".equals(type))
                ok = item.get("userid").equals(me.get("uid"));
            else if ("useritems".equals(type))
                ok = item.get("userid").getAsInt() == userid;
            else
                return reply("failure", "Unknown listing type");
            if (ok && q != null && !q.isEmpty()) {
                String text = (str(item, "title") + " " + str(item, "desc")).toLowerCase(Locale.ROOT);
                ok = text.contains(q.toLowerCase(Locale.ROOT));
            }
            if (ok)
                found.add(item);
        }
        JsonObject o = reply("success", null);
        o.add("items", page(found, Math.max(1, num(misc, "page"))));
        return o;
    }

    /** Newest first, PAGE a page; without the phone, which actionget gives. */
    private JsonArray page(List<JsonObject> list, int page) {
        JsonArray out = new JsonArray();
        for (int i = list.size() - 1 - (page - 1) * PAGE; i >= 0 && out.size() < PAGE; i--)
            out.add(shown(list.get(i)));
        return out;
    }

    private static JsonObject shown(JsonObject item) {
        JsonObject copy = item.deepCopy();
        copy.remove("phone");
        return copy;
    }

    /** Adds the fields that the server derives, and keeps the listing. */
    private void fill(JsonObject item, List<String> urls) {
        int id = item.get("id").getAsInt();
        JsonObject cat = cats.get(item.get("catid").getAsInt());
        item.addProperty("category", str(cat, "name"));
        item.addProperty("user_name", str(users.get(item.get("userid").getAsInt()), "name"));
        item.addProperty("item_url", "item/" + id);
        JsonArray album = new JsonArray();
        for (String url : urls) {
            JsonObject image = new JsonObject();
            image.addProperty("image_url", url);
            album.add(image);
        }
        item.add("album", album);
        item.addProperty("have_album", urls.isEmpty() ? 0 : 1);
        item.addProperty("image_url", urls.isEmpty() ? null : urls.get(0));
        items.put(id, item);
    }

    /** The multipart listing post; the reply is a Respond (error, message). */
    private JsonObject post(String boundary, byte[] body) throws IOException {
        JsonObject form = new JsonObject();
        Map<String, byte[]> files = new TreeMap<>();
        Pattern name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        for (int at = indexOf(data, delim, 0); at >= 0; ) {
            int start = at + delim.length + 2;
            int next = indexOf(data, delim, start);
            if (next < 0)
                break;
            int split = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            Matcher m = name.matcher(new String(data, start, split - start, StandardCharsets.UTF_8));
            if (m.find()) {
                byte[] content = java.util.Arrays.copyOfRange(data, split + 4, next);
                if (m.group(3) != null)
                    files.put(m.group(3), content);
                else
                    form.addProperty(m.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        JsonObject me = users.get(num(form, "user_id"));
        if (me == null || !str(me, "password").equals(str(form, "password"))) {
            o.addProperty("message", "Please log in again");
            return o;
        }
        for (String key : new String[]{"title", "desc", "location", "phone"}) {
            if (str(form, key) == null || str(form, key).isEmpty()) {
                o.addProperty("message", "The " + key + " is missing");
                return o;
            }
        }
        if (!cats.containsKey(num(form, "category"))) {
            o.addProperty("message", "Choose a category");
            return o;
        }
        int id = items.isEmpty() ? 1 : items.lastKey() + 1;
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        for (String key : new String[]{"title", "desc", "location", "phone", "price"})
            item.addProperty(key, str(form, key));
        for (String[] key : new String[][]{{"catid", "category"}, {"cityid", "city"}, {"currency", "currency"}, {"purpose", "purpose"}})
            item.addProperty(key[0], num(form, key[1]));
        item.add("userid", me.get("uid"));
        item.addProperty("featured", 0);
        item.addProperty("views", 0);
        item.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date()));
        List<String> urls = new ArrayList<>();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            String saved = id + "_" + (urls.size() + 1) + "_" + new File(file.getKey()).getName();
            Files.write(new File(uploads, saved).toPath(), file.getValue());
            urls.add(url() + "img/" + saved);
        }
        fill(item, urls);
        o.addProperty("error", false);
        o.addProperty("message", "Listing posted");
        return o;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }
}
