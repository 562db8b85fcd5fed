package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * APIpesan.php: the user's message threads and their messages. A thread keeps its messages oldest
 * first; the app is given them newest first. An attached image is kept and served back by URL.
 */
class PesanApi implements HepiPayServer.Script {

    private final Store store;

    PesanApi(Store store) {
        this.store = store;
    }

    @Override
    public JsonElement handle(String act, HepiPayServer.Request req) {
        switch (act) {
            case "list":
                return list(req.get("customerId"), req.get("page"));
            case "conversation":
                return conversation(req.get("pesanId"), req.get("page"));
            case "replay":
                return reply(req);
            case "add_pesan":
                return add(req);
            default:
                return null;
        }
    }

    private JsonObject list(String customerId, String page) {
        List<JsonObject> headers = new ArrayList<>();
        for (JsonObject thread : Store.ofUser(store.threads, customerId, "date")) {
            JsonObject header = thread.deepCopy();
            header.remove("conversation");
            headers.add(header);
        }
        JsonArray rows = store.page(headers, page);
        JsonObject o = rows.size() == 0 ? Store.answer("error", "Belum ada pesan.") : Store.answer("success", "");
        o.add("data", rows);
        return o;
    }

    private JsonObject conversation(String pesanId, String page) {
        JsonObject thread = Store.find(store.threads, "idPesan", pesanId);
        if (thread == null) {
            return Store.answer("error", "Pesan tidak ditemukan.");
        }
        List<JsonObject> newestFirst = new ArrayList<>();
        for (JsonElement message : thread.getAsJsonArray("conversation")) {
            newestFirst.add(0, message.getAsJsonObject());
        }
        JsonObject o = Store.withStatus(thread, "success", "");
        o.add("conversation", store.page(newestFirst, page));
        return o;
    }

    private JsonObject reply(HepiPayServer.Request req) {
        JsonObject thread = Store.find(store.threads, "idPesan", req.get("idPesan"));
        if (thread == null) {
            return Store.answer("error", "Pesan tidak ditemukan.");
        }
        JsonObject message = message(thread, req);
        thread.addProperty("status", "waiting_reply");
        JsonObject o = Store.answer("success", "Pesan terkirim.");
        o.add("data", message);
        return o;
    }

    private JsonObject add(HepiPayServer.Request req) {
        JsonObject thread = new JsonObject();
        thread.addProperty("idPesan", store.newId());
        thread.addProperty("customer_id", req.get("customerId"));
        thread.addProperty("divisi", req.get("divisi"));
        thread.addProperty("subjek", req.get("sub"));
        thread.addProperty("date", Store.now());
        thread.addProperty("status", "waiting_reply");
        thread.add("conversation", new JsonArray());
        store.threads.add(thread);
        message(thread, req);
        return Store.answer("success", "Pesan berhasil dikirim.");
    }

    /** Adds the user's message (isi, and the image "img" if sent) to the thread. */
    private JsonObject message(JsonObject thread, HepiPayServer.Request req) {
        JsonObject message = new JsonObject();
        message.addProperty("date", Store.now());
        message.addProperty("isi", req.get("isi"));
        if (req.files.containsKey("img")) {
            message.addProperty("img", store.keepFile(req.files.get("img")));
        }
        message.addProperty("type", "customer");
        thread.getAsJsonArray("conversation").add(message);
        return message;
    }
}
