/*
 * Stand-in for the app's REST backend: the breeder's contacts and drug reference list.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class BreederRoutes {

    /** The address fields of the app's contact form; the others are not shown there. */
    private static final String[] FORM_ADDRESS = {"street", "hsnr", "zip", "city"};
    private static final String[] OTHER_ADDRESS = {"suburb", "state", "country", "po_box"};
    private static final String[] CONTACT = {"type", "name", "email", "phone", "phone2", "note"};
    private static final String[] DRUG = {"drug", "subject", "note", "dosage", "max_duration", "grace_period"};

    private final StandIn standIn;
    private final Store store;

    BreederRoutes(StandIn standIn) {
        this.standIn = standIn;
        this.store = standIn.store;
    }

    void register() {
        standIn.route("GET", "breeder/(\\d+)/contacts", this::contacts);
        standIn.route("GET", "breeder/contact/(\\d+)", r -> contactAnswer(own(store.contacts, r, r.intParam(0))));
        standIn.route("POST", "breeder/contact", r -> saveContact(r, null));
        standIn.route("PUT", "breeder/contact/(\\d+)", r -> saveContact(r, own(store.contacts, r, r.intParam(0))));
        standIn.route("DELETE", "breeder/contact/(\\d+)", r -> delete(store.contacts, r));
        standIn.route("POST", "drug/list", this::drugs);
        standIn.route("GET", "drug/(\\d+)", r -> drugAnswer(own(store.drugInfos, r, r.intParam(0))));
        standIn.route("POST", "drug", r -> saveDrug(r, null));
        standIn.route("PUT", "drug/(\\d+)", r -> saveDrug(r, own(store.drugInfos, r, r.intParam(0))));
        standIn.route("DELETE", "drug/(\\d+)", r -> delete(store.drugInfos, r));
    }

    private static int breederId(Store store, int userId) {
        return store.account(userId).breeder().get("id").getAsInt();
    }

    /** The contact of an event: the breeder's contact with that id, or an empty contact. */
    static JsonObject contactOf(Store store, int userId, int contactId) {
        for (JsonObject contact : store.contacts) {
            if (contact.get("id").getAsInt() == contactId
                    && contact.get("breeder_id").getAsInt() == breederId(store, userId)) {
                return contact.deepCopy();
            }
        }
        JsonObject empty = new JsonObject();
        empty.addProperty("id", 0);
        empty.addProperty("name", "");
        empty.add("address", new JsonObject());
        return empty;
    }

    private JsonObject own(List<JsonObject> items, StandIn.Request r, int id) {
        for (JsonObject item : items) {
            if (item.get("id").getAsInt() == id && item.get("breeder_id").getAsInt() == breederId(store, r.userId)) {
                return item;
            }
        }
        return null;
    }

    private StandIn.Response delete(List<JsonObject> items, StandIn.Request r) {
        JsonObject item = own(items, r, r.intParam(0));
        if (item == null) {
            return standIn.error(404, "No such entry");
        }
        items.remove(item);
        return standIn.ok();
    }

    /** A new record of the user's breeder. */
    private JsonObject created(List<JsonObject> items, StandIn.Request r) {
        JsonObject item = new JsonObject();
        item.addProperty("id", store.newId());
        item.addProperty("created_at", Store.now());
        item.addProperty("breeder_id", breederId(store, r.userId));
        item.addProperty("user_id", r.userId);
        items.add(item);
        return item;
    }

    private StandIn.Response contacts(StandIn.Request r) {
        if (r.intParam(0) != breederId(store, r.userId)) {
            return standIn.error(403, "These are not your contacts.");
        }
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject contact : store.contacts) {
            if (contact.get("breeder_id").getAsInt() == r.intParam(0)) {
                own.add(contact);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("contacts", Store.array(own));
        return standIn.ok(payload);
    }

    private StandIn.Response contactAnswer(JsonObject contact) {
        if (contact == null) {
            return standIn.error(404, "No such contact");
        }
        JsonObject payload = new JsonObject();
        payload.add("contact", contact.deepCopy());
        return standIn.ok(payload);
    }

    /** Stores the flat address of the app's contact form in the contact's address. */
    private StandIn.Response saveContact(StandIn.Request r, JsonObject contact) {
        if (r.str("name").isEmpty()) {
            return standIn.error(422, "A contact needs a name.");
        }
        if (contact == null) {
            if (r.method.equals("PUT")) {
                return standIn.error(404, "No such contact");
            }
            contact = created(store.contacts, r);
            contact.addProperty("rights", "");
            contact.add("address", new JsonObject());
        }
        Store.copy(r.body, contact, CONTACT);
        JsonObject address = contact.getAsJsonObject("address");
        Store.copy(r.body, address, FORM_ADDRESS);
        for (String key : OTHER_ADDRESS) {
            JsonElement value = r.body.get(key);
            // an empty value leaves what the form does not show
            if (value != null && !value.isJsonNull() && !(value.isJsonPrimitive() && value.getAsString().isEmpty()
                    && address.has(key))) {
                address.add(key, value.deepCopy());
            }
        }
        return contactAnswer(contact);
    }

    private StandIn.Response drugs(StandIn.Request r) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject drug : store.drugInfos) {
            if (drug.get("breeder_id").getAsInt() == breederId(store, r.userId)) {
                own.add(drug);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("drugs", Store.array(own));
        return standIn.ok(payload);
    }

    private StandIn.Response drugAnswer(JsonObject drug) {
        if (drug == null) {
            return standIn.error(404, "No such drug");
        }
        JsonObject payload = new JsonObject();
        payload.add("drug", drug.deepCopy());
        return standIn.ok(payload);
    }

    private StandIn.Response saveDrug(StandIn.Request r, JsonObject drug) {
        if (r.str("drug").isEmpty()) {
            return standIn.error(422, "A drug needs a name.");
        }
        if (drug == null) {
            if (r.method.equals("PUT")) {
                return standIn.error(404, "No such drug");
            }
            drug = created(store.drugInfos, r);
        }
        Store.copy(r.body, drug, DRUG);
        return drugAnswer(drug);
    }
}
