// The feedback endpoint (FeedbackUtil.submitFeedback).
package server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class FeedbackEndpoints {

    private FeedbackEndpoints() {
    }

    /**
     * Appends each posted form body as a line to feedback.txt in the data dir and answers "true";
     * a body without content answers "false".
     */
    public static void register(StubServer server) {
        File file = new File(server.getDataDir(), "feedback.txt");
        server.on("/ddn_app/saveFeedBackInfo", request -> {
            String content = request.params().get("content");
            if (content == null || content.isEmpty()) {
                return StubServer.Response.text(200, "false");
            }
            synchronized (FeedbackEndpoints.class) {
                try (OutputStream out = new FileOutputStream(file, true)) {
                    out.write(request.body);
                    out.write('\n');
                }
            }
            return StubServer.Response.text(200, "true");
        });
    }
}
