/*
 * Answers user actions against the Store: handle picks a method by the act name and returns null
 * for an unknown one. Log-in checks the maintenance flag first, then the app version, and only
 * then compares the stored password with the one sent as plain strings. Registration stores
 * EvvovikConfig.secure of the typed password, so log-in only matches when the app sends that same
 * secured form.
 */
package server;

import com.evvovik.hepipay.function.EvvovikConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * APIuser.php: log-in, registration, password reset and the profile.
 */
class UserApi implements HepiPayServer.Script {

    private final Store store;

    UserApi(Store store) {
        this.store = store;
    }

    @Override
    public JsonElement handle(String act, HepiPayServer.Request req) {
        switch (act) {
            case "login":
                return login(req);
            case "register":
                return register(req);
            case "forget_pin_before_login":
                return forgetPassword(req.get("email"));
            case "profile":
                return profile(req.get("email"));
            case "update_profile":
                return updateProfile(req);
            case "change_pin":
                return changePassword(req);
            case "updatePhoto":
                return updatePhoto(req);
            default:
                return null;
        }
    }

    /** The app sends the password as EvvovikConfig.secure(pass), as it is kept here. */
    private JsonObject login(HepiPayServer.Request req) {
        JsonObject o;
        if (store.settings.get("maintenance").getAsBoolean()) {
            o = Store.answer("success", store.setting("maintenance_text"));
            o.addProperty("user_status", "maintenance");
            return o;
        }
        if (Integer.parseInt(req.get("app_version").trim()) < Integer.parseInt(store.setting("app_version"))) {
            o = Store.answer("success", store.setting("update_text"));
            o.addProperty("user_status", "update_app");
            return o;
        }
        JsonObject u = store.userByEmail(req.get("email"));
        if (u == null || !u.get("password").getAsString().equals(req.get("pass"))) {
            o = Store.answer("error", "Email atau password salah.");
            o.addProperty("user_status", "null");
            return o;
        }
        if (!req.get("regId").isEmpty()) {
            u.addProperty("customer_reg_id", req.get("regId"));
        }
        o = store.userAnswer(u);
        o.addProperty("user_status", u.get("customer_status").getAsString());
        return o;
    }

    /** Registration sends the password as typed. */
    private JsonObject register(HepiPayServer.Request req) {
        if (store.userByEmail(req.get("email")) != null) {
            return Store.answer("false", "Email " + req.get("email") + " sudah terdaftar.");
        }
        String id = store.newId();
        JsonObject u = new JsonObject();
        u.addProperty("customer_id", id);
        u.addProperty("show_id", "HP" + String.format("%05d", Integer.parseInt(id)));
        u.addProperty("customer_name", req.get("name"));
        u.addProperty("customer_email", req.get("email").trim());
        u.addProperty("password", EvvovikConfig.secure(req.get("pass")));
        u.addProperty("customer_saldo", "0");
        u.addProperty("customer_image", store.defaultImage());
        u.addProperty("customer_msisdn", req.get("msisdn"));
        u.addProperty("customer_province", req.get("province"));
        u.addProperty("customer_handset", req.get("handset"));
        u.addProperty("customer_min", req.get("min"));
        u.addProperty("customer_reg_id", req.get("regId"));
        u.addProperty("customer_gender", "");
        u.addProperty("customer_birth_date", "");
        u.addProperty("customer_address", "");
        u.addProperty("customer_postcode", "");
        u.addProperty("customer_status", "active");
        u.addProperty("customer_create_date", Store.now());
        store.users.add(u);
        JsonObject o = store.userAnswer(u);
        o.addProperty("status", "true");
        o.addProperty("text", "Registrasi berhasil.");
        return o;
    }

    private JsonObject forgetPassword(String email) {
        if (store.userByEmail(email) == null) {
            return Store.answer("false", "Email " + email + " tidak terdaftar.");
        }
        return Store.answer("true", "Link reset password telah dikirim ke " + email + ".");
    }

    private JsonObject updateProfile(HepiPayServer.Request req) {
        JsonObject u = store.user(req.get("customerId"));
        if (u == null) {
            return Store.answer("error", "Pengguna tidak ditemukan.");
        }
        String[][] fields = {{"name", "customer_name"}, {"msisdn", "customer_msisdn"}, {"province", "customer_province"},
                {"birth", "customer_birth_date"}, {"gender", "customer_gender"}, {"address", "customer_address"},
                {"postCode", "customer_postcode"}};
        for (String[] field : fields) {
            u.addProperty(field[1], req.get(field[0]));
        }
        return Store.answer("success", "Profil berhasil diperbarui.");
    }

    /** The new password comes as EvvovikConfig.secure() gives it, as log-in sends it. */
    private JsonObject changePassword(HepiPayServer.Request req) {
        JsonObject u = store.user(req.get("customerId"));
        if (u == null || req.get("pin").isEmpty()) {
            return Store.answer("error", "Password tidak dapat diubah.");
        }
        u.addProperty("password", req.get("pin"));
        return Store.answer("success", "Password berhasil diubah.");
    }

    private JsonObject updatePhoto(HepiPayServer.Request req) {
        JsonObject u = store.user(req.get("customerId"));
        HepiPayServer.Upload image = req.files.get("image");
        if (u == null || image == null) {
            return Store.answer("error", "Foto tidak dapat disimpan.");
        }
        u.addProperty("customer_image", store.keepFile(image));
        JsonObject o = Store.answer("success", "Foto profil berhasil diperbarui.");
        o.add("customer_image", u.get("customer_image"));
        return o;
    }

    private JsonObject profile(String email) {
        JsonObject u = store.userByEmail(email);
        if (u == null) {
            return Store.answer("error", "Email " + email + " tidak terdaftar.");
        }
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.addProperty("status", "success");
        return o;
    }
}
