/*
 * Stand-in for the app's REST backend: horses, their notes, breeding records, drugs, events,
 * achievements, pictures and attachments, and the ranch plans built from them.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

class HorseRoutes {

    /** Route, horse collection and the response field of the records a horse holds. */
    private static final String[][] CHILDREN = {
            {"note", "notes", "note"},
            {"rosse", "rosse", "note"},
            {"prebirth", "prebirths", "note"},
            {"postbirth", "postbirths", "note"},
            {"vaccine", "vaccines", "note"},
            {"insemination", "inseminations", "note"},
            {"achieve", "achievements", "achievement"},
            {"horse/drug", "drugs", "horse_drug"},
            {"horse/event", "events", "event"},
    };
    private static final String[] LISTS = {"notes", "vaccines", "rosse", "inseminations", "prebirths",
            "postbirths", "achievements", "drugs", "events"};
    private static final String[][] GROUPS = {{"1", "Images", "Image"}, {"2", "X-rays", "ImageXray"},
            {"3", "Documents", "Document"}, {"4", "Videos", "Video"}};

    private final StandIn standIn;
    private final Store store;

    HorseRoutes(StandIn standIn) {
        this.standIn = standIn;
        this.store = standIn.store;
    }

    void register() {
        for (String plan : new String[]{"horse", "food", "horse/drug", "horse/events"}) {
            standIn.route("GET", plan + "/ranch/(\\d+)", this::ranchHorses);
        }
        standIn.route("GET", "horse/sold/(\\d+)/(\\d+)", this::soldHorses);
        standIn.route("GET", "horse/(\\d+)/(\\d+)/(\\d+)", this::changedHorses);
        standIn.route("POST", "horse/count/(\\d+)", this::count);
        standIn.route("GET", "horse/sell/(\\d+)", this::sell);
        standIn.route("POST", "horse/share", this::share);
        standIn.openRoute("GET", "share/([0-9a-f-]+)", this::shared);
        standIn.route("GET", "horse/(\\d+)", r -> horseAnswer(ownHorse(r, r.intParam(0))));
        standIn.route("POST", "horse", this::createHorse);
        standIn.route("PUT", "horse/(\\d+)", this::updateHorse);
        standIn.route("DELETE", "horse/(\\d+)", this::deleteHorse);
        standIn.route("POST", "horse/(\\d+)/image", this::mainImage);
        standIn.route("POST", "food/request", this::orderFood);
        standIn.route("GET", "horse/drug/history/(\\d+)", r -> list(r, "drugs", "history", d -> !isCurrentDrug(d)));
        standIn.route("GET", "horse/(\\d+)/events", r -> list(r, "events", "events", HorseRoutes::isCurrentEvent));
        standIn.route("GET", "horse/(\\d+)/events/history", r -> list(r, "events", "events", e -> !isCurrentEvent(e)));
        for (String[] child : CHILDREN) {
            standIn.route("POST", child[0], r -> saveChild(r, child, null));
            standIn.route("PUT", child[0] + "/(\\d+)", r -> saveChild(r, child, r.intParam(0)));
            standIn.route("DELETE", child[0] + "/(\\d+)", r -> deleteChild(r, child[1], r.intParam(0)));
        }
        standIn.route("POST", "attachment", r -> saveAttachment(r, null));
        standIn.route("POST", "attachment/(\\d+)", r -> saveAttachment(r, r.intParam(0)));
        standIn.route("GET", "attachment/(\\d+)/file", this::attachmentFile);
    }

    /** A seeded or new horse with every field the app reads. */
    static JsonObject complete(JsonObject horse, Store store) {
        JsonObject full = new JsonObject();
        for (String key : new String[]{"name", "usergroup_id", "type", "gender", "breed", "color", "birth", "height",
                "life_number", "fei_id", "main_image", "sold_at", "created_at", "deleted_at"}) {
            full.addProperty(key, "");
        }
        full.addProperty("id", store.newId());
        full.addProperty("ranch_id", 0);
        full.addProperty("category_id", 1);
        full.addProperty("sorting", 0);
        full.add("pedigree", new JsonObject());
        full.add("food", new JsonObject());
        full.add("owner", new JsonObject());
        for (String list : LISTS) {
            full.add(list, new JsonArray());
        }
        JsonArray groups = new JsonArray();
        for (String[] g : GROUPS) {
            JsonObject group = new JsonObject();
            group.addProperty("id", g[0]);
            group.addProperty("title", g[1]);
            group.addProperty("name", g[2]);
            group.addProperty("content", "custom");
            group.add("attachment", new JsonArray());
            groups.add(group);
        }
        full.add("attachments", groups);
        copyHorseFields(horse, full);
        for (String list : LISTS) {
            if (horse.has(list)) {
                full.add(list, horse.get(list).deepCopy());
            }
        }
        if (horse.has("id")) {
            full.addProperty("id", horse.get("id").getAsInt());
        }
        if (full.get("created_at").getAsString().isEmpty()) {
            full.addProperty("created_at", Store.now());
        }
        touch(full);
        return full;
    }

    /** Copies what the horse editors change: master data, pedigree, food and owner. */
    private static void copyHorseFields(JsonObject from, JsonObject to) {
        Store.copy(from, to, "name", "usergroup_id", "type", "gender", "breed", "color", "birth", "height",
                "life_number", "fei_id", "ranch_id", "category_id", "pedigree", "food", "owner");
    }

    /** Marks a change for the business app's sync, in epoch seconds. */
    private static void touch(JsonObject horse) {
        horse.addProperty("_updated", System.currentTimeMillis() / 1000);
    }

    /** The horse as the app reads it: current drugs and events only, without the stand-in's fields. */
    private JsonObject view(JsonObject horse) {
        JsonObject view = horse.deepCopy();
        view.remove("_updated");
        view.add("drugs", current(horse.getAsJsonArray("drugs"), HorseRoutes::isCurrentDrug));
        JsonArray events = current(horse.getAsJsonArray("events"), HorseRoutes::isCurrentEvent);
        events.forEach(event -> withContact(event.getAsJsonObject(), horse));
        view.add("events", events);
        return view;
    }

    /** An answered event with its contact as the contact is stored now. */
    private JsonObject withContact(JsonObject event, JsonObject horse) {
        event.add("contact", BreederRoutes.contactOf(store, store.ranchOwner(horse.get("ranch_id").getAsInt()).id(),
                event.get("contact_id").getAsInt()));
        return event;
    }

    private static JsonArray current(JsonArray items, Predicate<JsonObject> isCurrent) {
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            if (isCurrent.test(item.getAsJsonObject())) {
                result.add(item.deepCopy());
            }
        }
        return result;
    }

    private static boolean isCurrentDrug(JsonObject drug) {
        return drug.get("end_date").getAsString().compareTo(Store.today()) >= 0;
    }

    private static boolean isCurrentEvent(JsonObject event) {
        return event.get("datetime").getAsString().compareTo(Store.today()) >= 0;
    }

    private StandIn.Response horses(List<JsonObject> horses) {
        JsonArray array = new JsonArray();
        horses.forEach(h -> array.add(view(h)));
        JsonObject payload = new JsonObject();
        payload.add("horses", array);
        return standIn.ok(payload);
    }

    private StandIn.Response horseAnswer(JsonObject horse) {
        if (horse == null) {
            return standIn.error(404, "No such horse");
        }
        JsonObject payload = new JsonObject();
        payload.add("horse", view(horse));
        return standIn.ok(payload);
    }

    private JsonObject ownHorse(StandIn.Request r, int horseId) {
        return store.horse(horseId, r.userId);
    }

    /** The horses of one of the user's ranches: its list, feeding, drug and event plans. */
    private StandIn.Response ranchHorses(StandIn.Request r) {
        int ranchId = r.intParam(0);
        return horses(userHorses(r.userId, h -> h.get("ranch_id").getAsInt() == ranchId
                && h.get("deleted_at").getAsString().isEmpty()));
    }

    private List<JsonObject> userHorses(int userId, Predicate<JsonObject> filter) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject horse : store.horses) {
            if (store.isOwnedBy(horse, userId) && filter.test(horse)) {
                result.add(horse);
            }
        }
        return result;
    }

    private static boolean inCategory(JsonObject horse, int categoryId) {
        return categoryId == 0 || horse.get("category_id").getAsInt() == categoryId;
    }

    private StandIn.Response soldHorses(StandIn.Request r) {
        int categoryId = r.intParam(1);
        return horses(userHorses(r.userId, h -> h.get("deleted_at").getAsString().isEmpty()
                && !h.get("sold_at").getAsString().isEmpty() && inCategory(h, categoryId)));
    }

    /**
     * Every horse of the breeder that changed since the time stamp, in any category, deleted and
     * sold horses included: the app keeps them all and filters them by category itself.
     */
    private StandIn.Response changedHorses(StandIn.Request r) {
        long since = Long.parseLong(r.params[2]);
        return horses(userHorses(r.userId, h -> h.get("_updated").getAsLong() >= since));
    }

    private StandIn.Response count(StandIn.Request r) {
        JsonObject payload = new JsonObject();
        payload.addProperty("counter", userHorses(r.userId, h -> h.get("deleted_at").getAsString().isEmpty()
                && h.get("sold_at").getAsString().isEmpty()).size());
        return standIn.ok(payload);
    }

    private StandIn.Response sell(StandIn.Request r) {
        JsonObject horse = ownHorse(r, r.intParam(0));
        if (horse == null) {
            return standIn.error(404, "No such horse");
        }
        horse.addProperty("sold_at", Store.now());
        touch(horse);
        return standIn.ok();
    }

    private StandIn.Response share(StandIn.Request r) {
        JsonObject horse = ownHorse(r, r.body.get("horse_id").getAsInt());
        if (horse == null) {
            return standIn.error(404, "No such horse");
        }
        String key = UUID.randomUUID().toString();
        long minutes = r.body.has("duration") ? r.body.get("duration").getAsLong() : 0;
        store.shares.put(key, new long[]{horse.get("id").getAsLong(), System.currentTimeMillis() / 1000 + minutes * 60});
        JsonObject payload = new JsonObject();
        payload.addProperty("link", standIn.baseUrl() + "share/" + key);
        return standIn.ok(payload);
    }

    /** A shared link: the horse's data while the share lasts. */
    private StandIn.Response shared(StandIn.Request r) {
        long[] share = store.shares.get(r.params[0]);
        if (share == null || share[1] < System.currentTimeMillis() / 1000) {
            return standIn.error(410, "This link has expired.");
        }
        for (JsonObject horse : store.horses) {
            if (horse.get("id").getAsLong() == share[0] && horse.get("deleted_at").getAsString().isEmpty()) {
                return horseAnswer(horse);
            }
        }
        return standIn.error(410, "This horse is no longer shared.");
    }

    private boolean isOwnRanch(StandIn.Request r, JsonObject body) {
        Store.Account owner = body.has("ranch_id") ? store.ranchOwner(body.get("ranch_id").getAsInt()) : null;
        return owner != null && owner.id() == r.userId;
    }

    private StandIn.Response createHorse(StandIn.Request r) {
        if (!isOwnRanch(r, r.body) || r.str("name").isEmpty()) {
            return standIn.error(422, "A horse needs a name and one of your ranches.");
        }
        JsonObject horse = new JsonObject();
        copyHorseFields(r.body, horse);
        JsonObject full = complete(horse, store);
        store.horses.add(full);
        return horseAnswer(full);
    }

    private StandIn.Response updateHorse(StandIn.Request r) {
        JsonObject horse = ownHorse(r, r.intParam(0));
        if (horse == null) {
            return standIn.error(404, "No such horse");
        }
        if (r.body.has("ranch_id") && !isOwnRanch(r, r.body)) {
            return standIn.error(422, "This ranch is not yours.");
        }
        copyHorseFields(r.body, horse);
        touch(horse);
        return horseAnswer(horse);
    }

    private StandIn.Response deleteHorse(StandIn.Request r) {
        JsonObject horse = ownHorse(r, r.intParam(0));
        if (horse == null) {
            return standIn.error(404, "No such horse");
        }
        horse.addProperty("deleted_at", Store.now());
        touch(horse);
        return standIn.ok();
    }

    private StandIn.Response mainImage(StandIn.Request r) {
        JsonObject horse = ownHorse(r, r.intParam(0));
        StandIn.Part file = r.parts().get("file");
        if (horse == null || file == null || file.data.length == 0) {
            return standIn.error(422, "A picture of one of your horses is needed.");
        }
        horse.addProperty("main_image", Base64.getEncoder().encodeToString(file.data));
        touch(horse);
        JsonObject payload = new JsonObject();
        payload.add("data", view(horse));
        return standIn.ok(payload);
    }

    /** A feed order, recorded as the mail to the supplier instead of sent. */
    private StandIn.Response orderFood(StandIn.Request r) {
        if (!r.str("email").contains("@") || r.str("food").isEmpty()) {
            return standIn.error(422, "An order needs the supplier's e-mail and what to order.");
        }
        store.mails.add(new Store.Mail(r.str("email"), "Feed order: " + r.str("food"), r.str("note")));
        return standIn.ok();
    }

    private StandIn.Response list(StandIn.Request r, String collection, String key, Predicate<JsonObject> filter) {
        JsonObject horse = ownHorse(r, r.intParam(0));
        if (horse == null) {
            return standIn.error(404, "No such horse");
        }
        JsonArray items = new JsonArray();
        for (JsonElement item : horse.getAsJsonArray(collection)) {
            if (filter.test(item.getAsJsonObject())) {
                JsonObject copy = item.getAsJsonObject().deepCopy();
                items.add(collection.equals("events") ? withContact(copy, horse) : copy);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add(key, items);
        return standIn.ok(payload);
    }

    /** Finds a record of one of the user's horses: the horse and the record. */
    private JsonObject[] findChild(int userId, String collection, int id) {
        for (JsonObject horse : userHorses(userId, h -> h.get("deleted_at").getAsString().isEmpty())) {
            for (JsonElement item : horse.getAsJsonArray(collection)) {
                if (item.getAsJsonObject().get("id").getAsInt() == id) {
                    return new JsonObject[]{horse, item.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /** Stores a new record (id null) or changes one; answers with the stored record. */
    private StandIn.Response saveChild(StandIn.Request r, String[] child, Integer id) {
        JsonObject horse;
        JsonObject record;
        if (id == null) {
            horse = r.body.has("horse_id") ? ownHorse(r, r.body.get("horse_id").getAsInt()) : null;
            if (horse == null) {
                return standIn.error(404, "No such horse");
            }
            record = new JsonObject();
            record.addProperty("id", store.newId());
            record.addProperty("created_at", Store.now());
            record.addProperty("username", store.account(r.userId).user.get("name").getAsString());
            horse.getAsJsonArray(child[1]).add(record);
        } else {
            JsonObject[] found = findChild(r.userId, child[1], id);
            if (found == null) {
                return standIn.error(404, "No such entry");
            }
            horse = found[0];
            record = found[1];
        }
        for (Map.Entry<String, JsonElement> field : r.body.entrySet()) {
            if (!field.getKey().equals("id") && !field.getKey().equals("created_at")) {
                record.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        record.addProperty("horse_id", horse.get("id").getAsInt());
        if (child[1].equals("drugs") && !record.has("drug")) {
            record.addProperty("drug", "");
        }
        touch(horse);
        JsonObject payload = new JsonObject();
        payload.add(child[2], child[1].equals("events") ? withContact(record.deepCopy(), horse) : record.deepCopy());
        return standIn.ok(payload);
    }

    private StandIn.Response deleteChild(StandIn.Request r, String collection, int id) {
        JsonObject[] found = findChild(r.userId, collection, id);
        if (found == null) {
            return standIn.error(404, "No such entry");
        }
        found[0].getAsJsonArray(collection).remove(found[1]);
        touch(found[0]);
        return standIn.ok();
    }

    private JsonObject group(JsonObject horse, String groupId) {
        for (JsonElement group : horse.getAsJsonArray("attachments")) {
            if (group.getAsJsonObject().get("id").getAsString().equals(groupId)) {
                return group.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new attachment (id null) or a change of one; a file part replaces its file. */
    private StandIn.Response saveAttachment(StandIn.Request r, Integer id) {
        Map<String, StandIn.Part> parts = r.parts();
        StandIn.Part horseId = parts.get("horse_id");
        StandIn.Part groupId = parts.get("group_id");
        JsonObject horse = horseId == null ? null : ownHorse(r, Integer.parseInt(horseId.text()));
        JsonObject group = horse == null || groupId == null ? null : group(horse, groupId.text());
        if (group == null) {
            return standIn.error(404, "No such attachment group");
        }
        JsonObject attachment = null;
        for (JsonElement e : group.getAsJsonArray("attachment")) {
            if (id != null && e.getAsJsonObject().get("id").getAsInt() == id) {
                attachment = e.getAsJsonObject();
            }
        }
        StandIn.Part file = parts.get("file");
        if (id == null) {
            if (file == null || file.data.length == 0) {
                return standIn.error(422, "A new attachment needs a file.");
            }
            attachment = new JsonObject();
            attachment.addProperty("id", store.newId());
            attachment.addProperty("group_id", group.get("id").getAsString());
            attachment.addProperty("created_at", "");
            attachment.addProperty("filename", "");
            group.getAsJsonArray("attachment").add(attachment);
        } else if (attachment == null) {
            return standIn.error(404, "No such attachment");
        }
        for (String key : new String[]{"title", "default_id"}) {
            if (parts.containsKey(key)) {
                attachment.addProperty(key, parts.get(key).text());
            }
        }
        if (parts.containsKey("exclude")) {
            attachment.add("exclude", new JsonPrimitive(parts.get("exclude").text().equals("1")));
        }
        if (file != null && file.data.length > 0) {
            store.files.put(attachment.get("id").getAsInt(), file);
            attachment.addProperty("filename", file.fileName);
            attachment.addProperty("created_at", Store.now());
        }
        touch(horse);
        JsonObject payload = new JsonObject();
        payload.add("data", attachment.deepCopy());
        return standIn.ok(payload);
    }

    private StandIn.Response attachmentFile(StandIn.Request r) {
        int id = r.intParam(0);
        StandIn.Part file = store.files.get(id);
        boolean own = false;
        for (JsonObject horse : userHorses(r.userId, h -> true)) {
            for (JsonElement group : horse.getAsJsonArray("attachments")) {
                for (JsonElement a : group.getAsJsonObject().getAsJsonArray("attachment")) {
                    own |= a.getAsJsonObject().get("id").getAsInt() == id;
                }
            }
        }
        if (file == null || !own) {
            return standIn.error(404, "No such file");
        }
        String name = file.fileName == null ? "" : file.fileName;
        JsonObject artifact = new JsonObject();
        artifact.addProperty("Base64", true);
        artifact.addProperty("Blob", Base64.getEncoder().encodeToString(file.data));
        artifact.addProperty("Extension", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        artifact.addProperty("MimeType", file.contentType);
        JsonObject payload = new JsonObject();
        payload.add("data", artifact);
        return standIn.ok(payload);
    }
}
