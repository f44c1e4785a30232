package de.norbenor.core.vo;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of every value object: id, time stamps and the flags the lists keep per item.
 */
public class VoBase {
    private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Gson GSON = new Gson();

    public int id = 0;
    public String created_at = "";
    public String deleted_at = "";
    public int sorting = 0;

    /** Client-side flags, never sent to the server. */
    public transient boolean marked = false;
    public transient boolean selected = false;

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * A set deleted_at marks an object the server has deleted.
     */
    public boolean isDeleted() {
        return deleted_at != null && deleted_at.length() > 0;
    }

    /**
     * Never null: a missing or unparsable created_at gives the epoch.
     */
    public Date getCreatedAtAsDate() {
        if (created_at != null && created_at.length() > 0) {
            try {
                return new SimpleDateFormat(DATETIME_FORMAT, Locale.getDefault()).parse(created_at);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return new Date(0);
    }

    public String getFormattedCreatedAt(String pattern) {
        if (created_at == null || created_at.length() == 0) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(getCreatedAtAsDate());
    }

    /**
     * Copies every field the source holds into this object. The source may be an instance of a
     * superclass (a User into a LoggedInUser); fields this object's class does not have are
     * skipped. Nested objects and lists are copied, never shared.
     */
    public void setProperties(Object source) {
        if (source == null) {
            return;
        }
        for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (!c.isInstance(this)) {
                continue;
            }
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(source);
                    if (value != null && !isImmutable(value)) {
                        value = GSON.fromJson(GSON.toJsonTree(value), field.getGenericType());
                    }
                    field.set(this, value);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isImmutable(Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum;
    }
}
