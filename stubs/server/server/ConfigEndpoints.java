package server;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * The remote config (app/doWhat) and the Honor channel's activation report. Both bodies are
 * encrypted with the maker's public key, which this stand-in can't open: each request is logged
 * as it came, the config answer is the data file app-config.json, and the activation report gets
 * a plain answer that lets the app go on.
 */
public class ConfigEndpoints {

    public static void register(StubServer server) {
        final File dir = server.getDataDir();
        server.on("/app/doWhat", request -> {
            log(new File(dir, "doWhat-requests.txt"), request.params().get("data"));
            File config = new File(dir, "app-config.json");
            if (!config.isFile()) {
                return StubServer.Response.text(404, "no app-config.json");
            }
            return StubServer.Response.json(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        });
        server.on("/auth/api/sendAppActiveEvent", request -> {
            Map<String, String> params = request.params();
            log(new File(dir, "activations.txt"), "key=" + params.get("key") + "&paramd=" + params.get("paramd"));
            return StubServer.Response.json("{\"ret\":0}");
        });
    }

    private static synchronized void log(File file, String line) throws IOException {
        try (Writer out = new FileWriter(file, true)) {
            out.write(line + "\n");
        }
    }
}
