/*
 * Stand-in for the app's REST backend: login, registration, passwords and the breeder's account.
 * It also stands in for the licence server, which never grants or renews a licence.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class AccountRoutes {

    private static final String[] ADDRESS = {"street", "hsnr", "zip", "city", "state", "country"};
    private static final String[] BUSINESS = {"vatID", "company_name", "legal_form", "web"};
    private static final String[] LEDGER = {"holder", "iban", "bic", "institution"};

    private final StandIn standIn;
    private final Store store;

    AccountRoutes(StandIn standIn) {
        this.standIn = standIn;
        this.store = standIn.store;
    }

    void register() {
        standIn.openRoute("POST", "auth/login", this::login);
        standIn.openRoute("POST", "auth/forgot", this::forgot);
        standIn.openRoute("POST", "auth/register", this::registerAccount);
        standIn.openRoute("GET", "licence/list/(private|business)", this::licences);
        standIn.openRoute("GET", "conditions", r -> standIn.html("<html><body><h1>Terms and conditions</h1>"
                + "<p>The licence runs for the period shown and is paid by direct debit.</p></body></html>"));
        standIn.route("POST", "auth/change", this::changePassword);
        standIn.route("GET", "breeder/licence/latest", this::latestLicence);
        standIn.route("GET", "breeder/licence/activate", r -> standIn.refused("The licence server refused to renew the licence."));
        standIn.route("GET", "breeder/licence/change/(\\d+)/(\\d+)", r -> standIn.refused("The licence server refused the change."));
        standIn.route("GET", "breeder/licence/extend/(\\d+)/([01])", this::autoExtend);
        standIn.route("GET", "breeder/(\\d+)/payoption/ledger", this::ledger);
        standIn.route("PUT", "breeder/payoption/ledger/(\\d+)", this::updateLedger);
        standIn.route("PUT", "breeder/(\\d+)", this::updateBreeder);
    }

    private StandIn.Response login(StandIn.Request request) {
        Store.Account account = store.accountByUsername(request.str("username"));
        if (account == null || !account.password.equals(request.str("password"))) {
            return standIn.error(401, "Username or password is wrong.");
        }
        if (account.user.get("locked").getAsInt() == 1) {
            return standIn.error(403, "This account is locked.");
        }
        JsonObject data = store.userView(account);
        data.addProperty("authToken", store.issueToken(account));
        JsonObject payload = new JsonObject();
        payload.add("data", data);
        return standIn.ok(payload);
    }

    private StandIn.Response forgot(StandIn.Request request) {
        Store.Account account = store.accountByEmail(request.str("email"));
        if (account == null) {
            return standIn.refused("No account uses this e-mail address.");
        }
        store.mails.add(new Store.Mail(request.str("email"), "Password reset",
                "A link to set a new password for " + account.username + "."));
        return standIn.ok();
    }

    private StandIn.Response licences(StandIn.Request request) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject licence : store.licences) {
            if (licence.get("type").getAsString().equals(request.params[0])) {
                list.add(licence);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("data", Store.array(list));
        return standIn.ok(payload);
    }

    /** A new user and breeder with no running licence and unverified bank data. */
    private StandIn.Response registerAccount(StandIn.Request r) {
        String email = r.str("email");
        String type = r.str("customer_type");
        JsonObject licence = store.licence(r.body.has("licence_id") ? r.body.get("licence_id").getAsInt() : 0);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || r.str("surname").isEmpty()) {
            return standIn.error(422, "Name and a valid e-mail address are needed.");
        }
        if (licence == null || !licence.get("type").getAsString().equals(type)) {
            return standIn.error(422, "This licence is not offered for " + type + " customers.");
        }
        if (store.accountByEmail(email) != null) {
            return standIn.error(409, "An account with this e-mail address exists already.");
        }
        int userId = store.newId();
        int breederId = store.newId();

        JsonObject address = new JsonObject();
        Store.copy(r.body, address, ADDRESS);
        address.addProperty("suburb", "");
        address.addProperty("po_box", false);
        JsonObject business = new JsonObject();
        Store.copy(r.body, business, BUSINESS);
        JsonObject personal = new JsonObject();
        personal.addProperty("breeder_name", r.str("surname"));
        personal.addProperty("salutation", r.str("salutation"));
        personal.addProperty("title", "");
        personal.addProperty("forename", r.str("forename"));
        personal.addProperty("surname", r.str("surname"));
        personal.addProperty("mobile", r.str("phone"));
        personal.addProperty("mobile2", "");
        JsonObject breederLicence = new JsonObject();
        breederLicence.addProperty("id", store.newId());
        breederLicence.addProperty("price", licence.get("price").getAsDouble());
        breederLicence.addProperty("auto_extend", 0);
        breederLicence.addProperty("start_at", "");
        breederLicence.addProperty("end_at", "");
        breederLicence.addProperty("licence_id", licence.get("id").getAsInt());

        JsonObject breeder = new JsonObject();
        breeder.addProperty("id", breederId);
        breeder.addProperty("user_id", userId);
        breeder.addProperty("customer_nr", (type.equals("business") ? "B-" : "P-") + breederId);
        breeder.addProperty("email2", "");
        breeder.addProperty("phone2", "");
        breeder.addProperty("fax", "");
        breeder.addProperty("type", type);
        breeder.addProperty("note", r.str("note"));
        breeder.addProperty("po_box", false);
        breeder.add("address", address);
        breeder.add("breeder_licence", breederLicence);
        breeder.add("customer_business", business);
        breeder.add("customer_private", personal);

        JsonObject ranch = new JsonObject();
        ranch.addProperty("id", store.newId());
        ranch.addProperty("breeder_id", breederId);
        ranch.addProperty("name", business.get("company_name").getAsString().isEmpty()
                ? r.str("forename") + " " + r.str("surname") : business.get("company_name").getAsString());
        JsonArray ranches = new JsonArray();
        ranches.add(ranch);

        JsonObject user = new JsonObject();
        user.addProperty("id", userId);
        user.addProperty("salutation", r.str("salutation"));
        user.addProperty("name", r.str("forename"));
        user.addProperty("surname", r.str("surname"));
        user.addProperty("email", email);
        user.addProperty("phone", r.str("phone"));
        user.addProperty("locked", 0);
        user.addProperty("is_breeder", 1);
        user.addProperty("last_signin", "");
        user.add("breeder", breeder);
        user.add("ranches", ranches);

        JsonObject ledger = new JsonObject();
        ledger.addProperty("id", store.newId());
        Store.copy(r.body, ledger, LEDGER);
        ledger.addProperty("verified", false);
        ledger.add("add_options", new JsonObject());

        Store.Account account = new Store.Account();
        account.username = email;
        account.password = UUID.randomUUID().toString().substring(0, 10);
        account.user = user;
        account.ledger = ledger;
        store.accounts.add(account);
        store.mails.add(new Store.Mail(email, "Your account", "User name " + account.username
                + ", password " + account.password));

        JsonObject payload = new JsonObject();
        payload.addProperty("username", account.username);
        payload.addProperty("password", account.password);
        payload.addProperty("email_created", true);
        return standIn.ok(payload);
    }

    private StandIn.Response changePassword(StandIn.Request r) {
        Store.Account account = store.account(r.userId);
        if (!account.username.equals(r.str("username")) || !account.password.equals(r.str("password"))) {
            return standIn.refused("The current password is wrong.");
        }
        if (r.str("new_password").length() < 6) {
            return standIn.refused("The new password is too short.");
        }
        account.password = r.str("new_password");
        JsonObject payload = new JsonObject();
        payload.addProperty("username", account.username);
        payload.addProperty("password", account.password);
        payload.addProperty("email_created", false);
        return standIn.ok(payload);
    }

    /** The breeder's most recent licence, ended or not; null when there is none. */
    private StandIn.Response latestLicence(StandIn.Request request) {
        JsonElement breederLicence = store.account(request.userId).breeder().get("breeder_licence");
        JsonObject payload = new JsonObject();
        payload.add("breeder_licence", breederLicence == null || breederLicence.isJsonNull()
                ? JsonNull.INSTANCE : store.breederLicenceView(breederLicence.getAsJsonObject()));
        return standIn.ok(payload);
    }

    private JsonObject ownBreederLicence(StandIn.Request r, int id) {
        JsonElement breederLicence = store.account(r.userId).breeder().get("breeder_licence");
        if (breederLicence != null && breederLicence.isJsonObject()
                && breederLicence.getAsJsonObject().get("id").getAsInt() == id) {
            return breederLicence.getAsJsonObject();
        }
        return null;
    }

    private StandIn.Response autoExtend(StandIn.Request r) {
        JsonObject breederLicence = ownBreederLicence(r, r.intParam(0));
        if (breederLicence == null) {
            return standIn.error(404, "No such licence");
        }
        breederLicence.addProperty("auto_extend", r.intParam(1));
        return standIn.ok();
    }

    private StandIn.Response ledgerAnswer(Store.Account account) {
        JsonObject payload = new JsonObject();
        payload.add("ledger", account.ledger.deepCopy());
        return standIn.ok(payload);
    }

    private StandIn.Response ledger(StandIn.Request r) {
        Store.Account account = store.account(r.userId);
        if (account.breeder().get("id").getAsInt() != r.intParam(0)) {
            return standIn.error(403, "This is not your bank data.");
        }
        return ledgerAnswer(account);
    }

    /** Stores the bank data; it stays unverified, as billing answers unpaid. */
    private StandIn.Response updateLedger(StandIn.Request r) {
        Store.Account account = store.account(r.userId);
        if (account.ledger.get("id").getAsInt() != r.intParam(0)) {
            return standIn.error(403, "This is not your bank data.");
        }
        Store.copy(r.body, account.ledger, LEDGER);
        return ledgerAnswer(account);
    }

    /** Stores personal, address and company data; the e-mail and licence stay as they are. */
    private StandIn.Response updateBreeder(StandIn.Request r) {
        Store.Account account = store.account(r.userId);
        JsonObject breeder = account.breeder();
        if (breeder.get("id").getAsInt() != r.intParam(0)) {
            return standIn.error(403, "This is not your account.");
        }
        if (r.str("forename").isEmpty() || r.str("surname").isEmpty()) {
            return standIn.error(422, "Name and surname are needed.");
        }
        account.user.addProperty("salutation", r.str("salutation"));
        account.user.addProperty("name", r.str("forename"));
        account.user.addProperty("surname", r.str("surname"));
        account.user.addProperty("phone", r.str("phone"));
        Store.copy(r.body, breeder.getAsJsonObject("address"), ADDRESS);
        Store.copy(r.body, breeder.getAsJsonObject("customer_business"), BUSINESS);
        breeder.addProperty("note", r.str("note"));
        JsonObject personal = breeder.getAsJsonObject("customer_private");
        personal.addProperty("salutation", r.str("salutation"));
        personal.addProperty("forename", r.str("forename"));
        personal.addProperty("surname", r.str("surname"));

        JsonObject user = store.userView(account);
        JsonObject payload = new JsonObject();
        payload.add("user", user);
        payload.add("breeder", user.get("breeder").deepCopy());
        return standIn.ok(payload);
    }
}
