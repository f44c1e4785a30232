/*
 * Stand-in for the app's REST backend: its in-memory data, seeded from standin-seed.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    /** An account: credentials, the user object the app sees and the breeder's bank data. */
    public static class Account {
        public String username;
        public String password;
        public JsonObject user;
        public JsonObject ledger;

        public int id() {
            return user.get("id").getAsInt();
        }

        public JsonObject breeder() {
            return user.getAsJsonObject("breeder");
        }
    }

    /** A mail the app asked for, recorded instead of sent. */
    public static class Mail {
        public final String to;
        public final String subject;
        public final String text;

        Mail(String to, String subject, String text) {
            this.to = to;
            this.subject = subject;
            this.text = text;
        }
    }

    public String appVersion = "";
    public final List<JsonObject> licences = new ArrayList<>();
    public final List<Account> accounts = new ArrayList<>();
    public final List<Mail> mails = new ArrayList<>();
    public final List<JsonObject> horses = new ArrayList<>();
    public final List<JsonObject> contacts = new ArrayList<>();
    public final List<JsonObject> drugInfos = new ArrayList<>();
    /** Uploaded attachment files by attachment id. */
    public final Map<Integer, StandIn.Part> files = new HashMap<>();
    /** Shared horse links: key, horse id and the end of the share in epoch seconds. */
    public final Map<String, long[]> shares = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private int nextId = 1000;

    public static Store seeded() {
        try (InputStream in = Store.class.getResourceAsStream("/standin-seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Store store = new Store();
            store.appVersion = seed.get("app_version").getAsString();
            for (JsonElement licence : seed.getAsJsonArray("licences")) {
                store.licences.add(licence.getAsJsonObject());
            }
            for (JsonElement e : seed.getAsJsonArray("users")) {
                JsonObject o = e.getAsJsonObject();
                Account account = new Account();
                account.username = o.get("username").getAsString();
                account.password = o.get("password").getAsString();
                account.user = o.getAsJsonObject("user");
                account.ledger = o.getAsJsonObject("ledger");
                store.accounts.add(account);
            }
            for (JsonElement contact : seed.getAsJsonArray("contacts")) {
                store.contacts.add(contact.getAsJsonObject());
            }
            for (JsonElement drug : seed.getAsJsonArray("drug_infos")) {
                store.drugInfos.add(drug.getAsJsonObject());
            }
            for (JsonElement horse : seed.getAsJsonArray("horses")) {
                JsonObject full = HorseRoutes.complete(horse.getAsJsonObject(), store);
                // seeded horses changed before any sync of the app
                full.addProperty("_updated", 0);
                store.horses.add(full);
            }
            return store;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in seed not readable", e);
        }
    }

    public static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT).format(new java.util.Date());
    }

    public static String today() {
        return now().substring(0, 10);
    }

    public int newId() {
        return nextId++;
    }

    public String issueToken(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.id());
        return token;
    }

    public Integer userIdForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public Account account(int userId) {
        for (Account account : accounts) {
            if (account.id() == userId) {
                return account;
            }
        }
        return null;
    }

    public Account accountByUsername(String username) {
        for (Account account : accounts) {
            if (account.username.equals(username)) {
                return account;
            }
        }
        return null;
    }

    public Account accountByEmail(String email) {
        for (Account account : accounts) {
            if (account.user.get("email").getAsString().equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    /** The account whose breeder owns the ranch, or null. */
    public Account ranchOwner(int ranchId) {
        for (Account account : accounts) {
            for (JsonElement ranch : account.user.getAsJsonArray("ranches")) {
                if (ranch.getAsJsonObject().get("id").getAsInt() == ranchId) {
                    return account;
                }
            }
        }
        return null;
    }

    /** A horse that the user's breeder owns and that is not deleted, or null. */
    public JsonObject horse(int horseId, int userId) {
        for (JsonObject horse : horses) {
            if (horse.get("id").getAsInt() == horseId && isOwnedBy(horse, userId)
                    && horse.get("deleted_at").getAsString().isEmpty()) {
                return horse;
            }
        }
        return null;
    }

    public boolean isOwnedBy(JsonObject horse, int userId) {
        Account owner = ranchOwner(horse.get("ranch_id").getAsInt());
        return owner != null && owner.id() == userId;
    }

    public JsonObject licence(int id) {
        for (JsonObject licence : licences) {
            if (licence.get("id").getAsInt() == id) {
                return licence;
            }
        }
        return null;
    }

    /** The breeder's licence as the app reads it: with the licence it is for. */
    public JsonObject breederLicenceView(JsonObject breederLicence) {
        JsonObject view = breederLicence.deepCopy();
        JsonObject licence = licence(breederLicence.get("licence_id").getAsInt());
        view.add("licence", licence == null ? new JsonObject() : licence.deepCopy());
        return view;
    }

    /** The user as the app reads it, with the licence filled in. */
    public JsonObject userView(Account account) {
        JsonObject view = account.user.deepCopy();
        JsonObject breeder = view.getAsJsonObject("breeder");
        if (breeder.get("breeder_licence").isJsonObject()) {
            breeder.add("breeder_licence", breederLicenceView(breeder.getAsJsonObject("breeder_licence")));
        }
        return view;
    }

    /** Copies the keys that the source holds with a value. */
    public static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key) && !from.get(key).isJsonNull()) {
                to.add(key, from.get(key).deepCopy());
            }
        }
    }

    public static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }
}
