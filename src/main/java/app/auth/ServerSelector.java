/*
 * Chooses one server set by probing alive URLs in order and stores the matching API, integration
 * and backend base URLs in package-visible fields. The lists are parallel: index i of each list
 * belongs to the same server set. testMode switches all four lists to their test versions. The
 * selected fields stay null until selectServer runs, and each run overwrites them.
 */
package app.auth;

import app.account.HttpUtil;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class ServerSelector {
   /**
    * selectServer takes its loop count from the alive list and indexes the other three lists with
    * the same index, so each production or test group needs lists of equal length.
    */
   private final String[] aliveUrls;
   private final String[] authUrls;
   private final String[] testAliveUrls;
   private final String[] testApiUrls;
   private final String[] integrationUrls;
   private final String[] testIntegrationUrls;
   private final String[] gaeUrls;
   private final String[] testGaeUrls;
   String selectedApiUrl;
   String selectedGaeUrl;
   String selectedIntegrationUrl;
   /**
    * Read only at the start of selectServer, so a change takes effect only on the next
    * selectServer call.
    */
   boolean testMode = false;

   ServerSelector() {
      this.aliveUrls = new String[]{"https://common.example/alive.json", "https://common-alt.example/alive.json", "https://common-06.example/alive.json"};
      this.testAliveUrls = new String[]{"https://common-test.example/alive.json", "https://common-alt-test.example/alive.json", "https://common-06-test.example/alive.json"};
      this.authUrls = new String[]{"https://auth.example", "https://auth-alt.example", "https://auth-06.example"};
      this.testApiUrls = new String[]{"https://api-test.example", "https://auth-alt-test.example", "https://auth-06-test.example"};
      this.integrationUrls = new String[]{"https://integration.example", "https://integration-alt.example", "https://integration-06.example"};
      this.testIntegrationUrls = new String[]{"https://integration-test.example", "https://integration-alt-test.example", "https://integration-06-test.example"};
      this.gaeUrls = new String[]{"https://backend-real.example", "https://backend-alt.example", "https://backend-alt-06.example"};
      // All three test backend entries are the same URL, so test mode selects that backend
      // whichever index wins.
      this.testGaeUrls = new String[]{"https://backend-test.example", "https://backend-test.example", "https://backend-test.example"};
   }

   // Returns true when the alive check answers with HTTP 200.
   private boolean probeServer(String url) {
      HttpUtil.logDebug("tryGetHTTPStatus200=" + url);
      StringBuilder body = new StringBuilder();
      HttpURLConnection connection = null;
      boolean alive = false;
      try {
         connection = (HttpURLConnection) new URL(url).openConnection();
         // Three-second connect and read timeouts keep an unreachable server from stalling
         // selection for long.
         connection.setConnectTimeout(3000);
         connection.setReadTimeout(3000);
         connection.setRequestProperty("User-Agent", HttpUtil.getUserAgent());
         HttpUtil.logDebug("UserAgent Write:" + connection.getRequestProperties().get("User-Agent").toString());
         connection.connect();
         // Only status 200 counts; any other code, including other 2xx codes, makes the probe
         // fail.
         if (connection.getResponseCode() == 200) {
            // The body is read only so it can be logged and has no effect on the result.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
               body.append(line);
            }
            alive = true;
         } else {
            HttpUtil.logDebug("tryGetHTTPStatus200 Error:" + url + "," + connection.getResponseCode());
         }
      } catch (Exception e) {
         if (AuthManager.getInstance().debugMode) {
            e.printStackTrace();
         }
      } finally {
         if (connection != null) {
            connection.disconnect();
         }
      }

      if (alive) {
         HttpUtil.logDebug("tryGetHTTPStatus200 Success=" + body);
      }
      return alive;
   }

   // Picks the first server set whose alive check succeeds; the last set stays selected when all fail.
   void selectServer() {
      String[] aliveList;
      String[] apiList;
      String[] integrationList;
      String[] gaeList;
      if (this.testMode) {
         aliveList = this.testAliveUrls;
         apiList = this.testApiUrls;
         integrationList = this.testIntegrationUrls;
         gaeList = this.testGaeUrls;
      } else {
         aliveList = this.aliveUrls;
         apiList = this.authUrls;
         integrationList = this.integrationUrls;
         gaeList = this.gaeUrls;
      }

      int count = aliveList.length;

      // Replaced only when a probe succeeds, so the log shows whether every server failed.
      String prefix = "SelectedServer[AllDead]:";
      // The fields are assigned before each probe, so a success leaves that index selected with no
      // extra step. With three dead servers the loop ends on index 2, and with empty lists the
      // fields keep their previous values.
      for(int index = 0; index < count; ++index) {
         String aliveUrl = aliveList[index];
         this.selectedApiUrl = apiList[index];
         this.selectedIntegrationUrl = integrationList[index];
         this.selectedGaeUrl = gaeList[index];
         if (this.probeServer(aliveUrl)) {
            prefix = "SelectedServer:";
            break;
         }
      }

      StringBuilder message = new StringBuilder();
      message.append(prefix);
      message.append(this.selectedApiUrl);
      message.append(",");
      message.append(this.selectedIntegrationUrl);
      HttpUtil.logDebug(message.toString());
   }
}
