package com.beldelin.start;

import com.pritatro.modulebase.CommonConstans;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the maker's report servers: a small HTTP server on 127.0.0.1 that takes the
 * reporting module's posts, answers {"code":0} (or HTTP 500 while {@link #failNext} counts down)
 * and keeps each post, with the BI bodies' Base64 decoded. {@link #start()} points
 * CommonConstans' public URL fields at it. With {@link #print} set (the start sets it) it prints a
 * line for each post: its path and event name, or the size of an error-log batch.
 */
public class ReportReceiver {
    public static class Post {
        public final String path;
        public final String body;

        Post(String path, String body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    private static ReportReceiver running;
    public static boolean print = false;

    private final HttpServer server;
    private final List<Post> posts = new ArrayList<>();
    private int failures = 0;

    private ReportReceiver() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/bi")) {
                body = new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8);
            }
            boolean fail;
            synchronized (this) {
                posts.add(new Post(path, body));
                fail = failures > 0;
                if (fail) failures--;
                notifyAll();
            }
            if (print) System.out.println("report: " + path + " " + summary(body));
            byte[] answer = (fail ? "{\"code\":1}" : "{\"code\":0}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? 500 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    private static String summary(String body) {
        try {
            if (body.startsWith("[")) return "batch of " + new org.json.JSONArray(body).length();
            return new org.json.JSONObject(body).optString("event_name", body.length() + " bytes");
        } catch (org.json.JSONException e) {
            return body.length() + " bytes";
        }
    }

    /** Starts the receiver once per process and points the report URLs at it. */
    public static synchronized ReportReceiver start() throws IOException {
        if (running == null) running = new ReportReceiver();
        CommonConstans.DATA_BI_URL = running.url() + "/bi";
        CommonConstans.DATA_MONITOR_URL = running.url() + "/monitor";
        CommonConstans.DATA_ERROR_URL = running.url() + "/errorlog";
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next count posts are answered with a failure code. */
    public synchronized void failNext(int count) {
        failures = count;
    }

    public synchronized List<Post> posts() {
        return new ArrayList<>(posts);
    }

    public synchronized void clear() {
        posts.clear();
    }

    /** Waits up to timeoutMs for at least count posts whose body contains text under path. */
    public synchronized List<Post> await(String path, String text, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        List<Post> found;
        while ((found = find(path, text)).size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return found;
    }

    public synchronized List<Post> find(String path, String text) {
        List<Post> found = new ArrayList<>();
        for (Post p : posts) {
            if (p.path.equals(path) && p.body.contains(text)) found.add(p);
        }
        return found;
    }
}
