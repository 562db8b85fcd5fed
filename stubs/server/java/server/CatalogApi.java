package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * APIbisnismu.php (the catalog) and APIpages.php. A category's sub-categories are its providers,
 * each with its products; a category id "0" holds the bill payments.
 */
class CatalogApi implements HepiPayServer.Script {

    private final Store store;

    CatalogApi(Store store) {
        this.store = store;
    }

    @Override
    public JsonElement handle(String act, HepiPayServer.Request req) {
        switch (act) {
            case "category_home":
            case "category":
                return categories();
            case "subcat":
                return providers(req.get("catId"));
            case "transaction_last":
                return lastTransactions(req.get("customerId"));
            default:
                return null;
        }
    }

    /** The home's last transactions, the user's three totals and the newest info. */
    private JsonObject lastTransactions(String customerId) {
        JsonObject o = store.userAnswer(store.user(customerId));
        JsonArray rows = new JsonArray();
        for (JsonObject t : Store.ofUser(store.transactions, customerId, "trans_create_date")) {
            if (rows.size() < 5) {
                rows.add(t);
            }
        }
        if (rows.size() == 0) {
            o.addProperty("status", "error");
            o.addProperty("text", "Belum ada transaksi.");
        }
        o.add("data", rows);
        if (!store.contents.isEmpty()) {
            o.add("info", store.contents.get(0));
        }
        return o;
    }

    /** APIcontent.php: the info contents, newest first and paged, or one of them. */
    JsonObject contents(String act, HepiPayServer.Request req) {
        if (act.equals("detail")) {
            return content(req.get("contentId"));
        }
        if (!act.equals("list")) {
            return null;
        }
        JsonArray rows = store.page(store.contents, req.get("page"));
        JsonObject o = rows.size() == 0 ? Store.answer("error", "Belum ada info.") : Store.answer("success", "");
        o.add("data", rows);
        return o;
    }

    private JsonObject content(String contentId) {
        JsonObject c = Store.find(store.contents, "content_id", contentId);
        return c == null ? Store.answer("error", "Info tidak ditemukan.") : Store.withStatus(c, "success", "");
    }

    /** APIpages.php: the act is the page's slug. */
    JsonObject page(String slug) {
        JsonObject page = store.pages.getAsJsonObject(slug);
        if (page == null) {
            return Store.answer("error", "Halaman tidak ditemukan.");
        }
        JsonObject o = page.deepCopy();
        o.addProperty("status", "success");
        return o;
    }

    /** The categories with their sub-categories, without the products. */
    private JsonArray categories() {
        JsonArray list = new JsonArray();
        for (JsonElement c : store.categories) {
            JsonObject category = c.getAsJsonObject().deepCopy();
            for (JsonElement sub : category.getAsJsonArray("sub_category")) {
                sub.getAsJsonObject().remove("product");
            }
            list.add(category);
        }
        return list;
    }

    /**
     * For a category id, each of its providers with its products; for a sub-category id (a bill
     * service), that one.
     */
    private JsonArray providers(String catId) {
        JsonArray list = new JsonArray();
        for (JsonElement c : store.categories) {
            boolean wholeCategory = c.getAsJsonObject().get("cat_id").getAsString().equals(catId);
            for (JsonElement sub : c.getAsJsonObject().getAsJsonArray("sub_category")) {
                if (wholeCategory || sub.getAsJsonObject().get("id").getAsString().equals(catId)) {
                    list.add(sub);
                }
            }
        }
        return list;
    }
}
