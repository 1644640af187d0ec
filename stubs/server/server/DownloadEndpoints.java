// APK downloads and the ad-event report that follows an install.
package server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public final class DownloadEndpoints {

    private DownloadEndpoints() {
    }

    /**
     * Serves each file path from the data dir (404 when the file is missing), and takes ad events
     * posted to eventPath: each form body is appended as a line to ad-events.txt in the data dir.
     */
    public static void register(StubServer server, String eventPath, String... filePaths) {
        File dir = server.getDataDir();
        for (String path : filePaths) {
            server.on(path, request -> {
                File file = new File(dir, path);
                if (!file.isFile()) {
                    return StubServer.Response.text(404, "no file " + path);
                }
                return new StubServer.Response(200, "application/vnd.android.package-archive",
                        Files.readAllBytes(file.toPath()));
            });
        }
        server.on(eventPath, request -> {
            if (!"POST".equals(request.method) || !request.params().containsKey("paramd")) {
                return StubServer.Response.text(400, "expected key and paramd");
            }
            synchronized (DownloadEndpoints.class) {
                try (OutputStream out = new FileOutputStream(new File(dir, "ad-events.txt"), true)) {
                    out.write(request.body);
                    out.write('\n');
                }
            }
            // The reply is an envelope the app cannot open without the maker's key pair; a plain
            // "not 0" answer lets it go on without an ad id.
            return StubServer.Response.json("{\"ret\":\"1\"}");
        });
    }
}
