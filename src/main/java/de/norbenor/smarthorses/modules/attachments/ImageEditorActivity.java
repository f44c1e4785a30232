/*
 * Picks, shows and uploads a file. With the MainImage action it sets the selected horse's main
 * picture and then reopens the horse's details screen, which closed itself before starting this
 * one. With New or Edit it edits an attachment of the selected group: its title, whether it shows
 * in the horse's record, and its file; an existing file is downloaded and shown (images) or handed
 * to a viewer (documents, videos).
 */
package de.norbenor.smarthorses.modules.attachments;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Arrays;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.http.GsdFileUploader;
import de.norbenor.core.http.GsdServiceBase;
import de.norbenor.core.utils.Validate;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesFileService;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.attachments.model.AttachmentsViewModel;
import de.norbenor.smarthorses.modules.attachments.vo.Artifact;
import de.norbenor.smarthorses.modules.attachments.vo.ArtifactDownloadRestResponse;
import de.norbenor.smarthorses.modules.attachments.vo.Attachment;
import de.norbenor.smarthorses.modules.attachments.vo.UploadAttachmentRestResponse;
import de.norbenor.smarthorses.modules.attachments.vo.UploadMainImageRestResponse;
import de.norbenor.smarthorses.modules.horses.HorseDetailsActivity;

public class ImageEditorActivity extends ZeyHorsesActivityBase {

    private static final int RC_FILE_SELECT = 10001;

    private final AttachmentsViewModel attachmentsVModel = AttachmentsViewModel.getInstance();
    private Attachment attachment;
    private ImageView ivImage;
    private EditText tiTitle;
    private Switch switchExclude;
    private View btnOpenFile;

    private byte[] fileData;
    private String fileName = "";
    private String fileMimeType = "";
    /** Only a file picked in this editor is uploaded; a downloaded one stays as it is stored. */
    private boolean isFilePicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);

        ivImage = findViewById(R.id.iv_image);
        tiTitle = findViewById(R.id.ti_title);
        switchExclude = findViewById(R.id.switch_exclude);
        btnOpenFile = findViewById(R.id.btn_open_file);

        if (isMainImage()) {
            setTitle(R.string.image);
            findViewById(R.id.view_attachment).setVisibility(View.GONE);
        } else {
            setTitle(attachmentsVModel.getGroupItemTitle(this));
            attachment = attachmentsVModel.getSelectedAttachment();
            setTextInputValue(attachment.title, tiTitle);
            switchExclude.setChecked(!attachment.exclude);
            if (attachment.isCreated() && attachment.filename.length() > 3) {
                downloadFile();
            }
        }

        if (GsdIntentAction.Selector.equals(getIntent().getSerializableExtra("action_open"))) {
            openFileSelector();
        }
    }

    private boolean isMainImage() {
        return getIntentAction().equals(GsdIntentAction.MainImage);
    }

    private void openFileSelector() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (getIntent().getBooleanExtra("isVideoGroup", false)) {
            intent.setType("video/*");
        } else if (getIntent().getBooleanExtra("isPdfAccepted", false)) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
        } else {
            intent.setType("image/*");
        }
        startActivityForResult(intent, RC_FILE_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_FILE_SELECT) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null && readFile(data.getData())) {
            showFile();
            if (isMainImage()) {
                uploadMainImage();
            }
        } else if (isMainImage() && fileData == null) {
            backToHorse();
        }
    }

    private boolean readFile(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            fileData = readAll(in);
        } catch (Exception e) {
            e.printStackTrace();
            showSimpleAlert(getString(R.string.error_loading_data_msg));
            return false;
        }
        fileName = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "file";
        // A file without a provider's type is typed by its name.
        String type = getContentResolver().getType(uri);
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(fileName);
        }
        fileMimeType = type != null ? type : "application/octet-stream";
        isFilePicked = true;
        return true;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Images show in the editor; other files can be opened in a viewer. */
    private void showFile() {
        boolean isImage = fileMimeType.startsWith("image/");
        if (isImage) {
            ivImage.setImageBitmap(BitmapFactory.decodeByteArray(fileData, 0, fileData.length));
        }
        ivImage.setVisibility(isImage ? View.VISIBLE : View.GONE);
        btnOpenFile.setVisibility(isImage ? View.GONE : View.VISIBLE);
    }

    public void onBtnSelectFileClick(View view) {
        openFileSelector();
    }

    /** Hands the file to an app that shows its type. */
    public void onBtnOpenFileClick(View view) {
        try {
            File dir = new File(getCacheDir(), "attachments");
            dir.mkdirs();
            File file = new File(dir, fileName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(fileData);
            }
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, fileMimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.browser_chooser_title)));
        } catch (Exception e) {
            e.printStackTrace();
            showSimpleAlert(getString(R.string.error_loading_data_msg));
        }
    }

    public void onBtnBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (isMainImage()) {
            backToHorse();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void onBtnSaveClick(View view) {
        if (!validate()) {
            showSimpleAlert(validateErrorMsg.toString());
        } else if (isMainImage()) {
            uploadMainImage();
        } else {
            uploadAttachment();
        }
    }

    /** A new attachment needs a file, every attachment a title. */
    @Override
    public boolean validate() {
        super.validate();
        if (!isMainImage() && Validate.isEmpty(Arrays.asList(tiTitle), getString(R.string.missing_value))) {
            isValid = false;
        }
        if (fileData == null && (isMainImage() || getIntentAction().equals(GsdIntentAction.New))) {
            validateErrorMsg.append("<br>").append(getString(R.string.error_no_file_selected_msg));
            isValid = false;
        }
        return isValid;
    }

    private void backToHorse() {
        Intent intent = new Intent(this, HorseDetailsActivity.class);
        intent.putExtra("action", GsdIntentAction.Refresh);
        startActivity(intent);
        finish();
    }

    private void uploadMainImage() {
        runRequest(R.string.data_saving_msg, () -> new ZeyHorsesFileService().create()
                        .addFilePart("file", fileName, fileMimeType, fileData)
                        .upload("horse/" + horsesVModel.getSelectedHorse().id + "/image"),
                UploadMainImageRestResponse.class, R.string.error_save_msg, () -> {
                    horsesVModel.getSelectedHorse().setProperties(((UploadMainImageRestResponse) getRestResponse()).data);
                    backToHorse();
                });
    }

    private void uploadAttachment() {
        boolean isNew = getIntentAction().equals(GsdIntentAction.New);
        String title = tiTitle.getText().toString();
        boolean exclude = !switchExclude.isChecked();
        runRequest(R.string.data_saving_msg, () -> {
            GsdFileUploader uploader = new ZeyHorsesFileService().create()
                    .addFormField("horse_id", String.valueOf(horsesVModel.getSelectedHorse().id))
                    .addFormField("group_id", attachmentsVModel.getSelectedAttachmentGroup().id)
                    .addFormField("default_id", attachment.default_id == null ? "" : attachment.default_id)
                    .addFormField("title", title)
                    .addFormField("exclude", exclude ? "1" : "0");
            if (isFilePicked) {
                uploader.addFilePart("file", fileName, fileMimeType, fileData);
            }
            return uploader.upload(isNew ? "attachment" : "attachment/" + attachment.id);
        }, UploadAttachmentRestResponse.class, R.string.error_save_msg, () -> {
            Attachment saved = ((UploadAttachmentRestResponse) getRestResponse()).data;
            if (isNew) {
                attachmentsVModel.getSelectedAttachmentGroup().attachment.add(saved);
            } else {
                attachment.setProperties(saved);
            }
            finish();
        });
    }

    private void downloadFile() {
        runRequest(R.string.data_loading_msg,
                () -> new ZeyHorsesRestService().setReqGET().create("attachment/" + attachment.id + "/file"),
                ArtifactDownloadRestResponse.class, R.string.error_loading_data_msg, () -> {
                    Artifact artifact = ((ArtifactDownloadRestResponse) getRestResponse()).data;
                    fileData = artifact.Base64 ? Base64.decode(artifact.Blob, Base64.DEFAULT) : artifact.Blob.getBytes();
                    fileMimeType = artifact.MimeType;
                    fileName = "attachment_" + attachment.id + "." + artifact.Extension;
                    showFile();
                });
    }

    private interface Request {
        GsdServiceBase send() throws Exception;
    }

    /**
     * Sends one request at a time on a worker thread; back on the UI thread a successful answer
     * runs onSuccess, any other shows the error message.
     */
    private void runRequest(int progressMsg, Request request, Class<? extends RestResponseBase> responseClass,
                            int errorMsg, Runnable onSuccess) {
        showProgressDialog(getString(progressMsg));
        if (isLoadingData || !isServiceAvailable(appManager.getApiDomainName())) {
            hideProgressDialog();
            return;
        }
        isLoadingData = true;
        isDataLoaded = false;
        new Thread(() -> {
            try {
                restService = request.send();
                if (isServiceConnected()) {
                    setRestServiceResponse(restService, responseClass);
                    isDataLoaded = getRestResponse().success;
                }
                restService.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                setServiceHadErrors(true);
            }
            runOnUiThread(() -> {
                hideProgressDialog();
                isLoadingData = false;
                if (isServiceSuccess(true) && isDataLoaded) {
                    onSuccess.run();
                } else {
                    showSimpleAlert(getString(errorMsg));
                }
            });
        }).start();
    }
}
