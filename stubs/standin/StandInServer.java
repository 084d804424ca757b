// Stands in for the servers the launcher's jobs call and that cannot be reached here: the app's own server
// (RemoteConfig.notificationUrl: /notifications, /story, /localized, /localized-skills, the skills list /skills,
// and the config ConfigManager fetches, /config), OpenWeatherMap's current weather (/weather), the gaana, saavn
// and youtube song search pages (/gaana/search/<q>, /saavn/search/<q>, /youtube/results?search_query=<q>) and the
// Google-Forms style and JSON forms the chat fills and posts (/forms/<name>, /forms/<name>.json,
// POST /forms/<name>/formResponse). Every answer is worked out from the request and the small tables in
// stubs/standin/data (system property standin.data).
package standin;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    private static final String JSON = "application/json", TEXT = "text/plain", HTML = "text/html";
    /** The answers posted to each form, by form name, in the order they came. */
    public static final Map<String, List<Map<String, String>>> RECEIVED = new LinkedHashMap<>();

    record Reply(int code, String type, String body) {}

    public static void main(String[] args) {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("StandInServer on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Serves on 127.0.0.1:port (0 picks a free port; getAddress() tells it). The app sends words with
     * spaces unencoded in its URLs (Android's HttpURLConnection encodes them, the JDK's does not) and
     * com.sun.net.httpserver cuts the request line at such a space, so a small relay on the port encodes
     * the request line and hands the connection to the HttpServer.
     */
    public static HttpServer start(int port) {
        try {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            HttpServer inner = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            inner.createContext("/", StandInServer::handle);
            inner.start();
            ServerSocket front = new ServerSocket();
            front.setReuseAddress(true);
            front.bind(new InetSocketAddress(loopback, port));
            Thread acceptor = new Thread(() -> {
                while (!front.isClosed()) {
                    try {
                        Socket client = front.accept();
                        Thread relay = new Thread(() -> relay(client, inner.getAddress().getPort()));
                        relay.setDaemon(true);
                        relay.start();
                    } catch (IOException closed) {
                    }
                }
            }, "standin-front");
            acceptor.setDaemon(true);
            acceptor.start();
            // The server returned here is already serving, unlike one from HttpServer.create,
            // which serves only after start(). Calling start() on it passes the call to the
            // started inner server. bind and the context methods act on that inner server, while
            // getAddress reports the relay's port. stop closes both.
            return new HttpServer() {
                public void bind(InetSocketAddress address, int backlog) throws IOException { inner.bind(address, backlog); }
                public void start() { inner.start(); }
                public void setExecutor(Executor executor) { inner.setExecutor(executor); }
                public Executor getExecutor() { return inner.getExecutor(); }
                public void stop(int delay) {
                    inner.stop(delay);
                    try { front.close(); } catch (IOException ignored) { }
                }
                public HttpContext createContext(String path, HttpHandler handler) { return inner.createContext(path, handler); }
                public HttpContext createContext(String path) { return inner.createContext(path); }
                public void removeContext(String path) { inner.removeContext(path); }
                public void removeContext(HttpContext context) { inner.removeContext(context); }
                public InetSocketAddress getAddress() { return (InetSocketAddress) front.getLocalSocketAddress(); }
            };
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void relay(Socket client, int innerPort) {
        try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), innerPort)) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int c; (c = in.read()) != -1 && c != '\n'; ) head.write(c);
            String line = head.toString(ISO_8859_1).trim();
            int first = line.indexOf(' '), last = line.lastIndexOf(' ');
            StringBuilder out = new StringBuilder(line.substring(0, first + 1));
            for (char c : line.substring(first + 1, last).toCharArray())
                out.append(c <= ' ' || c > 126 || "\"<>\\^`{|}".indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
            server.getOutputStream().write((out + line.substring(last) + "\r\n").getBytes(ISO_8859_1));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException ignored) {
                }
            });
            up.setDaemon(true);
            up.start();
            server.getInputStream().transferTo(client.getOutputStream());
        } catch (Exception dropped) {
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = answer(ex);
        } catch (Exception e) {
            reply = new Reply(500, TEXT, String.valueOf(e));
        }
        byte[] body = reply.body().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type() + "; charset=utf-8");
        // One request per connection, so that the relay sees every request line.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(reply.code(), body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    private static Reply answer(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath(), base = "http://" + ex.getRequestHeaders().getFirst("Host");
        Map<String, String> q = query(uri.getRawQuery());
        String lang = q.getOrDefault("lang", "en").split("[-_]")[0].toLowerCase();
        if (path.equals("/notifications")) return notifications(lang, q.get("time"), base);
        if (path.equals("/story")) return story(lang, q.get("type"), q.getOrDefault("name", ""), q.get("token"));
        if (path.equals("/localized")) return localized(lang);
        if (path.equals("/localized-skills")) return skills(lang, "base", false);
        if (path.equals("/skills")) {
            // Without lang it is the page people open in a browser; an unknown language gets the English list.
            Reply reply = skills(lang, "more", !q.containsKey("lang"));
            return reply.code() == 404 ? skills("en", "more", !q.containsKey("lang")) : reply;
        }
        if (path.equals("/config")) return config(base);
        if (path.equals("/weather")) return weather(q);
        if (path.startsWith("/gaana/search/")) return songs("gaana", path.substring("/gaana/search/".length()));
        if (path.startsWith("/saavn/search/")) return songs("saavn", path.substring("/saavn/search/".length()));
        if (path.equals("/youtube/results")) return songs("youtube", q.getOrDefault("search_query", ""));
        if (path.startsWith("/forms/")) return form(ex, path.substring("/forms/".length()), base);
        return new Reply(404, TEXT, "no stand-in for " + path);
    }

    private static Reply notifications(String lang, String time, String base) throws IOException {
        StringJoiner items = new StringJoiner(",", "{\"notificationItems\":[", "]}");
        for (String[] r : rows("notifications.txt"))
            if ((r[0].equals("*") || r[0].equals(lang)) && (r[1].equals("*") || r[1].equals(time)))
                items.add("{\"type\":" + r[2] + ",\"message\":" + js(r[3]) + ",\"url\":" + js(r[4].startsWith("/") ? base + r[4] : r[4]) + "}");
        return new Reply(200, JSON, items.toString());
    }

    /** The story, joke or poem of that type and language (else English) whose name shares most words with the asked name. */
    private static Reply story(String lang, String type, String name, String token) throws IOException {
        if (token == null || token.isEmpty()) return new Reply(403, TEXT, "");
        List<String[]> found = new ArrayList<>();
        for (String[] r : rows("stories.txt")) if (r[1].equals(type) && r[0].equals(lang)) found.add(r);
        if (found.isEmpty()) for (String[] r : rows("stories.txt")) if (r[1].equals(type) && r[0].equals("en")) found.add(r);
        if (found.isEmpty()) return new Reply(404, TEXT, "");
        // With no word in common, the name still picks one, the same one each time.
        String[] best = found.get(Math.floorMod(name.hashCode(), found.size()));
        int bestScore = 0;
        for (String[] r : found) {
            int score = score(name, r[2]);
            if (score > bestScore) {
                bestScore = score;
                best = r;
            }
        }
        return new Reply(200, TEXT, best[3]);
    }

    /** LocalizedStrings' format: a JSON list of "resourceName___text". */
    private static Reply localized(String lang) throws IOException {
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (String[] r : rows("localized.txt")) if (r[0].equals(lang)) out.add(js(r[1] + "___" + r[2]));
        return out.length() == 2 ? new Reply(404, TEXT, "") : new Reply(200, JSON, out.toString());
    }

    /** A JSON list of Skill (key, name, action, description), or the same as an HTML page. */
    private static Reply skills(String lang, String kind, boolean page) throws IOException {
        StringJoiner json = new StringJoiner(",", "[", "]");
        StringJoiner list = new StringJoiner("", "<html><head><title>Skills</title></head><body><h1>Skills</h1><ul>", "</ul></body></html>");
        for (String[] r : rows("skills.txt")) {
            if (r[0].equals(lang) && r[1].equals(kind)) {
                json.add("{\"key\":" + js(r[2]) + ",\"name\":" + js(r[2]) + ",\"action\":" + js(r[3]) + ",\"description\":" + js(r[3]) + "}");
                list.add("<li>" + html(r[2]) + " &rarr; " + html(r[3]) + "</li>");
            }
        }
        if (json.length() == 2) return new Reply(404, TEXT, "");
        return page ? new Reply(200, HTML, list.toString()) : new Reply(200, JSON, json.toString());
    }

    private static Reply config(String base) throws IOException {
        StringJoiner out = new StringJoiner(",", "{", "}");
        for (String[] r : rows("config.txt")) {
            String value = r[1].replace("{base}", base);
            out.add(js(r[0]) + ":" + (value.matches("true|false|-?\\d+") ? value : js(value)));
        }
        out.add("\"lastTimeUpdated\":" + System.currentTimeMillis());
        return new Reply(200, JSON, out.toString());
    }

    /** OpenWeatherMap's current weather for the place named in q, or for the table's city nearest to lat/lon. */
    private static Reply weather(Map<String, String> q) throws IOException {
        // Any non-empty appid is accepted here, whereas OpenWeatherMap answers 401 to a key it
        // does not know.
        if (q.getOrDefault("appid", "").isEmpty()) return new Reply(401, JSON, "{\"cod\":401,\"message\":\"Invalid API key\"}");
        String place = q.getOrDefault("q", "").split(",")[0].trim().toLowerCase();
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] r : rows("weather.txt")) {
            double distance;
            String city = r[0].toLowerCase();
            if (q.containsKey("q")) {
                distance = !place.isEmpty() && (place.contains(city) || city.contains(place)) ? -city.length() : Double.MAX_VALUE;
            } else {
                double lat = num(q.get("lat")) - num(r[2]), lon = (num(q.get("lon")) - num(r[3])) * Math.cos(Math.toRadians(num(r[2])));
                distance = lat * lat + lon * lon;
            }
            if (distance < bestDistance) {
                bestDistance = distance;
                best = r;
            }
        }
        if (best == null) return new Reply(404, JSON, "{\"cod\":\"404\",\"message\":\"city not found\"}");
        // The reply carries only coord, weather main and description, main.temp, sys.country, name
        // and cod, while OpenWeatherMap's current weather also includes fields such as humidity
        // and wind. The temperature is the table's value whatever units parameter is asked;
        // OpenWeatherMap gives Kelvin unless units is metric or imperial.
        return new Reply(200, JSON, "{\"coord\":{\"lon\":" + best[3] + ",\"lat\":" + best[2] + "},\"weather\":[{\"main\":" + js(best[5])
                + ",\"description\":" + js(best[6]) + "}],\"main\":{\"temp\":" + best[4] + "},\"sys\":{\"country\":" + js(best[1])
                + "},\"name\":" + js(best[0]) + ",\"cod\":200}");
    }

    /** A search result page of the songs sharing words with the query, best first, marked up as MusicPlayer reads each site. */
    private static Reply songs(String site, String query) throws IOException {
        List<String[]> hits = new ArrayList<>();
        for (String[] r : rows("songs.txt")) if (score(query, r[0] + " " + r[1]) > 0) hits.add(r);
        hits.sort(Comparator.comparingInt((String[] r) -> -score(query, r[0] + " " + r[1])));
        StringBuilder page = new StringBuilder("<html><head><title>" + html(query) + "</title></head><body>");
        // ytInitialData here is a flat contents list of videoRenderer entries, whereas YouTube's
        // search page nests those renderers several levels deep.
        StringJoiner youtube = new StringJoiner(",", "<script>var ytInitialData = {\"contents\":[", "]};</script>");
        for (String[] r : hits) {
            String slug = r[0].toLowerCase().replaceAll("[^a-z0-9]+", "-");
            if (site.equals("gaana"))
                page.append("<div class=\"lastend-container\"><a data-type=\"play\" href=\"/song/").append(slug).append("\">").append(html(r[0])).append("</a></div>");
            else if (site.equals("saavn"))
                page.append("<div class=\"title\"><a href=\"https://www.saavn.com/song/").append(slug).append('/').append(r[2]).append("\">").append(html(r[0])).append("</a></div>");
            else
                youtube.add("{\"videoRenderer\":{\"videoId\":" + js(r[2]) + ",\"title\":" + js(r[0] + " - " + r[1])
                        + ",\"navigationEndpoint\":{\"commandMetadata\":{\"webCommandMetadata\":{\"url\":\"/watch?v=" + r[2] + "\",\"webPageType\":\"WEB_PAGE_TYPE_WATCH\"}}}}}");
        }
        return new Reply(200, HTML, page.append(site.equals("youtube") ? youtube.toString() : "").append("</body></html>").toString());
    }

    /** GET: the form as a Google-Forms style page or, for name.json, as the JSON form format. POST: records the answers and says what came. */
    private static Reply form(HttpExchange ex, String rest, String base) throws IOException {
        String name = rest.replaceAll("(\\.json|/formResponse)$", "");
        List<String[]> fields = new ArrayList<>();
        for (String[] r : rows("forms.txt")) if (r[0].equals(name)) fields.add(r);
        if (fields.isEmpty()) return new Reply(404, TEXT, "no form " + name);
        String title = fields.get(0)[1], action = base + "/forms/" + name + "/formResponse";
        if (ex.getRequestMethod().equals("POST")) {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            boolean json = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("json");
            Map<String, String> answers = new LinkedHashMap<>();
            if (json) {
                // A JSON object of strings, as a server reads it: anything else is refused.
                String string = "\"((?:[^\"\\\\]|\\\\.)*)\"", pairs = string + "\\s*:\\s*" + string;
                if (!body.matches("\\s*\\{\\s*(" + pairs + "(\\s*,\\s*" + pairs + ")*)?\\s*}\\s*")) return new Reply(400, TEXT, "bad JSON");
                Matcher pair = Pattern.compile(pairs).matcher(body);
                while (pair.find()) answers.put(pair.group(1).replaceAll("\\\\(.)", "$1"), pair.group(2).replaceAll("\\\\(.)", "$1"));
            } else {
                answers = query(body);
            }
            int count;
            synchronized (RECEIVED) {
                List<Map<String, String>> received = RECEIVED.computeIfAbsent(name, k -> new ArrayList<>());
                received.add(answers);
                count = received.size();
            }
            String text = title + ": received " + answers.size() + " answers (" + String.join(", ", answers.values()) + "), response " + count;
            return json ? new Reply(200, JSON, "{\"titleMessage\":" + js(text) + "}")
                    : new Reply(200, HTML, "<html><body><div class=\"freebirdFormviewerViewResponseConfirmationMessage\">" + html(text) + "</div></body></html>");
        }
        if (rest.endsWith(".json")) {
            StringJoiner list = new StringJoiner(",", "[", "]");
            for (String[] r : fields) list.add("{\"name\":" + js(r[2]) + ",\"errorMessage\":" + js(r[3]) + ",\"isOptional\":false}");
            return new Reply(200, JSON, "{\"titleMessage\":" + js(title) + ",\"postType\":\"url\",\"postAction\":" + js(action) + ",\"fields\":" + list + "}");
        }
        StringBuilder page = new StringBuilder("<html><head><title>" + html(title) + "</title></head><body><div class=\"exportFormTitle\">"
                + html(title) + "</div><form action=\"" + html(action) + "\" method=\"POST\">");
        for (String[] r : fields) {
            String attributes = " name=\"" + html(r[2]) + "\" aria-label=\"" + html(r[3]) + "\"";
            page.append(r[4].equals("textarea") ? "<textarea" + attributes + "></textarea>" : "<input type=\"" + html(r[4]) + "\"" + attributes + ">");
        }
        return new Reply(200, HTML, page.append("</form></body></html>").toString());
    }

    /** How many words of the query are words of the text. */
    private static int score(String query, String text) {
        Set<String> words = new HashSet<>(Arrays.asList(text.toLowerCase().split("[^\\p{L}\\p{M}\\p{N}]+")));
        int score = 0;
        for (String word : query.toLowerCase().split("[^\\p{L}\\p{M}\\p{N}]+")) if (word.length() > 1 && words.contains(word)) score++;
        return score;
    }

    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.data", "stubs/standin/data"), file), UTF_8))
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
        return rows;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static double num(String s) {
        return Double.parseDouble(s.trim().replace(',', '.'));
    }

    private static String js(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray())
            out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return out.append('"').toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
