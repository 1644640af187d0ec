// The update check (SettingActivity.checkUpdate).
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public final class UpdateEndpoints {

    private UpdateEndpoints() {
    }

    /**
     * Compares the posted currentversion with the latest version code that app-versions.properties
     * in the data dir holds for the posted apkname: {"isUpdate":1} when the latest is newer, else
     * {"isUpdate":0}. A missing file is a server error.
     */
    public static void register(StubServer server) {
        File file = new File(server.getDataDir(), "app-versions.properties");
        server.on("/app/AppUpdate", request -> {
            Properties latest = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                latest.load(in);
            }
            String apk = request.params().get("apkname");
            long current = Long.parseLong(request.params().get("currentversion"));
            long newest = Long.parseLong(latest.getProperty(apk == null ? "" : apk, "0").trim());
            return StubServer.Response.json("{\"isUpdate\":" + (newest > current ? 1 : 0) + "}");
        });
    }
}
