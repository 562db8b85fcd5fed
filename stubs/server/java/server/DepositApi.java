package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * APIuser.php's deposits: vouchers, a deposit from its request through its confirmation, and the
 * history. A deposit is "new" until the user confirms the transfer, then "pending" until the bank
 * check; a voucher's deposit is "success" at once.
 */
class DepositApi implements HepiPayServer.Script {

    private final Store store;

    DepositApi(Store store) {
        this.store = store;
    }

    @Override
    public JsonElement handle(String act, HepiPayServer.Request req) {
        switch (act) {
            case "redeem_voucher":
                return redeem(store.user(req.get("customerId")), req.get("voucherCode").trim());
            case "active_deposit":
                return active(req.get("customerId"));
            case "deposit_add":
                return add(req);
            case "deposit_confirm":
                return confirm(req);
            case "cancel_last_deposit":
                return cancel(req.get("depositId"));
            case "deposit_detail":
                return detail(req.get("depositId"));
            case "deposit_history":
                return history(req.get("customerId"), req.get("page"));
            default:
                return null;
        }
    }

    private JsonObject redeem(JsonObject user, String code) {
        JsonObject voucher = null;
        for (JsonObject v : store.vouchers) {
            if (v.get("code").getAsString().equalsIgnoreCase(code)) {
                voucher = v;
            }
        }
        JsonObject o;
        if (voucher == null) {
            o = Store.answer("error", "Kode voucher " + code + " tidak ditemukan.");
        } else if (voucher.has("used")) {
            o = Store.answer("error", "Kode voucher " + code + " sudah digunakan.");
        } else {
            voucher.addProperty("used", true);
            long amount = Store.amount(voucher, "amount");
            JsonObject deposit = newDeposit(user.get("customer_id").getAsString(), amount, "free voucher", "", "");
            deposit.addProperty("deposit_status", "success");
            deposit.addProperty("deposit_update_text", "Voucher " + code);
            Store.addSaldo(user, amount);
            o = Store.answer("success", "Voucher berhasil digunakan, saldo anda bertambah " + amount + ".");
            o.add("deposit_id", deposit.get("deposit_id"));
        }
        o.add("customer_saldo", user.get("customer_saldo"));
        return o;
    }

    private JsonObject active(String customerId) {
        for (JsonObject d : Store.ofUser(store.deposits, customerId, "deposit_create_date")) {
            if (d.get("deposit_status").getAsString().equals("new")) {
                JsonObject o = Store.withStatus(d, "success", "");
                o.addProperty("min_deposit", store.setting("min_deposit"));
                return o;
            }
        }
        JsonObject o = Store.answer("error", "Tidak ada deposit yang menunggu transfer.");
        o.addProperty("min_deposit", store.setting("min_deposit"));
        return o;
    }

    private JsonObject add(HepiPayServer.Request req) {
        String bank = req.get("bankTo");
        for (JsonElement b : store.banks) {
            JsonObject account = b.getAsJsonObject();
            if (account.get("bank").getAsString().equals(bank)) {
                JsonObject d = newDeposit(req.get("customerId"), Long.parseLong(req.get("amount").trim()), bank,
                        account.get("acc").getAsString(), account.get("number").getAsString());
                return Store.withStatus(d, "success", "Silahkan transfer ke rekening " + bank.toUpperCase() + ".");
            }
        }
        return Store.answer("error", "Bank " + bank + " tidak tersedia.");
    }

    private JsonObject confirm(HepiPayServer.Request req) {
        JsonObject d = Store.find(store.deposits, "deposit_id", req.get("depositId"));
        JsonObject o;
        if (d == null || !d.get("deposit_status").getAsString().equals("new")) {
            o = Store.answer("error", "Deposit tidak dapat dikonfirmasi.");
        } else {
            d.addProperty("deposit_bank_from", req.get("bankFrom"));
            d.addProperty("deposit_bank_acc", req.get("bankAcc"));
            d.addProperty("deposit_text", req.get("depositText"));
            d.addProperty("deposit_status", "pending");
            d.addProperty("deposit_confirm_date", Store.now());
            d.addProperty("deposit_update_text", "Menunggu pengecekan bank.");
            o = Store.answer("success", "Konfirmasi deposit diterima, deposit akan masuk setelah pengecekan bank.");
        }
        JsonObject user = d == null ? null : store.user(d.get("customer_id").getAsString());
        o.add("customer_saldo", user == null ? null : user.get("customer_saldo"));
        o.addProperty("min_deposit", store.setting("min_deposit"));
        return o;
    }

    private JsonObject cancel(String depositId) {
        JsonObject d = Store.find(store.deposits, "deposit_id", depositId);
        JsonObject o;
        if (d == null || !d.get("deposit_status").getAsString().equals("new")) {
            o = Store.answer("error", "Deposit tidak dapat dibatalkan.");
        } else {
            d.addProperty("deposit_status", "cancel");
            d.addProperty("deposit_update_text", "Dibatalkan oleh pengguna.");
            o = Store.answer("success", "Deposit " + d.get("dpid").getAsString() + " dibatalkan.");
        }
        o.addProperty("min_deposit", store.setting("min_deposit"));
        return o;
    }

    private JsonObject detail(String depositId) {
        JsonObject d = Store.find(store.deposits, "deposit_id", depositId);
        return d == null ? Store.answer("error", "Deposit tidak ditemukan.") : Store.withStatus(d, "success", "");
    }

    private JsonObject history(String customerId, String page) {
        List<JsonObject> mine = Store.ofUser(store.deposits, customerId, "deposit_create_date");
        long total = 0;
        for (JsonObject d : mine) {
            if (d.get("deposit_status").getAsString().equals("success")) {
                total += Store.amount(d, "deposit_amount");
            }
        }
        JsonArray rows = store.page(mine, page);
        JsonObject o = rows.size() == 0 ? Store.answer("error", "Belum ada deposit.") : Store.answer("success", "");
        o.addProperty("total", String.valueOf(total));
        o.add("data", rows);
        return o;
    }

    private JsonObject newDeposit(String customerId, long amount, String bankTo, String acc, String number) {
        String id = store.newId();
        JsonObject d = new JsonObject();
        d.addProperty("deposit_id", id);
        d.addProperty("dpid", "DP" + String.format("%05d", Integer.parseInt(id)));
        d.addProperty("customer_id", customerId);
        d.addProperty("deposit_amount", String.valueOf(amount));
        d.addProperty("deposit_bank_to", bankTo);
        d.addProperty("deposit_bank_to_acc", acc);
        d.addProperty("deposit_bank_to_number", number);
        d.addProperty("deposit_bank_from", "");
        d.addProperty("deposit_bank_acc", "");
        d.addProperty("deposit_text", "");
        d.addProperty("deposit_status", "new");
        d.addProperty("deposit_create_date", Store.now());
        d.addProperty("deposit_update_text", "Menunggu transfer.");
        store.deposits.add(d);
        return d;
    }
}
