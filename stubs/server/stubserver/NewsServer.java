// Stand-in for the app's news server (RetrofitClient.BASE_API), which cannot be had here.
// It serves the articles of a folder (one <id>.json file each: id, channel, title, description,
// senddate in seconds, content as HTML) on the two paths of network/NewsService.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewsServer {

    private static final String BASE_PATH = "/v2/home";
    private static final int PAGE_SIZE = 20;

    /** One article file. */
    static class Article {
        int id;
        int channel;
        String title;
        String description;
        int senddate;
        String content;
    }

    private final HttpServer mServer;
    private final List<Article> mArticles = new ArrayList<Article>();

    private NewsServer(File folder, int port) throws IOException {
        Gson gson = new Gson();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".json")) {
                    String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    mArticles.add(gson.fromJson(json, Article.class));
                }
            }
        }
        // Newest first, as the app's list expects.
        Collections.sort(mArticles, new Comparator<Article>() {
            @Override
            public int compare(Article a, Article b) {
                return a.senddate != b.senddate ? Integer.compare(b.senddate, a.senddate) : Integer.compare(b.id, a.id);
            }
        });
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext(BASE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] parts = exchange.getRequestURI().getPath().substring(BASE_PATH.length()).split("/");
                JsonObject answer = null;
                try {
                    if (parts.length == 3) {
                        answer = newsList(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                    } else if (parts.length == 2) {
                        answer = articleContent(Integer.parseInt(parts[1]));
                    }
                } catch (NumberFormatException e) {
                    answer = null;
                }
                GroupServer.send(exchange, answer);
            }
        });
        mServer.start();
    }

    /** Starts a server on the articles of folder; port 0 takes a free port. */
    public static NewsServer start(File folder, int port) throws IOException {
        return new NewsServer(folder, port);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The value for the southmoney.news.api property. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + BASE_PATH;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** GET {base}/{channel}/{page}: page 1 holds the newest 20 of the channel. */
    private JsonObject newsList(int channel, int page) {
        List<Article> inChannel = new ArrayList<Article>();
        for (Article article : mArticles) {
            if (article.channel == channel) {
                inChannel.add(article);
            }
        }
        JsonArray indexs = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < page * PAGE_SIZE && i < inChannel.size(); i++) {
            if (i >= 0) {
                Article article = inChannel.get(i);
                JsonObject item = new JsonObject();
                item.addProperty("id", article.id);
                item.addProperty("title", article.title);
                item.addProperty("description", article.description);
                item.addProperty("senddate", article.senddate);
                indexs.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("indexs", indexs);
        return answer;
    }

    /** GET {base}/{articleId}: the article, or null when there is none. */
    private JsonObject articleContent(int articleId) {
        for (Article article : mArticles) {
            if (article.id == articleId) {
                JsonObject answer = new JsonObject();
                answer.addProperty("id", article.id);
                answer.addProperty("title", article.title);
                answer.addProperty("content", article.content);
                answer.addProperty("senddate", article.senddate);
                return answer;
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/news");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        System.out.println(start(folder, port).getBaseUrl());
    }
}
