// Stand-in: the game's web API behind HttpStandIn (FileSizeTable.baseUrl2 "api/..."), its notice,
// the shop pages and the receipt check. The answers come from the plain settings file
// stubs/server/web.txt and from what the requests left (agreements, registered receipts). The
// course check answers that the account bought no course: it plays free, unless a test's own call
// (setTestCourses) stocks one.
package standin;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.u_2;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class WebServer {
    static final Path SETTINGS = Paths.get(System.getProperty("standin.web", "stubs/server/web.txt"));
    /** The agreement version each account agreed to. */
    private static final Map<String, Integer> agreed = new ConcurrentHashMap<>();
    private static final Set<String> receipts = ConcurrentHashMap.newKeySet();
    private static final Set<String> bought = ConcurrentHashMap.newKeySet();

    private WebServer() {}

    static String setting(String key) {
        Properties settings = new Properties();
        try {
            settings.load(Files.newBufferedReader(SETTINGS, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return settings.getProperty(key, "").trim();
    }

    static HttpStandIn.Answer answer(HttpStandIn.Request request) {
        Map<String, String> form = request.form();
        String id = form.getOrDefault("galnenia_id", "");
        switch (request.route()) {
            case "/api/log_en.php":
                return report(request.body);
            case "/api/checkGameMaintenance":
                return HttpStandIn.Answer.json("{\"is_game_maintenance\":" + setting("maintenance") + "}");
            case "/api/getAgreementUser": {
                int version = Integer.parseInt(setting("agreement.version"));
                boolean due = agreed.getOrDefault(id, 0) < version;
                return HttpStandIn.Answer.json("{\"status\":" + due + ",\"version\":" + version + "}");
            }
            case "/api/registerAgreementUser":
                agreed.put(id, Integer.parseInt(form.getOrDefault("version", "0")));
                return HttpStandIn.Answer.json("{\"status\":true}");
            case "/api/checkOpenBrowser":
                return HttpStandIn.Answer.json("{\"is_open_browser\":" + setting("open.browser") + ",\"register\":false}");
            case "/api/checkDisplayTitle":
                return HttpStandIn.Answer.json("{\"is_display_title\":" + setting("display.title") + "}");
            case "/api/getCourseAndroid":
                return courses();
            case "/api/getInformation":
                return HttpStandIn.Answer.text(setting("notice.time"));
            case "/api/coinRegisterV3":
                return registerReceipt(form);
            case "/shop.php":
                return shopPage();
            default:
                return null;
        }
    }

    /** For tests only: the courses that the account bought (none: it plays free). */
    public static void setTestCourses(String... courses) {
        bought.clear();
        bought.addAll(List.of(courses));
    }

    /** Each course answers whether it was bought: none, unless a test's own call stocked it. */
    private static HttpStandIn.Answer courses() {
        StringBuilder json = new StringBuilder("[");
        for (String course : new String[] {"bronze1", "silver1", "gold1"}) {
            if (json.length() > 1) json.append(',');
            json.append("{\"course_type\":\"").append(course).append("\",\"status\":").append(bought.contains(course)).append(",\"is_pending\":false}");
        }
        return HttpStandIn.Answer.json(json.append(']').toString());
    }

    private static HttpStandIn.Answer shopPage() {
        StringBuilder page = new StringBuilder("<html><body><ul>\n");
        for (String product : setting("shop.products").split(",")) {
            if (product.isBlank()) continue;
            page.append("<li><a href=\"asobimopayment://").append(product.trim()).append(":onetime_payment\">")
                    .append(product.trim()).append("</a></li>\n");
        }
        page.append("<li><a href=\"subscriptioncancel:\">subscriptioncancel</a></li>\n");
        page.append("<li><a href=\"mailto:").append(setting("shop.mail")).append("\">mailto</a></li>\n");
        return HttpStandIn.Answer.html(page.append("</ul></body></html>\n").toString());
    }

    /** A receipt is registered once, and only for a purchase that the billing stand-in holds. */
    private static HttpStandIn.Answer registerReceipt(Map<String, String> form) {
        if (!SignInServer.knows(form.get("galnenia_token"))) return receiptResult(10001, 10001);
        String receipt = form.getOrDefault("receipt_data", "");
        if (!owned().contains(receipt)) return receiptResult(0, 30003); // no such receipt
        if (!receipts.add(receipt)) return receiptResult(0, 40001); // registered already
        return receiptResult(0, 0);
    }

    private static HttpStandIn.Answer receiptResult(int code, int result) {
        return HttpStandIn.Answer.json("{\"receipt_result_code\":" + code + ",\"receipt_result\":[{\"developer_payload\":\"\",\"result_code\":" + result + "}]}");
    }

    /** The receipts of the purchases that the billing stand-in's store holds. */
    private static List<String> owned() {
        List<String> found = new ArrayList<>();
        c_2 store = c_2.d(null).b().a();
        store.g(new j_2() {
            public void a() {}

            public void b(m_2 result) {}
        });
        for (String type : new String[] {"inapp", "subs"}) {
            store.e(u_2.a().b(type).a(), (result, purchases) -> {
                for (Object purchase : purchases) found.add(((Purchase) purchase).c());
            });
        }
        return found;
    }

    /**
     * The crash reporter's address (CrashReporter.sendReport: "log=" and the report's lines): the
     * listing shows what was reported, the lines after the report's header up to its first stack line.
     */
    private static HttpStandIn.Answer report(byte[] body) {
        String[] parts = new String(body, StandardCharsets.UTF_8).split("\n-{20,}\n");
        StringBuilder what = new StringBuilder();
        for (String line : parts[parts.length - 1].split("\n")) {
            what.append(what.length() > 0 ? " | " : "").append(line);
            if (line.contains("#")) break;
        }
        Listing.event("report", what.toString());
        return HttpStandIn.Answer.text("");
    }
}
