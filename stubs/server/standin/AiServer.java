/*
 * A plain stand-in for the language-model service behind AppSettings.aiServerUrl and
 * aiTestServerUrl; no model is run. getSeqSolution fits a constant difference or a constant ratio to
 * the terms sent, and getSeqTest / getSeqTest2 make arithmetic, geometric, square and Fibonacci-like
 * series for the level and count asked. Started on a loopback port by the tests and by AppStart.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AiServer {
    private final HttpServer server;
    private final Random random = new Random();
    /** The decoded query of the last request, for the tests. */
    public volatile Map<String, String> lastQuery;

    private AiServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back; backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AiServer start() throws IOException {
        return new AiServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // A missing query gives no pairs. Pairs without '=' or with an empty name are skipped,
        // only values are decoded, and a repeated name keeps its last value.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        lastQuery = query;
        String path = exchange.getRequestURI().getPath();
        Object reply = null;
        if (path.equals("/getSeqSolution")) {
            // The solutions JSON is embedded as a fenced block in the message text, not given as a
            // JSON field.
            reply = chat("Here are the patterns that fit:\n```json\n" + solve(query.get("operands")) + "\n```");
        } else if (path.equals("/getSeqTest") || path.equals("/getSeqTest2")) {
            // Missing parameters default to level simple, age 10 and 12 questions.
            String level = query.getOrDefault("level", "simple");
            int age = Integer.parseInt(query.getOrDefault("age", "10"));
            Object test = chat(makeTest(level, Integer.parseInt(query.getOrDefault("numquest", "12")), age));
            if (path.equals("/getSeqTest2")) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("level", level);
                // Age 13 gives 13-14 and age 19 gives 18+; any age up to 12 falls in 10-12.
                info.put("ageCategory", age <= 12 ? "10-12" : age <= 14 ? "13-14" : age <= 16 ? "15-16" : age <= 18 ? "17-18" : "18+");
                info.put("language", query.get("lang"));
                info.put("dateCreated", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
                Map<String, Object> wrapper = new LinkedHashMap<>();
                wrapper.put("test_info", info);
                wrapper.put("test", test);
                test = wrapper;
            }
            reply = test;
        }
        // Any other path gets status 404 and the body {}.
        byte[] body = (reply == null ? "{}" : new Gson().toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The chat-completion shape: {"choices":[{"message":{"content":...}}]}. */
    private static Object chat(String content) {
        return Map.of("choices", List.of(Map.of("message", Map.of("content", content))));
    }

    /** The terms before the first "?" (letters count by their place in the alphabet). */
    private static String solve(String operands) {
        List<Double> terms = new ArrayList<>();
        boolean letters = false;
        // Commas and runs of whitespace both separate terms; null operands are read as empty.
        for (String t : (operands == null ? "" : operands).trim().split("[,\\s]+")) {
            // Reading stops at the first token holding '?', so 2, 4, ?, 8 keeps only 2 and 4.
            if (t.contains("?")) break;
            // letters follows the last token read, so the whole list is judged by its final term;
            // a single letter counts from a as 1.
            letters = t.matches("[a-zA-Z]");
            try {
                terms.add(letters ? Character.toLowerCase(t.charAt(0)) - 'a' + 1.0 : Double.parseDouble(t));
            } catch (NumberFormatException e) {
                // One unreadable token, such as the empty token from empty operands, empties the
                // list, so no solution is given.
                terms.clear();
                break;
            }
        }
        List<Map<String, String>> solutions = new ArrayList<>();
        if (terms.size() >= 3) {
            // A first term of 0 makes r NaN, which turns the ratio test off from the start.
            double d = terms.get(1) - terms.get(0), r = terms.get(0) == 0 ? Double.NaN : terms.get(1) / terms.get(0);
            boolean diff = true, ratio = !Double.isNaN(r);
            for (int i = 2; i < terms.size(); i++) {
                // Each check allows 1e-9 for rounding. For 2, 4, 8 the difference test fails at
                // 8-4, but ratio 2 holds, so the next term is 16.
                diff &= Math.abs(terms.get(i) - terms.get(i - 1) - d) < 1e-9;
                ratio &= Math.abs(terms.get(i) - terms.get(i - 1) * r) < 1e-9;
            }
            double last = terms.get(terms.size() - 1);
            if (diff) solutions.add(solution(terms, last + d, "a[n] = a[n-1] + " + text(d), letters));
            if (ratio) solutions.add(solution(terms, last * r, "a[n] = a[n-1] * " + text(r), letters));
        }
        return new Gson().toJson(Map.of("solutions", solutions));
    }

    private static Map<String, String> solution(List<Double> terms, double next, String pattern, boolean letters) {
        List<String> all = new ArrayList<>();
        for (double t : terms) all.add(letters ? String.valueOf((char) ('a' + (int) t - 1)) : text(t));
        // A next letter outside 1 to 26 becomes empty: x, y, z gives 27 and so an empty next.
        String nextText = letters ? (next >= 1 && next <= 26 ? String.valueOf((char) ('a' + (int) next - 1)) : "") : text(next);
        all.add(nextText);
        Map<String, String> s = new LinkedHashMap<>();
        s.put("sequence", String.join(", ", all));
        s.put("next", nextText);
        s.put("pattern", pattern);
        return s;
    }

    private static String text(double v) {
        // Whole values print without a decimal part: 8.0 gives 8, while 2.5 stays 2.5.
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /**
     * {"solutions":[{"sequence":["2","5","?",...],"solution":[2,5,8,...],"pattern","description"}]}:
     * simple gives arithmetic and doubling series with one blank; medium adds ratios up to 3 and
     * squares, with a second blank at the end; hard adds ratios up to 4 and Fibonacci-like sums.
     * Older ages get larger numbers.
     */
    private String makeTest(String level, int count, int age) {
        // kind is drawn below kinds: 0 arithmetic and 1 ratio for simple, 2 squares added for
        // medium, and 3 Fibonacci-like sums added for hard.
        int kinds = level.equals("hard") ? 4 : level.equals("medium") ? 3 : 2;
        // Any level other than simple gets a second blank, even one that is neither medium nor
        // hard.
        int blanks = level.equals("simple") ? 1 : 2;
        List<Map<String, Object>> items = new ArrayList<>();
        for (int q = 0; q < count; q++) {
            int kind = random.nextInt(kinds), length = 6 + random.nextInt(2);
            // age must be positive, since it is a bound for nextInt. With age 10, a runs 1 to 10
            // and b runs 2 to 6; r is 2 for simple, 2 or 3 for medium, and 2 to 4 for hard.
            long a = 1 + random.nextInt(age), b = 2 + random.nextInt(kinds == 2 ? 5 : age / 3 + 2), r = 2 + random.nextInt(kinds - 1);
            // Kind k's pattern sits at 2k and its description at 2k+1. The square pattern counts n
            // from 1: for b 3 it gives (1+2)^2 = 9, the same first term the loop computes as
            // (0+3)^2.
            String[] text = {"a[n] = a[n-1] + " + b, "Each term adds " + b + " to the one before.",
                    "a[n] = a[n-1] * " + r, "Each term is " + r + " times the one before.",
                    "a[n] = (n + " + (b - 1) + ")^2", "The squares of the numbers from " + b + " on.",
                    "a[n] = a[n-1] + a[n-2]", "Each term is the sum of the two before it."};
            List<Long> terms = new ArrayList<>();
            List<String> sequence = new ArrayList<>();
            for (int n = 0; n < length; n++) {
                // prev is read only by the ratio and Fibonacci-like kinds.
                long prev = n == 0 ? a : terms.get(n - 1);
                // With a 1, b 2 and r 2: arithmetic gives 1, 3, 5; ratio gives 1, 2, 4; squares
                // give 4, 9, 16; Fibonacci-like sums give 1, 3, 4, 7, 11.
                terms.add(kind == 0 ? a + b * n : kind == 1 ? (n == 0 ? a : prev * r)
                        : kind == 2 ? (n + b) * (n + b) : n < 2 ? a + n * b : prev + terms.get(n - 2));
                sequence.add(String.valueOf(terms.get(n)));
            }
            // The inner blank falls at index 2 to length-3, never on the first two terms or the
            // last; length 6 gives index 2 or 3.
            sequence.set(2 + random.nextInt(length - 4), "?");
            if (blanks > 1) sequence.set(length - 1, "?");
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("sequence", sequence);
            item.put("solution", terms);
            item.put("pattern", text[2 * kind]);
            item.put("description", text[2 * kind + 1]);
            items.add(item);
        }
        return new Gson().toJson(Map.of("solutions", items));
    }
}
