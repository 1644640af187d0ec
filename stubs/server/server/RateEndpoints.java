// The exchange-rate service (api.RateService): rates and the currency list.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RateEndpoints {

    private RateEndpoints() {
    }

    /**
     * Both read rates.properties in the data dir (lines "CODE = units per 1 USD name"; a missing
     * file is a server error). /exchange/rate?from=&to= answers title "0" with one item: key the
     * units of "to" per 1 "from", value the reverse; an unknown code answers title "1" and no
     * items. /exchange/currencies answers title "0" with one item per currency: key the code,
     * value the name, in the table's order.
     */
    public static void register(StubServer server) {
        File file = new File(server.getDataDir(), "rates.properties");
        server.on("/exchange/rate", request -> {
            Map<String, String[]> table = table(file);
            String[] from = table.get(request.params().get("from"));
            String[] to = table.get(request.params().get("to"));
            if (from == null || to == null) {
                return StubServer.Response.json("{\"title\":\"1\",\"items\":[]}");
            }
            double perUsdFrom = Double.parseDouble(from[0]);
            double perUsdTo = Double.parseDouble(to[0]);
            return StubServer.Response.json("{\"title\":\"0\",\"items\":[" + item(String.valueOf(perUsdTo / perUsdFrom),
                    String.valueOf(perUsdFrom / perUsdTo)) + "]}");
        });
        server.on("/exchange/currencies", request -> {
            StringBuilder items = new StringBuilder();
            for (Map.Entry<String, String[]> currency : table(file).entrySet()) {
                items.append(items.length() > 0 ? "," : "").append(item(currency.getKey(), currency.getValue()[1]));
            }
            return StubServer.Response.json("{\"title\":\"0\",\"items\":[" + items + "]}");
        });
    }

    /** code → {units per 1 USD, name}. */
    public static Map<String, String[]> table(File file) throws IOException {
        Map<String, String[]> table = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            table.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim().split("\\s+", 2));
        }
        return table;
    }

    private static String item(String key, String value) {
        return "{\"key\":\"" + key + "\",\"value\":\"" + value + "\"}";
    }
}
