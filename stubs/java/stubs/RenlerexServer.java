/*
 * RenlerexServer: a small stand-in for the Renlerex server, for running and testing the Renlerex
 * MIDlet locally. It is NOT the real Renlerex service and talks to no eBay system. It implements the
 * protocol as the app's callers speak it: the token endpoint, signed requests (RequestSigner's
 * "credentials"), listing download, profiles, suggested categories, cancel, error reports, get listing
 * and submit listing.
 *
 * State: accounts, profiles and categories come from a data file (stubs/server-data.xml); submitted
 * listings, their photos and error reports live in memory for the life of the server. Tokens are
 * stateless (HMAC of the token key with a per-instance secret), so they are valid for this instance only.
 *
 * Endpoint paths and the port come from the app's boot-config.properties (classpath resource).
 * Run: java -cp <classes>:src/main/resources stubs.RenlerexServer [data-file]
 * -Drenlerex.stub.reportlog=FILE also appends received error reports to FILE.
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class RenlerexServer {

    public static final String BOOT_CONFIG = "/com/renlerex/ebay/j2me/boot-config.properties";
    static final int OK = 1000, NOT_FOUND = 1002, REJECTED = 1003, AUTH_FAILED = 1098, SERVER_ERROR = 1099;

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final int TOKEN_KEY_LENGTH = 32;  // lowercase hex characters
    private static final Pattern SECRET_TAIL = Pattern.compile("(=[0-9]*)?(?:!((?:[0-9a-fA-F]{2})*))?");
    private static final Pattern UUID = Pattern.compile(
            "\\{[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}\\}");
    /** Config key of each endpoint, and the path used if the key is missing. */
    private static final String[][] ACTIONS = {
        {"renlerex.action.newmptoken", "newmptoken"},
        {"renlerex.action.download.auctions", "downloadAuctions"},
        {"renlerex.action.download.full.profiles", "downloadFullProfiles"},
        {"renlerex.action.download.suggested.categories", "downloadSuggestedCategories"},
        {"renlerex.action.cancel.auction", "cancelAuction"},
        {"renlerex.action.error.notification", "errorNotification"},
        {"renlerex.action.get.auction", "getAuction"},
        {"renlerex.action.submit.auction", "submitAuction"},
    };
    /** The submit form fields kept with a listing (photo data is kept apart). */
    private static final String[] LISTING_FIELDS = {"uuid", "profile", "listingType", "title", "subtitle",
        "description", "startPrice", "reservePrice", "buyItNowPrice", "shippingCost", "quantity", "duration",
        "primaryCategory", "secondaryCategory"};

    /** A stored listing: the submit fields plus ebayItemId, status and submitted; photo bytes by slot. */
    private static final class Listing {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<Integer, byte[]> photos = new TreeMap<>();

        String get(String name) { return nonNull(fields.get(name)); }
    }

    private static final class Reply {
        final int status;
        final String message, body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String message, String body) {
            this.status = status; this.message = message; this.body = nonNull(body);
        }
    }

    private final HttpServer http;
    private final String basePath;
    private final Map<String, String> actionByPath = new HashMap<>();
    private final Random random = new Random();
    private final byte[] serverSecret = new byte[32];
    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, List<String>> profiles = new HashMap<>();     // user -> <profile> blocks
    private final Map<String, String> searchCategories = new LinkedHashMap<>();  // id -> name
    private final Map<String, String> categoryNames = new HashMap<>();      // also the profiles' categories
    private final Map<String, List<Listing>> listings = new HashMap<>();    // user -> listings, oldest first
    private final List<String> reports = new ArrayList<>();
    private final String reportLog = System.getProperty("renlerex.stub.reportlog");
    private long nextItemId = 110000000001L;

    /**
     * Starts a server on 127.0.0.1.
     *
     * @param port     negative: the port of renlerex.server.url in boot-config; 0: any free port
     *                 (see {@link #getPort()}); otherwise that port
     * @param dataFile accounts, profiles and categories (the format of stubs/server-data.xml)
     */
    public static RenlerexServer start(int port, File dataFile) throws IOException {
        RenlerexServer server = new RenlerexServer(port, dataFile);
        server.http.start();
        return server;
    }

    private RenlerexServer(int port, File dataFile) throws IOException {
        Properties config = loadBootConfig();
        String serverUrl = config.getProperty("renlerex.server.url");
        if (serverUrl == null)
            throw new IOException("renlerex.server.url missing from " + BOOT_CONFIG);
        URL url = new URL(serverUrl.trim());
        basePath = url.getPath().endsWith("/") ? url.getPath() : url.getPath() + "/";
        for (String[] action : ACTIONS)
            actionByPath.put(config.getProperty(action[0], action[1]).trim(), action[0]);
        if (port < 0)
            port = url.getPort() < 0 ? 80 : url.getPort();
        random.nextBytes(serverSecret);
        loadData(dataFile);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The error reports received, oldest first, each "[fromModule] subjectLine\n" + message. */
    public synchronized List<String> getReports() { return new ArrayList<>(reports); }

    /**
     * The listings stored for an account, oldest first. Each map holds the submit fields as received
     * (uuid, profile, listingType, title, ..., secondaryCategory, photoNType), plus ebayItemId,
     * status ("3" submitted, "5" cancelled), submitted (epoch ms) and photoNBytes (decoded length).
     */
    public synchronized List<Map<String, String>> getListings(String user) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Listing l : listingsOf(user)) {
            Map<String, String> m = new LinkedHashMap<>(l.fields);
            for (Map.Entry<Integer, byte[]> p : l.photos.entrySet())
                m.put("photo" + p.getKey() + "Bytes", String.valueOf(p.getValue().length));
            result.add(m);
        }
        return result;
    }

    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/server-data.xml");
        RenlerexServer server = start(-1, data);
        System.out.println("Renlerex stand-in server (not the real service) on http://127.0.0.1:"
                + server.getPort() + server.basePath + " with data " + data);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ config and data

    private static Properties loadBootConfig() throws IOException {
        InputStream in = RenlerexServer.class.getResourceAsStream(BOOT_CONFIG);
        File fallback = new File("src/main/resources" + BOOT_CONFIG);  // when run from the repo root
        if (in == null && fallback.isFile())
            in = new FileInputStream(fallback);
        if (in == null)
            throw new FileNotFoundException(BOOT_CONFIG + " is not on the classpath");
        try (InputStream config = in) {
            Properties p = new Properties();
            p.load(config);
            return p;
        }
    }

    private void loadData(File file) throws IOException {
        org.w3c.dom.Document doc;
        try { doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file); }
        catch (Exception e) { throw new IOException("cannot read " + file + ": " + e, e); }
        for (Element c : elements(doc.getElementsByTagName("category"))) {
            searchCategories.put(c.getAttribute("id"), c.getAttribute("name"));
            categoryNames.put(c.getAttribute("id"), c.getAttribute("name"));
        }
        for (Element account : elements(doc.getElementsByTagName("account"))) {
            passwords.put(account.getAttribute("user"), account.getAttribute("password"));
            List<String> blocks = new ArrayList<>();
            for (Element p : elements(account.getElementsByTagName("profile")))
                blocks.add(renderProfile(p));
            profiles.put(account.getAttribute("user"), blocks);
        }
    }

    /** Re-emits a data-file profile in the wire format: trimmed leaves, escaped text, 2-decimal prices. */
    private String renderProfile(Element profile) {
        StringBuilder sb = new StringBuilder("<profile>\n");
        for (Element e : elements(profile.getChildNodes())) {
            String tag = e.getTagName(), text = e.getTextContent();
            List<Element> parts = elements(e.getChildNodes());
            if (!parts.isEmpty()) {  // PrimaryCategory / SecondaryCategory
                String id = "", name = "";
                for (Element part : parts) {
                    if (part.getTagName().equals("ID")) id = part.getTextContent().trim();
                    if (part.getTagName().equals("Name")) name = part.getTextContent().trim();
                }
                if (!categoryNames.containsKey(id))
                    categoryNames.put(id, name);
                sb.append(category(tag, id, name));
            } else if (tag.endsWith("Price") || tag.equals("ShippingCost")) {
                sb.append(el(tag, price(text))).append('\n');
            } else {
                sb.append(el(tag, tag.equals("Description") ? text : text.trim())).append('\n');
            }
        }
        return sb.append("</profile>\n").toString();
    }

    private static List<Element> elements(NodeList nodes) {
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++)
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                list.add((Element) nodes.item(i));
        return list;
    }

    // ------------------------------------------------------------------ HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String action = path.startsWith(basePath) ? actionByPath.get(path.substring(basePath.length())) : null;
            if (action == null) {  // not an endpoint at all
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Reply reply;
            try {
                Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), LATIN1));
                reply = dispatch(action, exchange.getRequestHeaders(), form);
            } catch (Exception e) {
                e.printStackTrace();
                reply = new Reply(SERVER_ERROR, "Stand-in server error: " + e, null);
            }
            send(exchange, reply);
        } finally {
            exchange.close();
        }
    }

    private Reply dispatch(String action, Headers headers, Map<String, String> form) throws IOException {
        if (action.equals("renlerex.action.newmptoken"))
            return newToken();
        if (action.equals("renlerex.action.error.notification"))
            return errorReport(form);
        String[] who = authenticate(headers.getFirst("Renlerex-Date"), form.get("credentials"));
        if (who == null)
            return new Reply(AUTH_FAILED, "Authentication failed: the token, user id or password is not valid.", null);
        switch (action) {
            case "renlerex.action.download.auctions": return downloadListings(who[0], form.get("batchSize"));
            case "renlerex.action.download.full.profiles": return downloadProfiles(who[0]);
            case "renlerex.action.download.suggested.categories": return suggestCategories(form.get("query"));
            case "renlerex.action.cancel.auction":
                return cancel(who[0], isEmpty(form.get("itemid")) ? who[1] : form.get("itemid"));
            case "renlerex.action.get.auction": return getListing(who[0], form.get("itemid"));
            default: return submit(who[0], form);
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        Headers h = exchange.getResponseHeaders();
        h.set("Content-Type", (reply.body.startsWith("<") ? "text/xml" : "text/plain") + "; charset=ISO-8859-1");
        h.set("Renlerex-return-status", String.valueOf(reply.status));
        if (reply.message != null)  // one ASCII line
            h.set("Renlerex-return-string", reply.message.replaceAll("[^\\x20-\\x7e]", " "));
        for (Map.Entry<String, String> e : reply.headers.entrySet())
            h.set(e.getKey(), e.getValue());
        byte[] body = reply.body.getBytes(LATIN1);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** application/x-www-form-urlencoded, UTF-8; the first occurrence of a name wins. */
    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (pair.length() > 0 && !form.containsKey(name))
                form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    // ------------------------------------------------------------------ endpoints

    /** KEY:VALUE, key = 32 random lowercase hex chars, value = hex(HMAC-SHA256(secret, key)[0..8]). */
    private Reply newToken() {
        byte[] key = new byte[TOKEN_KEY_LENGTH / 2];
        random.nextBytes(key);
        return new Reply(OK, null, hex(key) + ":" + tokenValue(hex(key)));
    }

    /** The account's newest listings, newest first, at most batchSize (default 5). */
    private Reply downloadListings(String user, String batchSize) {
        List<Listing> stored = listingsOf(user);
        StringBuilder sb = new StringBuilder();
        for (int i = stored.size() - 1, max = toInt(batchSize, 5); i >= 0 && max > 0; i--, max--)
            sb.append(auctionXml(stored.get(i), false));
        return new Reply(OK, null, sb.toString());
    }

    /** N profiles and Renlerex-numprofiles: N (0 and an empty body for an account without any). */
    private Reply downloadProfiles(String user) {
        StringBuilder sb = new StringBuilder();
        for (String block : profiles.get(user))
            sb.append(block);
        Reply reply = new Reply(OK, null, sb.toString());
        reply.headers.put("Renlerex-numprofiles", String.valueOf(profiles.get(user).size()));
        return reply;
    }

    /** Categories whose names contain any query word; MatchPercentage = share of the words found. */
    private Reply suggestCategories(String query) {
        Set<String> words = new LinkedHashSet<>();
        for (String w : nonNull(query).toLowerCase(Locale.ROOT).split("[\\s,;]+"))
            if (w.length() > 0)
                words.add(w);
        List<String[]> found = new ArrayList<>();  // {percent, id, name}
        for (Map.Entry<String, String> c : searchCategories.entrySet()) {
            int hits = 0;
            for (String w : words)
                if (c.getValue().toLowerCase(Locale.ROOT).contains(w))
                    hits++;
            if (hits > 0)
                found.add(new String[] {String.valueOf(hits * 100 / words.size()), c.getKey(), c.getValue()});
        }
        found.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));  // best first, stable
        StringBuilder sb = new StringBuilder();
        for (String[] c : found)
            sb.append("<Category>").append(el("ID", c[1])).append(el("Name", c[2]))
              .append(el("MatchPercentage", c[0])).append("</Category>\n");
        Reply reply = new Reply(OK, null, sb.toString());
        reply.headers.put("Renlerex-numcategories", String.valueOf(found.size()));
        return reply;
    }

    /** Sets status 5; an unknown or already cancelled listing is refused. */
    private Reply cancel(String user, String itemId) {
        Listing l = find(user, itemId);
        if (l == null)
            return unknownListing(itemId);
        if (l.get("status").equals("5"))
            return new Reply(NOT_FOUND, "Listing " + itemId + " has already ended.", null);
        l.fields.put("status", "5");
        return new Reply(OK, "Listing " + itemId + " cancelled.", null);
    }

    /** Unsigned; every report is kept, printed, and appended to the report log if one is set. */
    private Reply errorReport(Map<String, String> form) throws IOException {
        String report = "[" + nonNull(form.get("fromModule")) + "] "
                + (isEmpty(form.get("subjectLine")) ? "(no subject)" : form.get("subjectLine"))
                + "\n" + nonNull(form.get("message"));
        reports.add(report);
        System.out.println("Error report received: " + report);
        if (reportLog != null) {
            try (Writer w = new OutputStreamWriter(new FileOutputStream(reportLog, true), "UTF-8")) {
                w.write("---- " + new Date() + "\n" + report + "\n");
            }
        }
        return new Reply(OK, null, null);
    }

    /** One listing with CurrentBid and the listing dates. */
    private Reply getListing(String user, String itemId) {
        Listing l = find(user, itemId);
        return l == null ? unknownListing(itemId) : new Reply(OK, null, auctionXml(l, true));
    }

    private static Reply unknownListing(String itemId) {
        return new Reply(NOT_FOUND, "No listing with eBay item id " + itemId + " for this account.", null);
    }

    /** Stores the listing and its photos with a new eBay item id and status 3. */
    private Reply submit(String user, Map<String, String> form) {
        if (nonNull(form.get("title")).trim().length() == 0)
            return new Reply(REJECTED, "Listing rejected: the title is empty.", null);
        Listing l = new Listing();
        for (String name : LISTING_FIELDS)
            l.fields.put(name, nonNull(form.get(name)));
        for (int n = 1; n <= 6; n++) {
            if (isEmpty(form.get("photo" + n)))
                continue;
            byte[] bytes = unhex(form.get("photo" + n).trim());
            if (bytes == null)
                return new Reply(REJECTED, "Listing rejected: photo " + n + " is not hex-encoded.", null);
            l.photos.put(n, bytes);
            l.fields.put("photo" + n + "Type", nonNull(form.get("photo" + n + "Type")));
        }
        String itemId = String.valueOf(nextItemId++), submitted = String.valueOf(System.currentTimeMillis());
        l.fields.put("ebayItemId", itemId);
        l.fields.put("status", "3");
        l.fields.put("submitted", submitted);
        listings.computeIfAbsent(user, u -> new ArrayList<>()).add(l);
        return new Reply(OK, "Item submitted.  eBay item id: " + itemId,
                "<auction><ebayItemId>" + itemId + "</ebayItemId><Submitted>" + submitted + "</Submitted></auction>");
    }

    private List<Listing> listingsOf(String user) {
        List<Listing> stored = listings.get(user);
        return stored == null ? Collections.<Listing>emptyList() : stored;
    }

    private Listing find(String user, String itemId) {
        for (Listing l : listingsOf(user))
            if (l.get("ebayItemId").equals(nonNull(itemId).trim()))
                return l;
        return null;
    }

    /** One auction block; details (get listing) adds CurrentBid and the dates. */
    private String auctionXml(Listing l, boolean details) {
        StringBuilder sb = new StringBuilder("<auction>\n").append(el("ebayItemId", l.get("ebayItemId")));
        if (UUID.matcher(l.get("uuid")).matches())
            sb.append(el("UUID", l.get("uuid")));
        sb.append('\n').append(el("Profile", l.get("profile").trim()))
          .append(el("Title", l.get("title").trim())).append(el("Subtitle", l.get("subtitle").trim()))
          .append('\n').append(el("Description", l.get("description"))).append('\n')
          .append(el("StartPrice", price(l.get("startPrice"))))
          .append(el("ReservePrice", price(l.get("reservePrice"))))
          .append(el("BuyItNowPrice", price(l.get("buyItNowPrice"))))
          .append(el("ShippingCost", price(l.get("shippingCost")))).append('\n');
        int quantity = toInt(l.get("quantity"), -1), duration = toInt(l.get("duration"), 1);
        sb.append(el("Quantity", quantity < 0 ? "" : String.valueOf(quantity)))
          .append(el("Duration", String.valueOf(duration)))
          .append(el("ListingType", l.get("listingType").trim()))
          .append(el("Submitted", l.get("submitted"))).append(el("Status", l.get("status"))).append('\n')
          .append(listingCategory("PrimaryCategory", l.get("primaryCategory")))
          .append(listingCategory("SecondaryCategory", l.get("secondaryCategory")));
        if (details) {
            String bid = price(l.get("startPrice"));
            long start = Long.parseLong(l.get("submitted"));
            int days = duration >= 1 && duration <= 120 ? duration : 30;  // GTC (1030), custom (9999): 30
            sb.append(el("CurrentBid", bid.length() == 0 ? "0.00" : bid))
              .append(el("StartDateTime", String.valueOf(start)))
              .append(el("EndDateTime", String.valueOf(start + days * 86400000L))).append('\n');
        }
        return sb.append("</auction>\n").toString();
    }

    /** A listing's category by ID; its name from the category list or the profiles, else the ID. */
    private String listingCategory(String tag, String id) {
        String name = categoryNames.get(id.trim());
        return id.trim().length() == 0 ? "" : category(tag, id.trim(), name == null ? id.trim() : name);
    }

    /** A category container, with "\n  " after the opening tag (CategoryStore skips 2 characters there). */
    private static String category(String tag, String id, String name) {
        return "<" + tag + ">\n  " + el("ID", id) + el("Name", name) + "</" + tag + ">\n";
    }

    // ------------------------------------------------------------------ credentials

    /**
     * Decodes the credentials field. Returns {user, auction id or null}, or null if the token, user or
     * password does not check out. Both key streams are tried: ks[i*8 + j] (fixed), ks[i + j] (shipped).
     */
    String[] authenticate(String dateHeader, String credentials) {
        if (dateHeader == null || credentials == null)
            return null;
        String t = dateHeader.trim();
        long date;
        byte[] timeKey, all = unhex(credentials.trim());
        try { date = Long.parseLong(t); timeKey = timeKey(t); } catch (RuntimeException e) { return null; }
        if (all == null || all.length < TOKEN_KEY_LENGTH)
            return null;
        String tokenKey = new String(crypt(Arrays.copyOfRange(all, 0, TOKEN_KEY_LENGTH), timeKey), LATIN1);
        if (!tokenKey.matches("[0-9a-f]{" + TOKEN_KEY_LENGTH + "}"))
            return null;
        long seed = toLong(unhex(tokenValue(tokenKey))) + date;
        byte[] encrypted = Arrays.copyOfRange(all, TOKEN_KEY_LENGTH, all.length);
        for (boolean fixed : new boolean[] {true, false}) {
            String[] who = checkSecret(new String(crypt(encrypted, keyStream(seed, fixed)), LATIN1), timeKey);
            if (who != null)
                return who;
        }
        return null;
    }

    /** secret = user "!" password [ "=" digits ] [ "!" hex(crypt(auctionId, timeKey)) ] */
    private String[] checkSecret(String secret, byte[] timeKey) {
        int bang = secret.indexOf('!');
        String password = bang < 0 ? null : passwords.get(secret.substring(0, bang));
        if (password == null || !secret.startsWith(password, bang + 1))
            return null;
        Matcher m = SECRET_TAIL.matcher(secret.substring(bang + 1 + password.length()));
        if (!m.matches())
            return null;
        String auctionId = isEmpty(m.group(2)) ? null : new String(crypt(unhex(m.group(2)), timeKey), LATIN1);
        return new String[] {secret.substring(0, bang), auctionId};
    }

    private String tokenValue(String tokenKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(serverSecret, "HmacSHA256"));
            return hex(Arrays.copyOf(mac.doFinal(tokenKey.getBytes(LATIN1)), 8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RequestSigner.deriveTimeKey: digits from the end down to index 5, then a mix of single digits. */
    static byte[] timeKey(String time) {
        StringBuilder mix = new StringBuilder();
        for (int i = time.length() - 1; i >= 5; --i)
            mix.append(time.charAt(i));
        int n = time.length();
        mix.append(time.charAt(4)).append(time.charAt(n - 4)).append(time.charAt(5)).append(time.charAt(n - 3))
           .append(time.charAt(7)).append(time.charAt(n - 2)).append(time.charAt(8)).append(time.charAt(n - 1));
        return toBytes(new Random(toLong(mix.toString().getBytes(LATIN1))).nextLong());
    }

    /** RequestSigner.randomBytes: 16 nextLong()s into 128 bytes, at i*8 + j (fixed) or i + j (shipped). */
    static byte[] keyStream(long seed, boolean fixed) {
        Random rnd = new Random(seed);
        byte[] ks = new byte[16 * 8];
        for (int i = 0; i < 16; i++) {
            byte[] b = toBytes(rnd.nextLong());
            for (int j = 0; j < 8; j++)
                ks[fixed ? i * 8 + j : i + j] = b[j];
        }
        return ks;
    }

    // ------------------------------------------------------------------ codec (the app's ByteCodec)

    static byte[] crypt(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        return out;
    }

    static byte[] toBytes(long v) {
        byte[] b = new byte[8];
        for (int i = 7; i >= 0; i--, v >>>= 8)
            b[i] = (byte) v;
        return b;
    }

    /** Big-endian fold over all bytes, keeping the low 64 bits. */
    static long toLong(byte[] bytes) {
        long v = 0;
        for (byte b : bytes)
            v = (v << 8) | (b & 0xFF);
        return v;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        return sb.toString();
    }

    /** Reverse of hex(); null unless the text is an even number of hex digits. */
    static byte[] unhex(String s) {
        if (s.length() % 2 != 0)
            return null;
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16), lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
                return null;
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }

    // ------------------------------------------------------------------ small helpers

    /** A leaf element; only &amp; &lt; &gt; are escaped (the only entities the app unescapes). */
    private static String el(String tag, String text) {
        String t = nonNull(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + tag + ">" + t + "</" + tag + ">";
    }

    /** Two decimals (\d+\.\d\d), or "" when empty, negative or not a number. */
    private static String price(String s) {
        try {
            BigDecimal d = new BigDecimal(nonNull(s).trim());
            return d.signum() < 0 ? "" : d.setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) { return ""; }
    }

    private static int toInt(String s, int fallback) {
        try { return Integer.parseInt(nonNull(s).trim()); } catch (NumberFormatException e) { return fallback; }
    }

    private static boolean isEmpty(String s) { return s == null || s.length() == 0; }

    private static String nonNull(String s) { return s == null ? "" : s; }
}
