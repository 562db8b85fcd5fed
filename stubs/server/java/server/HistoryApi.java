package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * APIbisnismu.php's history: the year and month filters and a month's transactions or cashback
 * rows; and APIstruk.php, a paid bill's receipt as HTML. A month's link is "yyyy-MM".
 */
class HistoryApi implements HepiPayServer.Script {

    private static final String[] MONTHS = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli",
            "Agustus", "September", "Oktober", "November", "Desember"};

    private final Store store;

    HistoryApi(Store store) {
        this.store = store;
    }

    @Override
    public JsonElement handle(String act, HepiPayServer.Request req) {
        String customerId = req.get("customerId");
        switch (act) {
            case "transaction_yearly":
                return years(customerId, "trans_price");
            case "fee_yearly":
                return years(customerId, "trans_fee");
            case "transaction_monthly":
                return month(customerId, req.get("transDate"), false);
            case "fee_monthly":
                return month(customerId, req.get("transDate"), true);
            default:
                return null;
        }
    }

    /** The months in which the user has transactions, by year, each with its sum of amountKey. */
    private JsonArray years(String customerId, String amountKey) {
        Map<String, Map<String, Long>> years = new LinkedHashMap<>();
        for (JsonObject t : Store.ofUser(store.transactions, customerId, "trans_create_date")) {
            String link = t.get("trans_create_date").getAsString().substring(0, 7);
            Map<String, Long> months = years.computeIfAbsent(link.substring(0, 4), y -> new LinkedHashMap<>());
            months.merge(link, Store.amount(t, amountKey), Long::sum);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Map<String, Long>> year : years.entrySet()) {
            JsonArray monthly = new JsonArray();
            for (Map.Entry<String, Long> month : year.getValue().entrySet()) {
                JsonObject m = new JsonObject();
                m.addProperty("text", MONTHS[Integer.parseInt(month.getKey().substring(5)) - 1]);
                m.addProperty("amount", String.valueOf(month.getValue()));
                m.addProperty("link", month.getKey());
                monthly.add(m);
            }
            JsonObject y = new JsonObject();
            y.addProperty("text", year.getKey());
            y.add("monthly", monthly);
            list.add(y);
        }
        return list;
    }

    /** A month's transactions, or its cashback rows (those that earned a fee). */
    private JsonObject month(String customerId, String link, boolean cashback) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : Store.ofUser(store.transactions, customerId, "trans_create_date")) {
            String date = t.get("trans_create_date").getAsString();
            if (date.startsWith(link) && (!cashback || Store.amount(t, "trans_fee") > 0)) {
                rows.add(cashback ? cashbackRow(t) : t);
            }
        }
        JsonObject o = rows.isEmpty()
                ? Store.answer("error", cashback ? "Tidak ada cashback pada bulan ini." : "Tidak ada transaksi pada bulan ini.")
                : Store.answer("success", "");
        JsonArray data = new JsonArray();
        rows.forEach(data::add);
        o.add("data", data);
        return o;
    }

    private static JsonObject cashbackRow(JsonObject t) {
        String date = t.get("trans_create_date").getAsString();
        JsonObject c = new JsonObject();
        c.add("trans_id", t.get("trans_id"));
        c.addProperty("trans_create_date", date);
        c.add("fee_product", t.get("ppob_product_name"));
        c.add("fee_customer_number", t.get("trans_customer_number"));
        c.add("fee_trx_id", t.get("trans_trx_id"));
        c.add("fee_amount", t.get("trans_fee"));
        c.addProperty("fee_date", date.substring(0, 10));
        c.addProperty("fee_time", date.substring(11));
        c.addProperty("fee_month", date.substring(0, 7));
        return c;
    }

    /** APIstruk.php: the receipt of a transaction, with the uploaded logo on top when one is sent. */
    JsonElement struk(String act, HepiPayServer.Request req) {
        if (!act.equals("struk")) {
            return null;
        }
        JsonObject t = Store.find(store.transactions, "trans_trx_id", req.get("trxId"));
        if (t == null) {
            return Store.answer("error", "Transaksi " + req.get("trxId") + " tidak ditemukan.");
        }
        StringBuilder html = new StringBuilder("<html><body style=\"font-family:monospace\">");
        HepiPayServer.Upload logo = req.files.get("image");
        if (logo != null) {
            html.append("<img src=\"").append(store.keepFile(logo)).append("\" width=\"120\"/>");
        }
        html.append("<h3>STRUK ").append(t.get("trans_type").getAsString().toUpperCase()).append("</h3><table>");
        String[][] rows = {{"No. Transaksi", "trans_trx_id"}, {"Tanggal", "trans_create_date"},
                {"Produk", "ppob_product_name"}, {"No. Pelanggan", "trans_customer_number"},
                {"Jumlah", "trans_price"}, {"Status", "trans_status"}, {"Keterangan", "trans_respon_note"}};
        for (String[] row : rows) {
            html.append("<tr><td>").append(row[0]).append("</td><td>")
                    .append(t.has(row[1]) ? t.get(row[1]).getAsString() : "").append("</td></tr>");
        }
        html.append("</table><p>Terima kasih telah bertransaksi di HepiPay.</p></body></html>");
        return Store.answer("success", html.toString());
    }
}
