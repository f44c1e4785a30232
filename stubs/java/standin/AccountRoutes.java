/*
 * Stand-in for the app's REST backend: login, password and account routes.
 */
package standin;

import com.google.gson.JsonObject;

class AccountRoutes {

    private final StandIn standIn;
    private final Store store;

    AccountRoutes(StandIn standIn) {
        this.standIn = standIn;
        this.store = standIn.store;
    }

    void register() {
        standIn.openRoute("POST", "auth/login", this::login);
        standIn.openRoute("POST", "auth/forgot", this::forgot);
        standIn.route("GET", "breeder/licence/latest", this::latestLicence);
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

    /** The breeder's most recent licence, ended or not. */
    private StandIn.Response latestLicence(StandIn.Request request) {
        Store.Account account = store.account(request.userId);
        JsonObject payload = new JsonObject();
        payload.add("breeder_licence", store.breederLicenceView(account.breeder().getAsJsonObject("breeder_licence")));
        return standIn.ok(payload);
    }
}
