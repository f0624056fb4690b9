/*
 * Serves each call on a four-thread pool. `handle` takes the last path segment as the call name
 * and `query` decrypts every query value. Then, under one lock on the server, it looks up the
 * decrypted `id` in the sessions map to find the logged-in account. Only privacy.php, help.php,
 * login.php and reset_password.php are handled without a session. Any other call without one gets
 * the expired answer, and `dispatch` answers the rest, with unknown names sent back as 404.
 * `Json.enc` encrypts every scalar value, so callers must decrypt each field. Sessions are created
 * only by login. They are removed on logout, or when a third wrong voucher in a row blocks the
 * account.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A small working stand-in for the app's PHP backend: every .php call of the app's Config, answered
 * from state kept in memory and seeded from stubs/backend-data.txt. Query values arrive encrypted and
 * answer values leave encrypted (AES/CBC/PKCS5Padding, URL-safe Base64), as the app expects. The SMS
 * gateway and the mail are recorded, not sent; mobile money always answers unpaid.
 * Run: java stubs/backend/BackendServer.java PORT DATAFILE
 */
public class BackendServer implements HttpHandler {

    private static final String KEY = "KEY_PLACEHOLDER_";
    private static final String IV = "IV_PLACEHOLDER__";
    private static final String EXPIRED = "Session expired. Please log in again.";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    static class Account {
        String username, password, name, phone, cash, pushToken;
        int units, minBalanceAlert, wrongVouchers;
        boolean blocked;
        final List<SenderId> senderIds = new ArrayList<>();
        final List<Category> categories = new ArrayList<>();
        final List<Campaign> campaigns = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final List<Report> reports = new ArrayList<>();
    }

    record SenderId(String name, boolean active) {}
    record Category(String id, String heading, String desc, List<Contact> contacts) {}
    record Contact(String id, String name, String phone) {}
    record Campaign(String id, String heading, String message) {}
    record Message(String id, String senderId, String phone, String text, LocalDateTime time, int type) {}
    record Report(String date, String units, String amount) {}
    record Pack(String value, String label, BigDecimal price, int units) {}
    record Announcement(String date, String time, String text) {}

    // State, all in memory
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Integer> vouchers = new HashMap<>();
    private final Set<String> usedVouchers = new HashSet<>();
    private final Map<String, Pack> packages = new LinkedHashMap<>();
    private final List<Announcement> announcements = new ArrayList<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Account> transactions = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    private HttpServer server;
    private ExecutorService executor;

    public static BackendServer start(int port, String dataFile) throws IOException {
        BackendServer b = new BackendServer();
        b.load(dataFile);
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", b);
        b.executor = Executors.newFixedThreadPool(4);
        b.server.setExecutor(b.executor);
        b.server.start();
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer b = start(Integer.parseInt(args[0]), args[1]);
        System.out.println(b.url());
    }

    //Read the seed file (format in its header)
    private void load(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] p = line.split("\\|", -1);
            switch (p[0]) {
                case "account": {
                    Account a = new Account();
                    a.username = p[1];
                    a.password = p[2];
                    a.name = p[3];
                    a.phone = p[4];
                    a.cash = p[5];
                    a.units = Integer.parseInt(p[6]);
                    a.minBalanceAlert = Integer.parseInt(p[7]);
                    accounts.put(a.username, a);
                    break;
                }
                case "senderid": accounts.get(p[1]).senderIds.add(new SenderId(p[2], true)); break;
                case "category": accounts.get(p[1]).categories.add(new Category(newId(), p[2], p[3], new ArrayList<>())); break;
                case "contact": findCategoryByHeading(accounts.get(p[1]), p[2]).contacts().add(new Contact(newId(), p[3], p[4])); break;
                case "campaign": accounts.get(p[1]).campaigns.add(new Campaign(newId(), p[2], p[3])); break;
                case "voucher": vouchers.put(p[1], Integer.parseInt(p[2])); break;
                case "package": packages.put(p[1], new Pack(p[1], p[2], new BigDecimal(p[3]), Integer.parseInt(p[4]))); break;
                case "announcement": announcements.add(new Announcement(p[1], p[2], p[3])); break;
                default: throw new IOException("Unknown record in " + dataFile + ": " + line);
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String file = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body;
            String type = "application/json";
            int status = 200;
            synchronized (this) {
                Account a = sessions.get(q.get("id"));
                if (file.equals("privacy.php")) {
                    type = "text/html";
                    body = page("Privacy policy", "<p>We keep your name, phone number, contacts and messages only to send "
                            + "your SMS. We do not share them with anyone else.</p>");
                } else if (file.equals("help.php")) {
                    type = "text/html";
                    body = a == null ? page("Help", "<p>" + EXPIRED + "</p>") : page("Help",
                            "<p>Add contact categories and contacts, apply for a sender ID and send single or bulk SMS. "
                            + "Each SMS uses one unit per 160 characters for each recipient. Recharge by mobile money "
                            + "or voucher from the recharge link.</p>");
                } else if (file.equals("login.php")) {
                    body = login(q);
                } else if (file.equals("reset_password.php")) {
                    body = resetPassword(q);
                } else if (a == null) {
                    body = file.equals("firebase_token.php") ? "{\"success\":0}"
                            : new Json().enc("success", "0").enc("message", EXPIRED).toString();
                } else {
                    body = dispatch(file, a, q);
                    if (body == null) {
                        status = 404;
                        type = "text/plain";
                        body = "Not found";
                    }
                }
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    //One answer per call that needs a session; null for an unknown file
    private String dispatch(String file, Account a, Map<String, String> q) {
        switch (file) {
            case "user.php":
                return new Json().enc("name", a.name).enc("cash", a.cash).enc("sms", a.units).toString();
            case "firebase_token.php":
                if (q.get("ft").isEmpty()) return "{\"success\":0}";
                a.pushToken = q.get("ft");
                return "{\"success\":1}";
            case "delete_user_session.php":
                sessions.remove(q.get("id"));
                return ok("Logged out.");
            case "today_messages.php": {
                List<Json> rows = new ArrayList<>();
                for (int i = a.messages.size() - 1; i >= 0; i--) {
                    Message m = a.messages.get(i);
                    if (!m.time().toLocalDate().equals(LocalDate.now())) continue;
                    rows.add(new Json().enc("sender_id", m.senderId()).enc("phone", m.phone()).enc("text", m.text())
                            .enc("time", m.time().format(TIME)).enc("type", m.type())
                            .enc("type_desc", m.type() == 1 ? "Single SMS" : "Bulk SMS").enc("status", "Sent").enc("id", m.id()));
                }
                return new Json().list("messages", rows).toString();
            }
            case "report.php": {
                List<Json> rows = new ArrayList<>();
                for (Report r : a.reports) rows.add(new Json().enc("date", r.date()).enc("units", r.units()).enc("amount", r.amount()));
                return new Json().list("reports", rows).toString();
            }
            case "announcements.php": {
                List<Json> rows = new ArrayList<>();
                for (Announcement n : announcements) rows.add(new Json().enc("date", n.date()).enc("time", n.time()).enc("announcement", n.text()));
                return new Json().list("announcements", rows).toString();
            }
            case "add_contact_category.php": {
                if (q.get("heading").isEmpty()) return fail("Category name is required.");
                a.categories.add(new Category(newId(), q.get("heading"), q.get("desc"), new ArrayList<>()));
                return ok("Contact category added.");
            }
            case "add_contact.php": {
                Category c = findCategory(a, q.get("gid"));
                if (c == null) return fail("Contact category not found.");
                if (q.get("name").isEmpty()) return fail("Contact name is required.");
                if (!q.get("phone").matches("\\+?[0-9]+")) return fail("Phone number must be digits.");
                c.contacts().add(new Contact(newId(), q.get("name"), q.get("phone")));
                return ok("Contact added.");
            }
            case "add_campaign.php": {
                if (q.get("title").isEmpty() || q.get("message").isEmpty()) return fail("Title and message are required.");
                a.campaigns.add(new Campaign(newId(), q.get("title"), q.get("message")));
                return ok("Campaign added.");
            }
            case "apply_senderid.php": {
                String sid = q.get("sid");
                if (sid.isEmpty()) return fail("Sender ID is required.");
                for (SenderId s : a.senderIds) if (s.name().equalsIgnoreCase(sid)) return fail("You already have this sender ID.");
                a.senderIds.add(new SenderId(sid, false));
                return ok("Sender ID " + sid + " submitted for approval.");
            }
            case "contact_categories.php":
            case "contact_categorylist.php": {
                List<Json> rows = new ArrayList<>();
                for (Category c : a.categories) {
                    Json j = new Json().enc("heading", c.heading()).enc("desc", c.desc()).enc("id", c.id());
                    if (file.equals("contact_categorylist.php")) j.enc("contacts", c.contacts().size());
                    rows.add(j);
                }
                return new Json().list("categories", rows).toString();
            }
            case "contacts.php": {
                List<Json> rows = new ArrayList<>();
                Category c = findCategory(a, q.get("gid"));
                if (c != null) for (Contact k : c.contacts()) rows.add(new Json().enc("name", k.name()).enc("phone", k.phone()).enc("id", k.id()));
                return new Json().list("contacts", rows).toString();
            }
            case "campaigns.php": {
                List<Json> rows = new ArrayList<>();
                for (Campaign c : a.campaigns) rows.add(new Json().enc("heading", c.heading()).enc("campaign", c.message()).enc("id", c.id()));
                return new Json().list("campaigns", rows).toString();
            }
            case "sender_ids.php":
            case "active_sender_ids.php": {
                boolean all = file.equals("sender_ids.php");
                List<Json> rows = new ArrayList<>();
                for (SenderId s : a.senderIds) {
                    if (all) rows.add(new Json().enc("name", s.name()).enc("status", s.active() ? "Active" : "Pending"));
                    else if (s.active()) rows.add(new Json().enc("name", s.name()));
                }
                return new Json().list("senderids", rows).toString();
            }
            case "send_sms.php": {
                if (!q.get("phone").matches("\\+?[0-9]+")) return fail("Phone number must be digits.");
                return send(a, q.get("sid"), q.get("sms"), List.of(q.get("phone")), 1);
            }
            case "send_bulk_sms.php":
            case "send_bulk_sms_from_campaign.php": {
                String sms = q.get("sms");
                if (file.equals("send_bulk_sms_from_campaign.php")) {
                    Campaign cp = null;
                    for (Campaign c : a.campaigns) if (c.id().equals(q.get("cid"))) cp = c;
                    if (cp == null) return fail("Campaign not found.");
                    sms = cp.message();
                }
                Category c = findCategory(a, q.get("catid"));
                if (c == null) return fail("Contact category not found.");
                if (c.contacts().isEmpty()) return fail("This contact category has no contacts.");
                List<String> phones = new ArrayList<>();
                for (Contact k : c.contacts()) phones.add(k.phone());
                return send(a, q.get("sid"), sms, phones, 2);
            }
            case "sms_script.php": {
                if (!q.get("pin").equals(a.username) || !q.get("pass").equals(a.password)) return fail("Wrong username or password.");
                if (!q.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("A valid e-mail address is required.");
                record(mails, "Mail to " + q.get("email") + ": SMS script of " + a.username);
                return ok("The SMS script has been sent to " + q.get("email") + ".");
            }
            case "load_min_balance_alert.php":
                return new Json().enc("min_balance_alert", a.minBalanceAlert).toString();
            case "min_balance_alert_update.php": {
                int mb = positiveInt(q.get("mb"));
                if (mb <= 0) return fail("Minimum balance alert must be a whole number above 0.");
                a.minBalanceAlert = mb;
                return ok("Minimum balance alert updated.");
            }
            case "change_password.php": {
                if (!q.get("cpass").equals(a.password)) return fail("Current password is wrong.");
                if (q.get("npass").length() < 4) return fail("New password must have at least 4 characters.");
                if (!q.get("npass").equals(q.get("cnpass"))) return fail("New passwords do not match.");
                a.password = q.get("npass");
                return ok("Password changed.");
            }
            case "change_username.php": {
                String u = q.get("username");
                if (!q.get("cpass").equals(a.password)) return fail("Password is wrong.");
                if (u.length() < 4) return fail("Username must have at least 4 characters.");
                if (!u.equals(q.get("cusername"))) return fail("Usernames do not match.");
                Account other = accounts.get(u);
                if (other != null && other != a) return fail("This username is already taken.");
                accounts.remove(a.username);
                a.username = u;
                accounts.put(u, a);
                return ok("Username changed.");
            }
            case "recharge_packages.php": {
                List<Json> rows = new ArrayList<>();
                for (Pack p : packages.values()) rows.add(new Json().enc("cost", p.label()).enc("package", p.value()));
                return new Json().list("packages", rows).toString();
            }
            case "calculate_recharge_cost.php": {
                Pack p = packages.get(q.get("package"));
                int qty = positiveInt(q.get("qty"));
                if (p == null || qty <= 0) return new Json().enc("success", 0).enc("cost", "").toString();
                return new Json().enc("success", 1).enc("cost", cost(p, qty)).toString();
            }
            case "recharge_momo_payment.php": {
                Pack p = packages.get(q.get("package"));
                int qty = positiveInt(q.get("qty"));
                String error = p == null ? "Select a recharge package."
                        : qty <= 0 ? "Quantity must be a whole number above 0."
                        : q.get("name").isEmpty() ? "Name is required."
                        : !q.get("phone").matches("\\+?[0-9]+") ? "Phone number must be digits." : null;
                if (error != null) return new Json().enc("success", 0).enc("message", error).enc("trans_id", "").toString();
                String transId = token(12);
                transactions.put(transId, a);
                return new Json().enc("success", 1).enc("message", "A payment prompt for " + cost(p, qty) + " ("
                        + qty * p.units() + " units) has been sent to " + q.get("phone") + ". Approve it on the phone.")
                        .enc("trans_id", transId).toString();
            }
            case "payment_response.php":
                // The payment stand-in has answered at once for every transaction it started
                return "{\"response\":" + (transactions.get(q.get("trans_id")) == a ? 1 : 0) + "}";
            case "payment_status.php":
                return fail("Payment not received. Nothing was credited.");
            case "recharge_voucher.php":
                return voucher(a, q.get("vouch"), q.get("id"));
            default:
                return null;
        }
    }

    private String login(Map<String, String> q) {
        Account a = accounts.get(q.get("pin"));
        String message = a == null || !a.password.equals(q.get("pass")) ? "Wrong username or password."
                : a.blocked ? "This account is blocked." : null;
        if (message != null) return new Json().enc("success", 0).enc("message", message).enc("session", "").toString();
        String session = token(32);
        sessions.put(session, a);
        return new Json().enc("success", 1).enc("message", "Welcome " + a.name).enc("session", session).toString();
    }

    private String resetPassword(Map<String, String> q) {
        Account a = accounts.get(q.get("pin"));
        if (a == null) return fail("No account with this username.");
        a.password = token(8);
        record(outbox, "SMS to " + a.phone + ": Your new password is " + a.password);
        return ok("A new password has been sent to your phone.");
    }

    //Check the sender ID and units, then deduct and record each message
    private String send(Account a, String sid, String sms, List<String> phones, int type) {
        boolean active = false;
        for (SenderId s : a.senderIds) if (s.active() && s.name().equals(sid)) active = true;
        if (!active) return fail("Sender ID is not active.");
        if (sms.isEmpty()) return fail("Message is required.");
        int needed = phones.size() * Math.max(1, (sms.length() + 159) / 160);
        if (needed > a.units) return fail("Not enough SMS units: " + needed + " needed, " + a.units + " left. Please recharge.");
        a.units -= needed;
        for (String phone : phones) {
            a.messages.add(new Message(newId(), sid, phone, sms, LocalDateTime.now(), type));
            record(outbox, "SMS to " + phone + " from " + sid + ": " + sms);
        }
        return ok("Message sent to " + phones.size() + " recipient(s). " + needed + " unit(s) used.");
    }

    private String voucher(Account a, String code, String session) {
        Json j = new Json();
        if (code.isEmpty()) return j.enc("success", 0).enc("blocked", 0).enc("message", "Voucher code is required.").toString();
        if (usedVouchers.contains(code)) return j.enc("success", 0).enc("blocked", 0).enc("message", "This voucher has already been used.").toString();
        Integer units = vouchers.get(code);
        if (units != null) {
            usedVouchers.add(code);
            a.units += units;
            a.wrongVouchers = 0;
            a.reports.add(new Report(LocalDate.now().format(DATE), String.valueOf(units), "Voucher"));
            return j.enc("success", 1).enc("blocked", 0).enc("message", "Voucher accepted: " + units + " SMS units added.").toString();
        }
        a.wrongVouchers++;
        if (a.wrongVouchers >= 3) {
            a.blocked = true;
            sessions.values().removeIf(s -> s == a);
            return j.enc("success", 0).enc("blocked", 1).enc("message", "Three wrong voucher codes in a row: your account is blocked.").toString();
        }
        int left = 3 - a.wrongVouchers;
        return j.enc("success", 0).enc("blocked", 0).enc("message", "Invalid voucher code. " + left + " more wrong "
                + (left == 1 ? "try blocks" : "tries block") + " your account.").toString();
    }

    //The SMS gateway and mail stand-ins: kept and printed, not sent
    private static void record(List<String> box, String line) {
        box.add(line);
        System.out.println(line);
    }

    private Category findCategory(Account a, String id) {
        for (Category c : a.categories) if (c.id().equals(id)) return c;
        return null;
    }

    private Category findCategoryByHeading(Account a, String heading) {
        for (Category c : a.categories) if (c.heading().equals(heading)) return c;
        throw new IllegalArgumentException("No category " + heading);
    }

    private static String cost(Pack p, int qty) {
        return String.format(Locale.US, "GHS %.2f", p.price().multiply(BigDecimal.valueOf(qty)));
    }

    //A whole number above 0, else 0
    private static int positiveInt(String s) {
        try {
            return Math.max(0, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private String token(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static String ok(String message) {
        return new Json().enc("success", 1).enc("message", message).toString();
    }

    private static String fail(String message) {
        return new Json().enc("success", 0).enc("message", message).toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    //Raw query: split on '&', then on the first '='; each value decrypted (empty when it fails)
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                String v = super.get(key);
                return v == null ? "" : v;
            }
        };
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), decrypt(value));
        }
        return q;
    }

    static String encrypt(String value) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            return "";
        }
    }

    static String decrypt(String value) {
        try {
            byte[] in = Base64.getUrlDecoder().decode(value);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    //A JSON object written by hand; enc() stores the encrypted text of a value
    static class Json {
        private final StringBuilder sb = new StringBuilder();

        Json enc(String key, Object value) {
            return raw(key, quote(encrypt(String.valueOf(value))));
        }

        Json list(String key, List<Json> rows) {
            StringBuilder arr = new StringBuilder("[");
            for (Json r : rows) arr.append(arr.length() > 1 ? "," : "").append(r);
            return raw(key, arr.append(']').toString());
        }

        private Json raw(String key, String json) {
            sb.append(sb.length() > 0 ? "," : "").append(quote(key)).append(':').append(json);
            return this;
        }

        private static String quote(String s) {
            StringBuilder out = new StringBuilder("\"");
            for (char ch : s.toCharArray()) {
                if (ch == '"' || ch == '\\') out.append('\\').append(ch);
                else if (ch < 0x20) out.append(String.format("\\u%04x", (int) ch));
                else out.append(ch);
            }
            return out.append('"').toString();
        }

        @Override
        public String toString() {
            return "{" + sb + "}";
        }
    }
}
