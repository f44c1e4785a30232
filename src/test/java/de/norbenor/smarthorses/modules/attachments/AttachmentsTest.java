/*
 * Exercises image attachments of horse 11 (opened as Fleur) through the image editor and a file
 * picker. pickPng answers the editor's GET_CONTENT request in place of the user, with a content
 * URI whose stream yields the PNG bytes, and each test calls it right after the step that opens
 * the picker. One test adds, reopens and renames an image in the Images group; the other replaces
 * the horse's main picture and checks its Base64 form in storage and in the view model.
 */
package de.norbenor.smarthorses.modules.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.smarthorses.AppTestBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.horses.HorseDetailsActivity;
import de.norbenor.smarthorses.modules.horses.model.HorsesViewModel;

public class AttachmentsTest extends AppTestBase {

    /**
     * Decoded once from Base64 when the class loads; pickPng serves these bytes as the picked
     * file, and changeTheMainImage compares the stored main image with their Base64 encoding.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** Answers the file picker that the editor opened with a PNG. */
    private static void pickPng(Activity editor) {
        // Takes the launch the editor made for a result and checks below that it is a GET_CONTENT
        // request.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Robolectric also lists a for-result launch among plainly started activities; popping it
        // here means the next started activity the test reads is one launched after the pick.
        shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri uri = Uri.parse("content://de.norbenor.test/pictures/fleur.png");
        // The stream is registered before the result is delivered, so that reading the picked URI
        // through the content resolver yields the PNG bytes.
        shadowOf(editor.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(PNG));
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void addAnImageAndOpenItAgain() {
        HorseDetailsActivity fleur = openHorse(openHorseList(), "Fleur");
        click(fleur, "Images");
        AttachmentGroupActivity group = next(fleur, AttachmentGroupActivity.class);
        assertEquals(fleur.getString(R.string.images), group.getTitle().toString());

        clickMenu(group, R.id.add);
        ImageEditorActivity editor = next(group, ImageEditorActivity.class);
        click(editor, "Choose file");
        pickPng(editor);
        type(editor, R.id.ti_title, "Summer coat");
        save(editor);
        // The saved image sits in the first attachment group of horse 11, inside that group's own
        // attachment array; the view model's group 1 must hold exactly that one item.
        JsonArray stored = storedHorse(11).getAsJsonArray("attachments").get(0).getAsJsonObject().getAsJsonArray("attachment");
        assertEquals("Summer coat", stored.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals(1, HorsesViewModel.getInstance().getSelectedHorse().getDocsGroupedById(1).attachment.size());

        group = start(AttachmentGroupActivity.class, null);
        tapRow(group, R.id.lv_attachments, 0);
        ImageEditorActivity opened = next(group, ImageEditorActivity.class);
        // The drawable is checked only after waitForWork returns, since the reopened image is
        // expected to be in place once pending work has run.
        waitForWork();
        ImageView image = opened.findViewById(R.id.iv_image);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertEquals("Summer coat", text(opened, R.id.ti_title));

        type(opened, R.id.ti_title, "Winter coat");
        save(opened);
        JsonObject renamed = stored.get(0).getAsJsonObject();
        assertEquals("Winter coat", renamed.get("title").getAsString());
        // Renaming keeps the file name, which matches the last path segment of the URI registered
        // in pickPng.
        assertEquals("fleur.png", renamed.get("filename").getAsString());
    }

    @Test
    public void changeTheMainImage() {
        HorseDetailsActivity fleur = openHorse(openHorseList(), "Fleur");
        click(fleur, "Change picture");
        // Choosing a new picture finishes the details screen and starts the editor in Selector
        // mode; after the pick, a new details screen is expected.
        assertTrue(fleur.isFinishing());
        ImageEditorActivity editor = next(fleur, ImageEditorActivity.class);
        assertEquals(GsdIntentAction.Selector, editor.getIntent().getSerializableExtra("action_open"));
        pickPng(editor);

        HorseDetailsActivity reopened = waitForNext(editor, HorseDetailsActivity.class);
        assertNotNull(reopened);
        // The main image is stored as the Base64 text of the picked bytes, in storage and in the
        // selected horse alike.
        String expected = Base64.getEncoder().encodeToString(PNG);
        assertEquals(expected, storedHorse(11).get("main_image").getAsString());
        assertEquals(expected, HorsesViewModel.getInstance().getSelectedHorse().main_image);
    }
}
