// Stand-in: the sign-in servers behind HttpStandIn (the alive probe, the integration server's mail
// accounts, the token check). Accounts live in memory: registering a mail and password makes one,
// logging in with the pair gives fresh tokens, and a token check is true only for a token given.
package standin;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class SignInServer {
    /** Remaining time, in days, of the tokens that a login gives. */
    private static final int TOKEN_DAYS = 30;
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private SignInServer() {}

    static HttpStandIn.Answer answer(HttpStandIn.Request request) {
        Map<String, String> form = request.form();
        switch (request.route()) {
            case "/alive.json":
                return HttpStandIn.Answer.json("{\"status\":\"alive\"}");
            case "/registrationPrepareMail":
                return register(form.get("mail_address"), form.get("password"));
            case "/getIntegrationAuth":
                return login(form.get("account"), form.get("password"));
            case "/checkIntegrationAuth":
                return HttpStandIn.Answer.json("{\"status\":" + tokens.contains(form.get("token")) + "}");
            case "/checkAuth":
                return HttpStandIn.Answer.text(Boolean.toString(tokens.contains(form.get("at"))));
            case "/requestPasswordReset":
                return resetPassword(form.get("account"));
            case "/requestMailAccountRevise":
                return reviseMail(form);
            default:
                return null;
        }
    }

    /** Whether the token was given by a login here (for the other stand-ins). */
    static boolean knows(String token) {
        return token != null && tokens.contains(token);
    }

    private static HttpStandIn.Answer result(String code) {
        return HttpStandIn.Answer.json("{\"result\":" + code.equals("00000") + ",\"result_code\":\"" + code + "\"}");
    }

    private static boolean blank(String value) {
        return value == null || value.isEmpty();
    }

    private static HttpStandIn.Answer register(String mail, String password) {
        if (blank(mail) || blank(password)) return result("10001");
        if (passwords.putIfAbsent(mail, password) != null) return result("40001");
        Listing.event("mail", "to " + mail + ": the account is registered");
        return result("00000");
    }

    private static HttpStandIn.Answer login(String mail, String password) {
        if (blank(mail) || blank(password) || !password.equals(passwords.get(mail))) {
            return HttpStandIn.Answer.json("{\"status\":false}");
        }
        String master = UUID.randomUUID().toString(), android = UUID.randomUUID().toString();
        tokens.add(master);
        tokens.add(android);
        String time = "\"remaining_time\":" + TOKEN_DAYS;
        return HttpStandIn.Answer.json("{\"status\":true,\"ban\":false,"
                + "\"master\":{\"status\":true,\"token\":\"" + master + "\"," + time + "},"
                + "\"android\":{\"status\":true,\"token\":\"" + android + "\"," + time + "}}");
    }

    private static HttpStandIn.Answer resetPassword(String mail) {
        if (blank(mail) || !passwords.containsKey(mail)) return result("20002");
        Listing.event("mail", "to " + mail + ": how to set a new password");
        return result("00000");
    }

    private static HttpStandIn.Answer reviseMail(Map<String, String> form) {
        String mail = form.get("mail_address"), password = form.get("password");
        String newMail = form.get("after_mail_address"), newPassword = form.get("after_password");
        if (blank(mail) || blank(password) || blank(newMail) || blank(newPassword)) return result("10001");
        if (!passwords.containsKey(mail)) return result("20001");
        if (!password.equals(passwords.get(mail))) return result("40005");
        if (!newMail.equals(mail) && passwords.containsKey(newMail)) return result("40001");
        passwords.remove(mail);
        passwords.put(newMail, newPassword);
        Listing.event("mail", "to " + newMail + ": the account's mail is now " + newMail);
        return result("00000");
    }
}
