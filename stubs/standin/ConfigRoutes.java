// Part of the services stand-in (see StandInService): the remote config (ConfigManager, ConfigFetcher)
// and the files its values name. The program asks a fixed host (ConfigManager.getServerUrl), which
// reaches this machine through the JVM's proxy setting (https.proxyHost/https.proxyPort): this file
// keeps a plain HTTP proxy on a free port of localhost (written to standin.properties as proxyPort)
// that opens a CONNECT tunnel to the stand-in for those hosts only and refuses every other host.
// The key is made for those hosts too. The config values are read from one data file,
// standin/config.json on the class path (src/test/resources): per namespace, its keys and values (a
// value that is not text is answered as its JSON text). The background-music tracks that it lists
// are served at their paths as placeholders: one second of silence (WAV).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

final class ConfigRoutes {

    /** The hosts of ConfigManager.getServerUrl. */
    static final String[] HOSTS = {"config.app.example", "config.stage.example"};

    private ConfigRoutes() {}

    static void register(StandInService s) throws IOException {
        JsonObject config;
        try (InputStream in = ConfigRoutes.class.getResourceAsStream("/standin/config.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // POST /configfiles/json/<app>/<cluster>/<namespace>: the namespace's values
        s.route("/configfiles/json/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            JsonObject values = config.getAsJsonObject(path.substring(path.lastIndexOf('/') + 1));
            if (values == null) {
                StandInService.reply(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            JsonObject answer = new JsonObject();
            for (Map.Entry<String, JsonElement> e : values.entrySet()) {
                JsonElement v = e.getValue();
                answer.addProperty(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            StandInService.json(exchange, 200, answer.toString());
        });
        // a track that the music list names (its URL's path): a placeholder sound
        s.route("/bgm/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean listed = false;
            for (Map.Entry<String, JsonElement> namespace : config.entrySet()) {
                JsonElement tracks = namespace.getValue().getAsJsonObject().get("tomato_background_music");
                if (tracks != null && tracks.isJsonArray()) {
                    for (JsonElement track : tracks.getAsJsonArray()) {
                        listed |= track.getAsJsonObject().get("url").getAsString().endsWith(path);
                    }
                }
            }
            if (listed) {
                StandInService.reply(exchange, 200, "audio/wav", silence());
            } else {
                StandInService.reply(exchange, 404, "text/plain", new byte[0]);
            }
        });
        for (String host : HOSTS) {
            s.names.add(host);
        }
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        s.ready.setProperty("proxyPort", String.valueOf(proxy.getLocalPort()));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(s, client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-config-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    /** Answers one CONNECT: to a config host it joins the client to the stand-in, any other is refused. */
    private static void tunnel(StandInService s, Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String head = readHead(in);
            String[] request = head.split(" ");
            String host = request.length > 1 ? request[1].replaceFirst(":\\d+$", "") : "";
            boolean served = request[0].equals("CONNECT") && Arrays.asList(HOSTS).contains(host);
            OutputStream out = c.getOutputStream();
            if (!served) {
                System.err.println("standin: the proxy refuses " + head.split("\r\n")[0]);
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String local = s.host();
            try (Socket standIn = new Socket(InetAddress.getLoopbackAddress(),
                    Integer.parseInt(local.substring(local.indexOf(':') + 1)))) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread back = new Thread(() -> copy(standIn, c));
                back.start();
                copy(c, standIn);
                back.join();
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    /** The request line and headers, up to the blank line (nothing of the tunnel after it). */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            String text = head.toString(StandardCharsets.US_ASCII);
            if (text.endsWith("\r\n\r\n")) {
                return text;
            }
        }
        return head.toString(StandardCharsets.US_ASCII);
    }

    /** Copies from's input to to's output until from's end, then ends to's output. */
    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    /** One second of silence: 8 kHz, 8-bit mono PCM in a WAV file. */
    private static byte[] silence() {
        int samples = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (wav.hasRemaining()) {
            wav.put((byte) 0x80); // 8-bit PCM's zero level
        }
        return wav.array();
    }
}
