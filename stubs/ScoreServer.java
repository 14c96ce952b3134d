/*
 * Stand-in for the game's score server, which is not part of this project. It keeps the scores
 * sent to it in memory while it runs. It is not compiled into the game; start it with
 *     java stubs/ScoreServer.java 8765
 * POST with the body "name\nregion\nscore" adds a score. POST and GET both answer with up to ten
 * lines "name<TAB>score", best first.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer
{
    public static void main(String[] args) throws IOException
    {
        List<String[]> scores = new ArrayList<>();
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            if (exchange.getRequestMethod().equals("POST")) {
                String[] entry = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n");
                if (entry.length == 3 && entry[2].matches("-?\\d{1,9}")) {
                    synchronized (scores) {
                        scores.add(entry);
                        scores.sort((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]));
                    }
                } else {
                    status = 400;
                }
            }
            StringBuilder answer = new StringBuilder();
            synchronized (scores) {
                for (int i = 0; i < Math.min(10, scores.size()); i++) {
                    answer.append(scores.get(i)[0]).append('\t').append(scores.get(i)[2]).append('\n');
                }
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("score server listening on port " + port);
    }
}
