package server;

import com.evvovik.hepipay.function.EvvovikConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in server's state, in memory: what seed.json holds, and what the app's calls add.
 * Records are kept in the JSON shape that the app's models read, so answers are copies of them.
 * Passwords are kept as EvvovikConfig.secure() gives them, which is what log-in sends.
 */
public class Store {

    public final String baseUrl;
    public final JsonObject settings;
    public final List<JsonObject> users;
    public final JsonArray categories;
    public final List<JsonObject> deposits;
    public final List<JsonObject> transactions;
    public final List<JsonObject> vouchers;
    public final List<JsonObject> contents;
    public final List<JsonObject> threads;
    public final JsonArray banks;
    public final JsonArray bills;
    public final JsonObject pages;
    public final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 100;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        settings = seed.getAsJsonObject("settings");
        for (Map.Entry<String, JsonElement> file : seed.getAsJsonObject("files").entrySet()) {
            files.put(file.getKey(), Base64.getDecoder().decode(file.getValue().getAsString()));
        }
        users = records(seed, "users");
        for (JsonObject u : users) {
            u.addProperty("password", EvvovikConfig.secure(u.get("password").getAsString()));
            u.addProperty("customer_image", defaultImage());
        }
        categories = seed.getAsJsonArray("categories");
        deposits = records(seed, "deposits");
        transactions = records(seed, "transactions");
        vouchers = records(seed, "vouchers");
        contents = records(seed, "contents");
        threads = records(seed, "pesan");
        banks = seed.getAsJsonArray("banks");
        bills = seed.getAsJsonArray("bills");
        pages = seed.getAsJsonObject("pages");
    }

    private static List<JsonObject> records(JsonObject seed, String key) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement record : seed.getAsJsonArray(key)) {
            records.add(record.getAsJsonObject());
        }
        return records;
    }

    /** The picture a user has until one is uploaded. */
    String defaultImage() {
        return baseUrl + "files/default.png";
    }

    public String setting(String key) {
        return settings.get(key).getAsString();
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public JsonObject user(String customerId) {
        return find(users, "customer_id", customerId);
    }

    JsonObject userByEmail(String email) {
        for (JsonObject u : users) {
            if (u.get("customer_email").getAsString().equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The log-in answer's fields: who the user is, the balance and the three totals. */
    JsonObject userAnswer(JsonObject u) {
        String id = u.get("customer_id").getAsString();
        long deposit = 0, transaksi = 0, komisi = 0;
        for (JsonObject d : deposits) {
            if (d.get("customer_id").getAsString().equals(id) && d.get("deposit_status").getAsString().equals("success")) {
                deposit += amount(d, "deposit_amount");
            }
        }
        for (JsonObject t : transactions) {
            if (t.get("customer_id").getAsString().equals(id) && t.get("trans_status").getAsString().equals("success")) {
                transaksi += amount(t, "trans_price");
                komisi += amount(t, "trans_fee");
            }
        }
        JsonObject o = answer("success", "");
        for (String key : new String[]{"customer_id", "show_id", "customer_name", "customer_image", "customer_saldo"}) {
            o.add(key, u.get(key));
        }
        o.addProperty("customer_total_deposit", String.valueOf(deposit));
        o.addProperty("customer_total_transaksi", String.valueOf(transaksi));
        o.addProperty("customer_total_komisi", String.valueOf(komisi));
        return o;
    }

    JsonArray bankNames() {
        JsonArray names = new JsonArray();
        for (JsonElement b : banks) {
            names.add(b.getAsJsonObject().get("bank"));
        }
        return names;
    }

    /** A user's records of a list, newest first by the given date field. */
    static List<JsonObject> ofUser(List<JsonObject> records, String customerId, String dateKey) {
        List<JsonObject> mine = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i).get("customer_id").getAsString().equals(customerId)) {
                mine.add(records.get(i));
            }
        }
        mine.sort((a, b) -> b.get(dateKey).getAsString().compareTo(a.get(dateKey).getAsString()));
        return mine;
    }

    /** Page n (from 1) of a list, page_size records to a page; empty past the last page. */
    JsonArray page(List<JsonObject> records, String n) {
        int size = settings.get("page_size").getAsInt();
        int from = (Integer.parseInt(n.trim()) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < records.size() && i < from + size; i++) {
            page.add(records.get(i));
        }
        return page;
    }

    static JsonObject find(List<JsonObject> records, String key, String value) {
        for (JsonObject r : records) {
            if (r.get(key).getAsString().equals(value)) {
                return r;
            }
        }
        return null;
    }

    static long amount(JsonObject record, String key) {
        return Long.parseLong(record.get(key).getAsString());
    }

    /** Keeps an upload and gives the URL it is served back at. */
    String keepFile(HepiPayServer.Upload upload) {
        String name = newId() + "-" + upload.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, upload.bytes);
        return baseUrl + "files/" + name;
    }

    static void addSaldo(JsonObject user, long amount) {
        user.addProperty("customer_saldo", String.valueOf(amount(user, "customer_saldo") + amount));
    }

    /** A copy of a record as an answer with the given status and text. */
    static JsonObject withStatus(JsonObject record, String status, String text) {
        JsonObject o = record.deepCopy();
        o.addProperty("status", status);
        o.addProperty("text", text);
        return o;
    }

    static JsonObject answer(String status, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("text", text);
        return o;
    }
}
