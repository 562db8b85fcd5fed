package server;

import com.evvovik.hepipay.function.EvvovikConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * APIrequest.php (buying a product), APIinquiry.php (looking a bill up) and APIpayment.php (paying
 * it). Each checks the PIN, sent as typed, against the user's password, and the authkey as the app
 * builds it.
 */
class TransactionApi {

    private final Store store;
    /** Each inquiry by its trxId: what the payment of that bill may then pay. */
    private final Map<String, JsonObject> inquiries = new HashMap<>();

    TransactionApi(Store store) {
        this.store = store;
    }

    private boolean authorized(JsonObject user, String pin, String authkey) {
        return user != null && user.get("password").getAsString().equals(EvvovikConfig.secure(pin))
                && EvvovikConfig.configuration_auth_key(user.get("customer_id").getAsString(), pin).equals(authkey);
    }

    /** The product of a category, or of one of its providers, with the provider as "provider". */
    private JsonObject product(String catId, String productId) {
        for (JsonElement c : store.categories) {
            boolean inCategory = c.getAsJsonObject().get("cat_id").getAsString().equals(catId);
            for (JsonElement sub : c.getAsJsonObject().getAsJsonArray("sub_category")) {
                if (!inCategory && !sub.getAsJsonObject().get("id").getAsString().equals(catId)) {
                    continue;
                }
                for (JsonElement p : sub.getAsJsonObject().getAsJsonArray("product")) {
                    if (p.getAsJsonObject().get("id").getAsString().equals(productId)) {
                        JsonObject product = p.getAsJsonObject().deepCopy();
                        product.add("provider", sub.getAsJsonObject().get("id"));
                        return product;
                    }
                }
            }
        }
        return null;
    }

    JsonElement request(String act, HepiPayServer.Request req) {
        if (!act.equals("request")) {
            return null;
        }
        JsonObject user = store.user(req.get("customerId"));
        if (!authorized(user, req.get("pass"), req.get("authkey"))) {
            return Store.answer("error", "PIN transaksi salah.");
        }
        JsonObject product = product(req.get("dataId"), req.get("productId"));
        if (product == null) {
            return Store.answer("error", "Produk tidak ditemukan pada kategori ini.");
        }
        long price = Store.amount(product, "price");
        if (Store.amount(user, "customer_saldo") < price) {
            return Store.answer("error", "Saldo anda tidak mencukupi untuk membeli " + product.get("name").getAsString() + ".");
        }
        Store.addSaldo(user, -price);
        JsonObject trx = record(user, "pembelian", req.get("dataId"), product, req.get("noHp"), price, 0);
        trx.addProperty("trans_respon_note", "SN " + trx.get("trans_trx_id").getAsString().substring(3) + req.get("noHp"));
        return paid(user, trx, "Pembelian " + product.get("name").getAsString() + " ke " + req.get("noHp") + " berhasil.");
    }

    JsonElement inquiry(String act, HepiPayServer.Request req) {
        if (!act.equals("inquiry")) {
            return null;
        }
        JsonObject user = store.user(req.get("customerId"));
        if (!authorized(user, req.get("pass"), req.get("authkey"))) {
            return Store.answer("error", "PIN transaksi salah.");
        }
        String number = req.get("idPelanggan1") + req.get("idPelanggan2");
        JsonObject bill = null;
        for (JsonElement b : store.bills) {
            JsonObject candidate = b.getAsJsonObject();
            if (candidate.get("product_id").getAsString().equals(req.get("productId"))
                    && candidate.get("number").getAsString().equals(number)) {
                bill = candidate;
            }
        }
        JsonObject o;
        if (bill == null) {
            o = Store.answer("error", "Nomor pelanggan " + number + " tidak ditemukan.");
        } else if (bill.has("paid")) {
            o = Store.answer("error", "Tagihan " + number + " sudah lunas.");
        } else {
            JsonObject product = product("0", req.get("productId"));
            boolean prepaid = bill.has("prepaid");
            long nominal = prepaid ? Long.parseLong(req.get("nominal").trim()) : Store.amount(bill, "nominal");
            long biaya = Store.amount(product, "admin");
            String id = store.newId();
            JsonObject inquiry = new JsonObject();
            inquiry.addProperty("customer_id", user.get("customer_id").getAsString());
            inquiry.addProperty("ref2", "REF" + id);
            inquiry.addProperty("nominal", nominal);
            inquiry.addProperty("biaya", biaya);
            inquiry.add("bill", bill);
            inquiry.add("product", product);
            inquiries.put("INQ" + id, inquiry);

            JsonArray rows = new JsonArray();
            rows.add(row("ID Pelanggan", number));
            rows.add(row("Nama", bill.get("name").getAsString()));
            rows.add(row(prepaid ? "Token" : "Periode", prepaid ? "Rp " + nominal : bill.get("period").getAsString()));
            rows.add(row("Tagihan", String.valueOf(nominal)));
            rows.add(row("Biaya Admin", String.valueOf(biaya)));
            rows.add(row("TEXTCENTER", "<b>Total Bayar " + (nominal + biaya) + "</b>"));
            o = Store.answer("success", "");
            o.addProperty("nominal", String.valueOf(nominal));
            o.addProperty("biaya", String.valueOf(biaya));
            o.add("ref2", inquiry.get("ref2"));
            o.addProperty("trxId", "INQ" + id);
            o.add("data", rows);
        }
        o.add("customer_saldo", user.get("customer_saldo"));
        return o;
    }

    JsonElement payment(String act, HepiPayServer.Request req) {
        if (!act.equals("payment")) {
            return null;
        }
        JsonObject user = store.user(req.get("customerId"));
        if (!authorized(user, req.get("pass"), req.get("authkey"))) {
            return Store.answer("error", "PIN transaksi salah.");
        }
        JsonObject inquiry = inquiries.get(req.get("trxId"));
        if (inquiry == null || !inquiry.get("ref2").getAsString().equals(req.get("ref2"))
                || !inquiry.get("customer_id").getAsString().equals(req.get("customerId"))) {
            return Store.answer("error", "Transaksi tidak ditemukan, silahkan ulangi cek tagihan.");
        }
        JsonObject bill = inquiry.getAsJsonObject("bill");
        JsonObject product = inquiry.getAsJsonObject("product");
        String number = bill.get("number").getAsString();
        long total = inquiry.get("nominal").getAsLong() + inquiry.get("biaya").getAsLong();
        if (bill.has("paid")) {
            return Store.answer("error", "Tagihan " + number + " sudah lunas.");
        }
        if (Store.amount(user, "customer_saldo") < total) {
            return Store.answer("error", "Saldo anda tidak mencukupi untuk membayar tagihan " + number + ".");
        }
        Store.addSaldo(user, -total);
        boolean prepaid = bill.has("prepaid");
        if (!prepaid) {
            bill.addProperty("paid", true);
        }
        JsonObject trx = record(user, "pembayaran", product.get("provider").getAsString(), product, number, total,
                Store.amount(product, "cashback"));
        trx.addProperty("trans_respon_note", prepaid
                ? "Token " + String.format("%020d", Long.parseLong(trx.get("trans_id").getAsString()) * 7919)
                : "Tagihan " + bill.get("period").getAsString() + " lunas");
        return paid(user, trx, "Pembayaran " + product.get("name").getAsString() + " " + number + " berhasil.");
    }

    private JsonObject record(JsonObject user, String type, String dataId, JsonObject product, String number,
                              long price, long fee) {
        String id = store.newId();
        JsonObject t = new JsonObject();
        t.addProperty("trans_id", id);
        t.addProperty("trans_trx_id", "TRX" + String.format("%05d", Integer.parseInt(id)));
        t.add("customer_id", user.get("customer_id"));
        t.add("customer_name", user.get("customer_name"));
        t.addProperty("trans_type", type);
        t.addProperty("data_id", dataId);
        t.add("ppob_product_id", product.get("id"));
        t.add("ppob_product_name", product.get("name"));
        t.addProperty("trans_customer_number", number);
        t.addProperty("trans_price", String.valueOf(price));
        t.addProperty("trans_fee", String.valueOf(fee));
        t.addProperty("trans_status", "success");
        t.addProperty("trans_create_date", Store.now());
        store.transactions.add(t);
        return t;
    }

    private static JsonObject paid(JsonObject user, JsonObject trx, String text) {
        JsonObject o = Store.answer("success", text);
        o.add("customer_saldo", user.get("customer_saldo"));
        o.add("data_trx", trx);
        return o;
    }

    private static JsonObject row(String label, String value) {
        JsonObject row = new JsonObject();
        row.addProperty("label", label);
        row.addProperty("value", value);
        return row;
    }
}
