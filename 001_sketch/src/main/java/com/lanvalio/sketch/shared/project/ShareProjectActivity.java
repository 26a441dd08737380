/*
 * Runs the screen that publishes a local project to the share server, or edits an entry already
 * shared there, with the branch chosen by the share_type intent extra. onCreate wires the views
 * and then either checks the user's shared count first (type 0) or calls loadProjectData directly.
 * loadProjectData binds a local project map or a shared-entry map into the form and spinners.
 * Screenshots the user picks collect in screenBitmaps, and already uploaded ones are named in
 * screenNames; ScreenListAdapter shows both plus an add slot. The upload tasks read the form and
 * these lists, and two of them also pack a sectioned text dump from buildShareContent and a zip of
 * the project's flat files before calling ApiClient, so scId and sketchwareVer must already be set
 * by bindProjectData.
 */
package com.lanvalio.sketch.shared.project;

import app.core.util.AlertDialogBuilder;
import app.common.util.ApiClient;
import app.common.util.BaseAsyncTask;
import app.core.util.BitmapUtil;
import app.common.util.BuildException;
import app.core.util.CancelClickListener;
import app.core.util.DeleteClickListener;
import app.common.util.FileBytesReader;
import app.core.util.GlideSignature;
import app.core.util.ImageClickListener;
import app.core.util.ImageConfig;
import app.core.util.MapUtil;
import app.core.util.MyProjectSelectListener;
import app.common.util.NetworkUtil;
import app.common.util.PathUtil;
import app.core.util.DialogCancelListener;
import app.core.util.PrivateRadioListener;
import core.shared.util.ProjectDataLoader;
import app.core.util.PurchaseListener;
import app.core.util.SaveClickListener;
import app.core.util.SharedProjectSelectListener;
import app.common.util.StringResolver;
import app.core.util.TermsAgreeListener;
import app.core.util.DialogFinishListener;
import app.core.util.TextInputValidator;
import app.common.util.ToastUtil;
import app.core.util.UriPathResolver;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.sketch.ctrls.CommonSpinnerItem;
import com.lanvalio.sketch.lib.base.BaseAppCompatActivity;
import com.lanvalio.sketch.lib.ui.MiddleLineHeader;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.sketchware.tn.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class ShareProjectActivity extends BaseAppCompatActivity {


    /**
     * Local project map from ProjectDataLoader, with keys such as sc_id, my_app_name,
     * my_sc_pkg_name and custom_icon. It stays null until loadProjectData or bindProjectData fills
     * it, and buildShareContent, ShareNewTask and ShareUploadTask all read it.
     */
    public HashMap<String, Object> projectData = null;
    /**
     * Map of an already shared entry, taken from the shared_data extra when shareType is 2. It
     * supplies shared_id for the screenshot URLs and for the update and upload requests.
     */
    public HashMap<String, Object> sharedData = null;

    public EditText titleEdit;
    public EditText descEdit;
    /**
     * Built in onCreate around the title and description input layouts; isInputValid asks both.
     */
    public TextInputValidator titleValidator;
    public TextInputValidator descValidator;
    public ImageView iconImage;
    public TextView appNameText;
    public TextView pkgNameText;
    public TextView wsNameText;
    public TextView scVerCodeText;
    public TextView scVerNameText;
    public RadioButton onlyMeRadio;
    public RadioButton publicRadio;
    public CheckBox allowCommentCheck;
    /**
     * Project id used to build the icon path, the data file paths in buildShareContent and the
     * three file directories zipped by the upload tasks. It comes from the sc_id extra or from
     * projectData's sc_id.
     */
    public String scId;
    public Button saveButton;
    public Toolbar toolbar;
    public MiddleLineHeader projectInfoHeader;
    public MiddleLineHeader screenshotHeader;

    /**
     * One character per screenshot slot. setImagesSeq treats a '1' at index i as an existing
     * remote image named screen(i+1).png, and the update and upload tasks send the string
     * unchanged as screen_seq.
     */
    public String imagesSeq = "";
    /**
     * Sent as remove_screen_idx by the update and upload tasks; setImagesSeq resets it to ten '0'
     * characters.
     */
    public String removeScreenIdx = "";
    /**
     * File names of screenshots already on the server. The adapter lists these first and builds
     * their download URLs from shared_id.
     */
    public ArrayList<String> screenNames = new ArrayList<>();
    /**
     * Screenshots picked on this device, appended by onActivityResult. The adapter shows them
     * after screenNames, and the tasks encode each one as PNG for upload.
     */
    public ArrayList<Bitmap> screenBitmaps = new ArrayList<>();
    public RecyclerView screenList;
    public ScreenListAdapter screenAdapter;
    /**
     * Local projects whose package matches the shared entry. Spinner item i maps to entry i - 1
     * here, because setupMyProjectSpinner puts a title item at index 0.
     */
    public ArrayList<HashMap<String, Object>> matchedProjects = new ArrayList<>();
    /**
     * Shared entries passed in the shared_list extra; their indexes match sharedProjectItems one
     * to one, since no title item is added.
     */
    public ArrayList<HashMap<String, Object>> sharedList = new ArrayList<>();
    public LinearLayout myProjectLayout;
    public Spinner myProjectSpinner;
    public LinearLayout sharedProjectLayout;
    public Spinner sharedProjectSpinner;
    public ArrayList<String> myProjectItems = new ArrayList<>();
    public ArrayList<String> sharedProjectItems = new ArrayList<>();
    /**
     * Holds -1 until bindProjectData reads sketchware_ver from the project map. buildShareContent
     * picks between a byte read plus decode and a plain text read by comparing this value with 69,
     * so at -1 it takes the text path.
     */
    public int sketchwareVer = -1;
    public NotificationManager notificationManager;
    public ImageConfig.ImageConfigOptions imageConfig;
    public FileBytesReader projectFileManager = new FileBytesReader();
    /**
     * Selects the flow. With 0, the count is checked, then a new share is started with a terms
     * dialog. With 2, an existing shared entry is edited and matching local projects are offered.
     * Any other value loads a local project and offers the list of shared entries.
     */
    public int shareType = 0;

    /**
     * Handles three request codes; any other code is ignored after the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 207 is the request code pickImage starts the picker with.
            case 207:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    String imagePath = UriPathResolver.getPath(getApplicationContext(), uri);
                    // A content URI that cannot be resolved to a file path is dropped silently,
                    // with no toast.
                    if (imagePath == null) {
                        return;
                    }

                    try {
                        // Build scaled Bitmap instance
                        Bitmap bitmap = BitmapUtil.decodeScaledBitmap(imagePath, 512, 512);

                        // Get image rotation
                        ExifInterface exif = new ExifInterface(imagePath);
                        // A missing orientation tag yields -1, which matches no case and leaves
                        // angle at 0. For example, ORIENTATION_ROTATE_270 gives 270, and a
                        // mirrored or normal tag also leaves 0.
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                        int angle = 0;
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                angle = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                angle = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                angle = 270;
                                break;
                        }

                        // Rotate image
                        bitmap = BitmapUtil.rotateBitmap(bitmap, angle);
                        // Appending puts the new image after every remote screenshot, because the
                        // adapter indexes local bitmaps from screenNames.size() onward.
                        // notifyDataSetChanged is needed since the adapter reads the list
                        // directly.
                        screenBitmaps.add(bitmap);
                        screenAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), StringResolver.getInstance().getString(getApplicationContext(), R.string.common_error_unknown), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // 225 is the request code openConsent uses. Any result other than RESULT_OK closes
            // this screen.
            case 225:
                if (resultCode != Activity.RESULT_OK) {
                    finish();
                }
                break;
            // On RESULT_OK, project data is reloaded only when the reward extra equals one_time;
            // any other OK result changes nothing. Every non-OK result closes the screen.
            case 505:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && "one_time".equals(data.getStringExtra("reward"))) {
                        loadProjectData();
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Sets the localized labels, buttons, validators and the horizontal screenshot list, then
     * starts either the count check or loadProjectData according to share_type. The views must be
     * found before that last step, because both paths write into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!super.hasPermissions()) {
            finish();
        }

        setContentView(R.layout.share_project);
        ((TextView) findViewById(R.id.tv_select_my_project)).setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_title_select_my_projects));
        ((TextView) findViewById(R.id.tv_select_shared_projects)).setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_title_select_shared_projects));

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.layout_main_logo).setVisibility(View.GONE);
        getSupportActionBar().setTitle(StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_actionbar_title));
        toolbar.setNavigationOnClickListener(new CancelClickListener(this));

        ((TextView) findViewById(R.id.tv_package_title)).setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_project_information_package));
        ((TextView) findViewById(R.id.tv_project_title)).setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_project_information_project));
        ((TextView) findViewById(R.id.tv_appname_title)).setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_project_information_app_name));
        ((TextView) findViewById(R.id.tv_version_code_title)).setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_project_information_version_code));
        ((TextView) findViewById(R.id.tv_version_name_title)).setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_project_information_version_name));
        ((TextView) findViewById(R.id.tv_visibility_title)).setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_title_visibiity));
        ((TextView) findViewById(R.id.tv_allow_comment_title)).setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_title_allow_comments));
        ((TextView) findViewById(R.id.tv_share_title)).setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_title_shrare_title));
        ((TextView) findViewById(R.id.tv_share_desc)).setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_title_shrare_description));

        saveButton = findViewById(R.id.btn_save);
        saveButton.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_share));
        saveButton.setOnClickListener(new SaveClickListener(this));

        Button cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_cancel));
        cancelButton.setOnClickListener(new CancelClickListener(this));

        projectInfoHeader = findViewById(R.id.header_project_info);
        projectInfoHeader.headerTitle.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_project_information));

        screenshotHeader = findViewById(R.id.header_project_screenshot);
        screenshotHeader.headerTitle.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_title_screenshots));

        titleEdit = findViewById( R.id.et_title );
        descEdit = findViewById( R.id.et_desc );

        TextInputLayout titleTextInput = findViewById( R.id.ti_title );
        TextInputLayout descTextInput = findViewById( R.id.ti_desc );

        titleTextInput.setHint(StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_hint_share_title));
        descTextInput.setHint(StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_hint_share_desc));

        // The two numbers passed to each validator are its bounds: 1 and 50 for the title, 1 and
        // 1024 for the description.
        titleValidator = new TextInputValidator(getApplicationContext(), titleTextInput, 1, 50);
        descValidator = new TextInputValidator(getApplicationContext(), descTextInput, 1, 1024);

        iconImage = findViewById( R.id.img_icon );

        appNameText = findViewById( R.id.tv_app_name );
        pkgNameText = findViewById( R.id.tv_pkg_name );
        wsNameText = findViewById( R.id.tv_ws_name );
        scVerCodeText = findViewById( R.id.tv_sc_ver_code );
        scVerNameText = findViewById( R.id.tv_sc_ver_name );

        publicRadio = findViewById( R.id.rd_privacy_public );
        onlyMeRadio = findViewById( R.id.rd_privacy_onlyme );

        publicRadio.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_title_visibiity_public));
        onlyMeRadio.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_title_visibiity_private));

        // Only the private radio gets a click listener; the public radio is not given one here.
        onlyMeRadio.setOnClickListener(new PrivateRadioListener(this));

        allowCommentCheck = findViewById( R.id.chk_allow_comment );

        // The list scrolls sideways, and its adapter reads screenNames and screenBitmaps directly,
        // so every change to either list must be followed by a notify call.
        screenList = findViewById(R.id.screen_list);
        screenList.setHasFixedSize(true);
        LinearLayoutManager linear = new LinearLayoutManager(getBaseContext());
        linear.setOrientation(LinearLayoutManager.HORIZONTAL);
        screenList.setLayoutManager(linear);
        screenAdapter = new ScreenListAdapter();
        screenList.setAdapter(screenAdapter);

        myProjectLayout = findViewById( R.id.linear_my_project );
        myProjectSpinner = findViewById( R.id.spn_my_project );

        sharedProjectLayout = findViewById( R.id.linear_shared_project );
        sharedProjectSpinner = findViewById( R.id.spn_shared_project );

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        imageConfig = new ImageConfig.ImageConfigOptions(getApplicationContext());

        // A missing extra defaults to 0, which is the new-share path that checks the count first.
        shareType = getIntent().getIntExtra("share_type", 0);
        if (shareType == 0) {
            new SharedCountTask(getApplicationContext()).execute();
        } else {
            this.loadProjectData();
        }
    }

    /**
     * The permission check runs again on every resume, and each resume records a screen view with
     * the inherited analytics tracker.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!super.hasPermissions()) {
            finish();
        }

        tracker.setScreenName(ShareProjectActivity.class.getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Loads the shared entry's icon from the share host into iconImage, falling back to the
     * default Android icon on error.
     */
    public final void loadIcon(int sharedId) {
        String iconUrl = "http://share.example";
        // The second path segment is the id modulo 10. For example, shared id 1234 gives
        // /shared/4/1234/icon.png.
        iconUrl += "/shared/" + (sharedId % 10) + "/" + sharedId + "/icon.png";
        Glide.with(getApplicationContext()).load(iconUrl).signature(GlideSignature.getSignature()).error(R.drawable.android_icon).into(iconImage);
    }

    /**
     * Called by SharedCountTask when the count has reached 10 and the user is not premium.
     * loadProjectData is not called on that path, so the form stays empty.
     */
    public final void showShareLimitDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setTitle(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_purchase));
        dialog.setIcon(R.drawable.emoji_surprised_96);
        dialog.setMessage("You've reached the limit of 10 shared projects.\r\n\r\nYou cannot share any more projects unless you delete previously shared projects or purchase a Pro account.");
        dialog.setPositiveButton(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_purchase), new PurchaseListener(this, dialog));
        dialog.show();
    }

    /**
     * Icon location for the current scId under the icons root. It depends on scId being set first,
     * so it is called only after bindProjectData or loadProjectData.
     */
    public final String getIconPath() {
        return PathUtil.getIconsPath() + File.separator + this.scId  + File.separator + "icon.png";
    }

    public final File getIconFile() {
        return new File(getIconPath());
    }

    /**
     * Builds one text blob made of sections in a fixed order: #project followed by the Gson JSON
     * of projectData, then #file, #resource, #library, #view and #logic, each followed by that
     * data file's contents. Every header and body ends with a newline. A section whose file cannot
     * be read still appears, with an empty body line, because content is reset to "" before each
     * read.
     */
    public final String buildShareContent() {
        String response = "";

        // Project Data
        response += "#project" + "\n";
        response += new Gson().toJson(this.projectData) + "\n";

        // Project File
        String filePath = PathUtil.getProjectDataPath(this.scId) + File.separator + "file";
        String content = "";
        try {
            // Projects whose stored version is 69 or higher keep these files as bytes that must be
            // decoded; lower versions, including the -1 default, are read as plain text.
            if (this.sketchwareVer >= 69) {
                content = projectFileManager.decode(projectFileManager.readBytes(filePath));
            } else {
                content = projectFileManager.readText(filePath);
            }
        } catch (Exception e) {
        }
        response += "#file" + "\n";
        response += content + "\n";

        // Project Resource
        filePath = PathUtil.getProjectDataPath(this.scId) + File.separator + "resource";
        content = "";
        try {
            if (this.sketchwareVer >= 69) {
                content = projectFileManager.decode(projectFileManager.readBytes(filePath));
            } else {
                content = projectFileManager.readText(filePath);
            }
        } catch (Exception e) {

        }
        response += "#resource" + "\n";
        response += content + "\n";

        // Project Library
        filePath = PathUtil.getProjectDataPath(this.scId) + File.separator + "library";
        content = "";
        try {
            if (this.sketchwareVer >= 69) {
                content = projectFileManager.decode(projectFileManager.readBytes(filePath));
            } else {
                content = projectFileManager.readText(filePath);
            }
        } catch (Exception e) {
        }
        response += "#library" + "\n";
        response += content + "\n";

        // Project View
        filePath = PathUtil.getProjectDataPath(this.scId) + File.separator + "view";
        content = "";
        try {
            if (this.sketchwareVer >= 69) {
                content = projectFileManager.decode(projectFileManager.readBytes(filePath));
            } else {
                content = projectFileManager.readText(filePath);
            }
        } catch (Exception e) {
        }
        response += "#view" + "\n";
        response += content + "\n";

        // Project Logic
        filePath = PathUtil.getProjectDataPath(this.scId) + File.separator + "logic";
        content = "";
        try {
            if (this.sketchwareVer >= 69) {
                content = projectFileManager.decode(projectFileManager.readBytes(filePath));
            } else {
                content = projectFileManager.readText(filePath);
            }
        } catch (Exception e) {
        }
        response += "#logic" + "\n";
        response += content + "\n";

        return response;
    }

    /**
     * Copies one file into the open zip stream under entryName, in 1024-byte chunks, and always
     * closes the entry and both input streams.
     */
    public final void addZipEntry(ZipOutputStream zos, String entryName, String targetPath) throws IOException {
        File targetFile = new File(targetPath);
        // The stream is opened before the try block, so a missing file throws
        // FileNotFoundException to the caller and no entry is started.
        FileInputStream fis = new FileInputStream(targetFile);
        BufferedInputStream bis = new BufferedInputStream(fis);

        ZipEntry zipEntry = new ZipEntry(entryName);
        try {
            zos.putNextEntry(zipEntry);
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            // read returns -1 at end of file, which ends the loop; each chunk writes only the
            // bytesRead bytes actually filled.
            while ((bytesRead = bis.read(buffer)) >= 0) {
                zos.write(buffer, 0, bytesRead);
            }
        } catch (ZipException e) {
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    zos.closeEntry();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown only on the share type 0 path, after the project is bound. setCancelable(false) keeps
     * the dialog up until one of its two buttons is pressed.
     */
    public final void showTermsDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setTitle(StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_dialog_terms_of_use_title));
        dialog.setMessage(StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_dialog_terms_of_use_description));
        dialog.setPositiveButton(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_agree), new TermsAgreeListener(this, dialog));
        dialog.setNegativeButton(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_cancel), new DialogFinishListener(this, dialog));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Reads the intent according to shareType and fills the form. Type 0 binds the local project
     * and then asks for terms; type 2 binds the shared entry and lists local projects with the
     * same package; other types bind the local project and list the shared entries.
     */
    public final void loadProjectData() {
        if (this.shareType == 0) {
            scId = getIntent().getStringExtra("sc_id");
            this.projectData = ProjectDataLoader.getProjectMap(scId);
            this.bindProjectData(this.projectData);
            this.showTermsDialog();
        } else if (this.shareType == 2) {
            // The extra must be a HashMap; the unchecked cast throws ClassCastException for any
            // other serializable type.
            this.sharedData = (HashMap<String, Object>) getIntent().getSerializableExtra("shared_data");
            this.bindSharedData(this.sharedData);
            // The shared entry's package name filters the local projects offered in the spinner.
            this.setupMyProjectSpinner(MapUtil.getString(this.sharedData, "pkg_name"));
        } else {
            scId = getIntent().getStringExtra("sc_id");
            this.projectData = ProjectDataLoader.getProjectMap(scId);
            this.bindProjectData(this.projectData);
            this.setupSharedSpinner();
        }
    }

    /**
     * Shows the shared-project row and fills its spinner with one title per entry of shared_list,
     * so spinner position equals list index. The extra must be present, since a null list makes
     * the for loop throw.
     */
    public final void setupSharedSpinner() {
        sharedProjectLayout.setVisibility(View.VISIBLE);

        sharedList = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("shared_list");
        for (HashMap<String, Object> item : sharedList) {
            sharedProjectItems.add(MapUtil.getString(item, "title"));
        }
        sharedProjectSpinner.setAdapter(new CommonSpinnerAdapter(getApplicationContext(), sharedProjectItems));
        sharedProjectSpinner.setOnItemSelectedListener(new SharedProjectSelectListener(this));
    }

    /**
     * Returns false as soon as the title validator fails, so the description is checked only when
     * the title passes.
     */
    public final boolean isInputValid() {
        if (!titleValidator.isValid()) {
            return false;
        }

        if (!descValidator.isValid()) {
            return false;
        }

        return true;
    }

    /**
     * Opens the gallery picker; the chosen image comes back to onActivityResult under code 207.
     */
    public final void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_choose)), 207);
    }

    public final void showPrivateDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setTitle(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_settings));
        dialog.setIcon(R.drawable.error_96_yellow);
        dialog.setMessage(StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_message_set_project_private));
        dialog.setPositiveButton(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_ok), new DialogCancelListener(this, dialog));
        dialog.show();
    }

    /**
     * Starts the consent screen for a result; onActivityResult closes this screen unless RESULT_OK
     * comes back under 225.
     */
    public final void openConsent() {
        Intent intent = new Intent(getApplicationContext(), ShareConsentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 225);
    }

    /**
     * An empty body without a super call means the system back key does not close this screen;
     * leaving goes through finish calls or the button listeners.
     */
    @Override
    public void onBackPressed() { }

    /**
     * Fills myProjectSpinner with a title item followed by the app names of local projects whose
     * package equals pkgName. pkgName must not be null, since equals is called on it.
     */
    public final void setupMyProjectSpinner(String pkgName) {
        myProjectLayout.setVisibility(View.VISIBLE);

        ArrayList<HashMap<String, Object>> projects = ProjectDataLoader.getProjects();
        matchedProjects = new ArrayList<>();
        // This first item is the currently-shared-project title, so spinner position p above 0
        // refers to matchedProjects.get(p - 1).
        myProjectItems.add(StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_title_currently_shared_project));
        for (HashMap<String, Object> item : projects) {
            // myProjectItems is never cleared here, so calling this twice would add the title item
            // again.
            if (pkgName.equals(MapUtil.getString(item, "my_sc_pkg_name"))) {
                matchedProjects.add(item);
                myProjectItems.add(MapUtil.getString(item, "my_app_name"));
            }
        }

        myProjectSpinner.setAdapter(new CommonSpinnerAdapter(getApplicationContext(), myProjectItems));
        myProjectSpinner.setOnItemSelectedListener(new MyProjectSelectListener(this));
    }

    /**
     * Shows a shared entry's icon and project information in the header views. The workspace line
     * is apk_name followed by ".apk", for example "demo.apk".
     */
    public final void bindSharedItem(HashMap<String, Object> sharedItem) {
        int sharedId = MapUtil.getInt(sharedItem, "shared_id");
        loadIcon(sharedId);

        String appName = MapUtil.getString(sharedItem, "app_name");
        String pkgName = MapUtil.getString(sharedItem, "pkg_name");
        String apkName = MapUtil.getString(sharedItem, "apk_name");
        String scVerCode = MapUtil.getString(sharedItem, "sc_ver_code");
        String scVerName = MapUtil.getString(sharedItem, "sc_ver_name");

        appNameText.setText(appName);
        pkgNameText.setText(pkgName);
        wsNameText.setText(apkName + ".apk");
        scVerCodeText.setText(scVerCode);
        scVerNameText.setText(scVerName);
    }

    /**
     * Takes scId and projectData from the map, shows its icon and project information, and records
     * its stored version. The map must contain sc_id, because getIconFile and later packing use
     * scId.
     */
    public final void bindProjectData(HashMap<String, Object> projectData) {
        this.scId = MapUtil.getString(projectData, "sc_id");
        this.projectData = projectData;

        // With a custom icon the image comes from the icons directory; otherwise the bundled
        // Android icon is shown.
        if (true == MapUtil.getBoolean(projectData, "custom_icon")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the file is exposed through a FileProvider URI whose authority is
                // the package name plus ".provider"; older releases use a plain file URI.
                Uri iconUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", getIconFile());
                iconImage.setImageURI(iconUri);
            } else {
                iconImage.setImageURI(Uri.fromFile(getIconFile()));
            }
        } else {
            iconImage.setImageResource(R.drawable.android_icon);
        }

        PathUtil.prepareProjectPath(this.scId);

        String pkgName = MapUtil.getString(projectData, "my_sc_pkg_name");
        String apkName = MapUtil.getString(projectData, "my_ws_name");
        String appName = MapUtil.getString(projectData, "my_app_name");
        String scVerCode = MapUtil.getString(projectData, "sc_ver_code");
        String scVerName = MapUtil.getString(projectData, "sc_ver_name");

        this.appNameText.setText(appName);
        this.pkgNameText.setText(pkgName);
        this.wsNameText.setText(apkName + ".apk");
        this.scVerCodeText.setText(scVerCode);
        this.scVerNameText.setText(scVerName);

        // Set last, after the view fields; buildShareContent depends on this value to choose how
        // it reads the data files.
        this.sketchwareVer = MapUtil.getInt(projectData, "sketchware_ver");
    }

    /**
     * Rebuilds screenNames from imagesSeq. For example, "1010" yields screen1.png and screen3.png,
     * and any character other than '1' skips its slot.
     */
    public final void setImagesSeq(String imagesSeq) {
        this.imagesSeq = imagesSeq;
        this.removeScreenIdx = "0000000000";
        // Any bitmaps picked earlier are discarded, so the list shows only the remote screenshots
        // named by the sequence.
        this.screenBitmaps = new ArrayList<>();
        this.screenNames = new ArrayList<>();
        for (int i = 0; i < imagesSeq.length(); i++) {
            char orderChar = imagesSeq.charAt(i);
            if (orderChar == '1') {
                screenNames.add("screen" + (i + 1) + ".png");
            }
        }
        screenList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Fills the title, description, comment checkbox and visibility radios from a shared entry,
     * then rebuilds the screenshot slots from its images_seq.
     */
    public final void bindSharedData(HashMap<String, Object> sharedData) {
        this.sharedData = sharedData;

        String title = MapUtil.getString(sharedData, "title");
        String desc = MapUtil.getString(sharedData, "content");
        // Only an exact "Y" counts as public or as comments allowed; any other value, including
        // null, selects private and leaves the box unchecked.
        boolean isPublic = "Y".equals(MapUtil.getString(sharedData, "proj_share_yn"));
        String imagesSeq = MapUtil.getString(sharedData, "images_seq");

        this.titleEdit.setText(title);
        this.descEdit.setText(desc);
        this.allowCommentCheck.setChecked("Y".equals(MapUtil.getString(sharedData, "allow_comment")));

        this.publicRadio.setChecked(isPublic);
        this.onlyMeRadio.setChecked(!isPublic);

        this.setImagesSeq(imagesSeq);
    }

    /**
     * Fetches the number of projects the user has already shared, then decides whether the
     * new-share flow may continue.
     */
    class SharedCountTask extends BaseAsyncTask {
        public int count = 0;

        public SharedCountTask(Context context) {
            super(context);
            // Progress is shown and the task registered as soon as it is constructed, even before
            // execute is called.
            addTask(this);
            showProgress();
        }

        @Override
        public void onSuccess() {
            hideProgress();

            // At 10 or more shared projects, only premium users go on to loadProjectData; others
            // get the limit dialog. For example, a count of 10 without premium shows the dialog,
            // and a count of 9 loads the data.
            if (this.count >= 10) {
                if (purchaseChecker.isPremium()) {
                    loadProjectData();
                } else {
                    showShareLimitDialog();
                }
            } else {
                loadProjectData();
            }
        }

        /**
         * On error only the progress is hidden, and loadProjectData is not called.
         */
        @Override
        public void onError(String err) {
            hideProgress();
        }

        /**
         * Sends the session login and session ids and stores the count the server returns.
         */
        @Override
        public void doWork() {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("login_id", userSession.getLoginId());
            params.put("session_id", userSession.getSessionId());

            ApiClient api = new ApiClient();
            this.count = api.getSharedProjectCount(params);
        }
    }

    /**
     * Spinner adapter that shows each string as a CommonSpinnerItem and marks the drop-down row at
     * selectedIndex.
     */
    public class CommonSpinnerAdapter extends BaseAdapter {

        public Context context;
        public ArrayList<String> items;
        /**
         * Defaults to 0, so the first drop-down row is shown focused until setSelectedIndex is
         * called.
         */
        public int selectedIndex;

        public CommonSpinnerAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows instead of throwing.
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return this.createItemView(position, convertView, parent, false);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Only drop-down rows get the focused flag; the closed spinner view is always drawn
            // unfocused.
            return this.createItemView(position, convertView, parent, selectedIndex == position);
        }

        /**
         * A recycled convertView is reused as a CommonSpinnerItem. Text size is set only on newly
         * built views, so reused ones keep the size they already have.
         */
        public final CommonSpinnerItem createItemView(int position, View convertView, ViewGroup parent, boolean focused) {
            CommonSpinnerItem view = null;
            if (convertView != null) {
                view = (CommonSpinnerItem) convertView;
            } else {
                view = new CommonSpinnerItem(this.context);
                view.setTextSize(R.dimen.text_size_body_small);
            }

            view.setData(this.items.get(position), focused);
            return view;
        }
    }

    /**
     * Uploads a new shared project: form fields and project information, the icon, screenshots,
     * the encoded buildShareContent blob and a zip of the project's files.
     */
    public class ShareNewTask extends BaseAsyncTask {
        public String result = "";

        public ShareNewTask(Context context) {
            super(context);
            addTask(this);
            showProgress();
        }

        @Override
        public void onSuccess() {
            hideProgress();

            // The response is matched by substring in the order access_denied, request_fail,
            // request_success. A null or unmatched response, including the "" left when doWork
            // logged an exception, shows the generic save failure. Only success sets RESULT_OK and
            // closes the screen.
            if (this.result != null && this.result.indexOf("access_denied") >= 0) {
                ToastUtil.makeErrorToast(this.context, StringResolver.getInstance().getString(getApplicationContext(), R.string.common_error_access_denied), Toast.LENGTH_SHORT).show();
            } else if (this.result != null && this.result.indexOf("request_fail") >= 0) {
                ToastUtil.makeErrorToast(this.context, StringResolver.getInstance().getString(getApplicationContext(), R.string.common_error_failed_save_server), Toast.LENGTH_SHORT).show();
            } else if (this.result != null && this.result.indexOf("request_success") >= 0) {
                ToastUtil.makeToast(this.context, StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_message_complete_share), Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK, getIntent());
                finish();
            } else {
                ToastUtil.makeErrorToast(this.context, StringResolver.getInstance().getString(getApplicationContext(), R.string.common_error_failed_save_server), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(String err) {
            hideProgress();
            ToastUtil.makeErrorToast(this.context, StringResolver.getInstance().getString(getApplicationContext(), R.string.common_error_failed_save_server), Toast.LENGTH_SHORT).show();
        }

        /**
         * Reads the view fields and projectData directly, so bindProjectData must have run before
         * the task starts.
         */
        @Override
        public void doWork() throws BuildException {
            HashMap<String, Object> params = new HashMap<>();
            params.put("sc_id", scId);
            params.put("login_id", userSession.getLoginId());
            params.put("session_id", userSession.getSessionId());
            params.put("title", titleEdit.getText().toString());
            params.put("content", descEdit.getText().toString());
            params.put("app_name", MapUtil.getString(projectData, "my_app_name"));
            params.put("pkg_name", MapUtil.getString(projectData, "my_sc_pkg_name"));
            params.put("apk_name", MapUtil.getString(projectData, "my_ws_name"));
            params.put("sc_ver_code", MapUtil.getString(projectData, "sc_ver_code"));
            params.put("sc_ver_name", MapUtil.getString(projectData, "sc_ver_name"));
            // The public radio gives "Y"; anything else, including only-me, gives "N".
            params.put("proj_share_yn", publicRadio.isChecked() ? "Y" : "N");
            params.put("language", NetworkUtil.getLocale(context).getLanguage());
            // This is the running app's version code, not the stored version of the project.
            params.put("sketchware_ver", NetworkUtil.getVersionCode(context) + "");
            params.put("allow_comment", !allowCommentCheck.isChecked() ? "N" : "Y");

            ApiClient api = new ApiClient();
            Bitmap bitmap;

            try {
                byte[] icon = null;
                // Without a custom icon, the bundled Android icon is encoded as PNG; otherwise the
                // icon file's raw bytes are sent as they are.
                if (!MapUtil.getBoolean(projectData, "custom_icon")) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.android_icon);
                    ByteArrayOutputStream stream = null;
                    try {
                        stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        icon = stream.toByteArray();
                    } catch (Exception e) {

                    } finally {
                        try {
                            stream.close();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    icon = projectFileManager.readBytes(getIconPath());
                }

                ArrayList<byte[]> images = new ArrayList<>();
                ByteArrayOutputStream stream = null;
                // Each picked screenshot is PNG encoded in list order. A bitmap that fails to
                // compress is skipped, so the sent list can be shorter than screenBitmaps.
                for (int i = 0; i < screenBitmaps.size(); i++) {
                    bitmap = screenBitmaps.get(i);
                    try {
                        stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        images.add(stream.toByteArray());
                    } catch (Exception e) {

                    } finally {
                        try {
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                String datString = buildShareContent();
                // The sectioned text from buildShareContent is encoded by the same FileBytesReader
                // that decodes the newer-version data files.
                byte[] dat = projectFileManager.encode(datString);

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                ZipOutputStream zipStream = new ZipOutputStream(outputStream);

                // Only regular files directly inside the project, asset and custom directories for
                // scId are zipped, each under its bare name, so a name repeated across directories
                // keeps only the first copy. A missing directory yields null from listFiles and
                // adds nothing.
                File projectFiles = new File(PathUtil.getProjectFilesPath() + File.separator + scId);
                File[] files = projectFiles.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        // Subdirectories are skipped, so nested files are not uploaded.
                        if (file.isDirectory()) continue;

                        if (file.isFile()) {
                            try {
                                // A file that fails to zip is skipped and the rest continue.
                                addZipEntry(zipStream, file.getName(), PathUtil.getProjectFilesPath() + File.separator + scId + File.separator + file.getName());
                            } catch (Exception e) {

                            }
                        }
                    }
                }

                File assetFiles = new File(PathUtil.getAssetFilesPath() + File.separator + scId);
                files = assetFiles.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.isDirectory()) continue;

                        if (file.isFile()) {
                            try {
                                addZipEntry(zipStream, file.getName(), PathUtil.getAssetFilesPath() + File.separator + scId + File.separator + file.getName());
                            } catch (Exception e) { }
                        }
                    }
                }

                File customFiles = new File(PathUtil.getCustomFilesPath() + File.separator + scId);
                files = customFiles.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.isDirectory()) continue;

                        if (file.isFile()) {
                            try {
                                addZipEntry(zipStream, file.getName(), PathUtil.getCustomFilesPath() + File.separator + scId + File.separator + file.getName());
                            } catch (Exception e) {

                            }
                        }
                    }
                }

                try {
                    // The zip stream must be closed before toByteArray, because closing writes the
                    // zip's central directory; reading the bytes earlier would give an incomplete
                    // archive.
                    zipStream.close();
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                byte[] zip = outputStream.toByteArray();
                this.result = api.shareProject(params, icon, dat, zip, images);
            } catch (FileNotFoundException e) {
                throw new BuildException(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_message_file_to_save_not_exist));
            } catch (OutOfMemoryError e) {
                throw new BuildException(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_message_not_enough_memory));
            } catch (Exception e) {
                Log.e(ShareNewTask.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }

    /**
     * Updates an existing shared entry's details and screenshots only, with no icon, project blob
     * or file zip.
     */
    public class ShareUpdateTask extends BaseAsyncTask {
        public String result = "";

        public ShareUpdateTask(Context context) {
            super(context);
            addTask(this);
            showProgress();
        }

        @Override
        public void onSuccess() {
            hideProgress();

            if (this.result != null && this.result.indexOf("access_denied") >= 0) {
                ToastUtil.makeErrorToast(this.context, StringResolver.getInstance().getString(getApplicationContext(), R.string.common_error_access_denied), Toast.LENGTH_SHORT).show();
            } else if (this.result != null && this.result.indexOf("request_fail") >= 0) {
                ToastUtil.makeErrorToast(this.context, StringResolver.getInstance().getString(getApplicationContext(), R.string.common_error_failed_save_server), Toast.LENGTH_SHORT).show();
            } else if (this.result != null && this.result.indexOf("request_success") >= 0) {
                ToastUtil.makeToast(this.context, StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_message_complete_share), Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK, getIntent());
                finish();
            } else {
                ToastUtil.makeErrorToast(this.context, StringResolver.getInstance().getString(getApplicationContext(), R.string.common_error_failed_save_server), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(String err) {
            hideProgress();
            ToastUtil.makeErrorToast(this.context, StringResolver.getInstance().getString(getApplicationContext(), R.string.common_error_failed_save_server), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void doWork() throws BuildException {
            HashMap<String, Object> params = new HashMap<>();
            params.put("login_id", userSession.getLoginId());
            params.put("session_id", userSession.getSessionId());
            // The shared entry's id comes from sharedData, so this task needs the share type 2
            // data to be bound.
            params.put("shared_id", MapUtil.getInt(sharedData, "shared_id"));
            params.put("title", titleEdit.getText().toString());
            params.put("content", descEdit.getText().toString());
            params.put("proj_share_yn", publicRadio.isChecked() ? "Y" : "N");
            // The slot string and the removal string are sent as they stand, alongside the newly
            // picked images.
            params.put("screen_seq", imagesSeq);
            params.put("remove_screen_idx", removeScreenIdx);
            // Project information is echoed back from the shared entry itself, not from a local
            // project.
            params.put("app_name", MapUtil.getString(sharedData, "app_name"));
            params.put("pkg_name", MapUtil.getString(sharedData, "pkg_name"));
            params.put("apk_name", MapUtil.getString(sharedData, "apk_name"));
            params.put("sc_ver_code", MapUtil.getString(sharedData, "sc_ver_code"));
            params.put("sc_ver_name", MapUtil.getString(sharedData, "sc_ver_name"));
            params.put("sketchware_ver", NetworkUtil.getVersionCode(context) + "");
            params.put("allow_comment", !allowCommentCheck.isChecked() ? "N" : "Y");

            ApiClient api = new ApiClient();
            Bitmap bitmap;

            try {
                ArrayList<byte[]> images = new ArrayList<>();
                ByteArrayOutputStream stream = null;
                for (int i = 0; i < screenBitmaps.size(); i++) {
                    bitmap = screenBitmaps.get(i);
                    try {
                        stream = new ByteArrayOutputStream();
                        // A screenshot that fails to compress is skipped, as in ShareNewTask.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        images.add(stream.toByteArray());
                    } catch (Exception e) {

                    } finally {
                        try {
                            stream.close();
                        } catch (Exception e) {

                        }
                    }
                }
                // Only the parameters and the new screenshot bytes are sent; project contents are
                // left as they were on the server.
                this.result = api.updateSharedProjectInfo(params, images);
            } catch (FileNotFoundException e) {
                throw new BuildException(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_message_file_to_save_not_exist));
            } catch (Exception e) {
                Log.e(ShareUpdateTask.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }

    /**
     * Replaces a shared entry's content with a local project: shared_id comes from sharedData,
     * while the project information, icon, blob and zip come from projectData. Both maps and scId
     * must therefore be set before it runs.
     */
    public class ShareUploadTask extends BaseAsyncTask {
        public String result = "";

        public ShareUploadTask(Context context) {
            super(context);
            addTask(this);
            showProgress();
        }

        @Override
        public void onSuccess() {
            hideProgress();

            if (this.result != null && this.result.indexOf("access_denied") >= 0) {
                ToastUtil.makeErrorToast(this.context, StringResolver.getInstance().getString(getApplicationContext(), R.string.common_error_access_denied), Toast.LENGTH_SHORT).show();
            } else if (this.result != null && this.result.indexOf("request_fail") >= 0) {
                ToastUtil.makeErrorToast(this.context, StringResolver.getInstance().getString(getApplicationContext(), R.string.common_error_failed_save_server), Toast.LENGTH_SHORT).show();
            } else if (this.result != null && this.result.indexOf("request_success") >= 0) {
                ToastUtil.makeToast(this.context, StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_share_project_message_complete_share), Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK, getIntent());
                finish();
            } else {
                ToastUtil.makeErrorToast(this.context, StringResolver.getInstance().getString(getApplicationContext(), R.string.common_error_failed_save_server), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(String err) {
            hideProgress();
            ToastUtil.makeErrorToast(this.context, StringResolver.getInstance().getString(getApplicationContext(), R.string.common_error_failed_save_server), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void doWork() throws BuildException {
            HashMap<String, Object> params = new HashMap<>();
            params.put("login_id", userSession.getLoginId());
            params.put("session_id", userSession.getSessionId());
            params.put("shared_id", MapUtil.getInt(sharedData, "shared_id"));
            params.put("title", titleEdit.getText().toString());
            params.put("content", descEdit.getText().toString());
            params.put("proj_share_yn", publicRadio.isChecked() ? "Y" : "N");
            params.put("screen_seq", imagesSeq);
            params.put("remove_screen_idx", removeScreenIdx);
            // Unlike ShareUpdateTask, these values describe the local project being uploaded, not
            // the stored shared entry.
            params.put("app_name", MapUtil.getString(projectData, "my_app_name"));
            params.put("pkg_name", MapUtil.getString(projectData, "my_sc_pkg_name"));
            params.put("apk_name", MapUtil.getString(projectData, "my_ws_name"));
            params.put("sc_ver_code", MapUtil.getString(projectData, "sc_ver_code"));
            params.put("sc_ver_name", MapUtil.getString(projectData, "sc_ver_name"));
            params.put("allow_comment", !allowCommentCheck.isChecked() ? "N" : "Y");
            params.put("sketchware_ver", NetworkUtil.getVersionCode(context) + "");


            ApiClient api = new ApiClient();
            Bitmap bitmap;

            try {
                byte[] icon = null;
                // The icon is chosen the same way as in ShareNewTask: the bundled icon as PNG, or
                // the custom icon file's bytes.
                if (!MapUtil.getBoolean(projectData, "custom_icon")) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.android_icon);
                    ByteArrayOutputStream stream = null;
                    try {
                        stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        icon = stream.toByteArray();
                    } catch (Exception e) {

                    } finally {
                        try {
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    icon = projectFileManager.readBytes(getIconPath());
                }

                ArrayList<byte[]> images = new ArrayList<>();
                ByteArrayOutputStream stream = null;
                for (int i = 0; i < screenBitmaps.size(); i++) {
                    bitmap = screenBitmaps.get(i);
                    try {
                        stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        images.add(stream.toByteArray());
                    } catch (Exception e) {

                    } finally {
                        try {
                            stream.close();
                        } catch (Exception e) {

                        }
                    }
                }

                // The blob and zip are built exactly as in ShareNewTask, including skipping
                // subdirectories and failed files.
                String datString = buildShareContent();
                byte[] dat = projectFileManager.encode(datString);

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                ZipOutputStream zipStream = new ZipOutputStream(outputStream);

                File projectFiles = new File(PathUtil.getProjectFilesPath() + File.separator + scId);
                File[] files = projectFiles.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.isDirectory()) continue;

                        if (file.isFile()) {
                            try {
                                addZipEntry(zipStream, file.getName(), PathUtil.getProjectFilesPath() + File.separator + scId + File.separator + file.getName());
                            } catch (Exception e) {

                            }
                        }
                    }
                }

                File assetFiles = new File(PathUtil.getAssetFilesPath() + File.separator + scId);
                files = assetFiles.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.isDirectory()) continue;

                        if (file.isFile()) {
                            try {
                                addZipEntry(zipStream, file.getName(), PathUtil.getAssetFilesPath() + File.separator + scId + File.separator + file.getName());
                            } catch (Exception e) { }
                        }
                    }
                }

                File customFiles = new File(PathUtil.getCustomFilesPath() + File.separator + scId);
                files = customFiles.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.isDirectory()) continue;

                        if (file.isFile()) {
                            try {
                                addZipEntry(zipStream, file.getName(), PathUtil.getCustomFilesPath() + File.separator + scId + File.separator + file.getName());
                            } catch (Exception e) {

                            }
                        }
                    }
                }

                // Closing first completes the zip's central directory before its bytes are read.
                try {
                    zipStream.close();
                    outputStream.close();
                } catch (Exception e) {

                }

                byte[] zip = outputStream.toByteArray();
                // If an earlier exception was caught and logged, this call never runs, and result
                // stays "".
                this.result = api.updateSharedProject(params, icon, dat, zip, images);
            } catch (FileNotFoundException e) {
                throw new BuildException(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_message_file_to_save_not_exist));
            } catch (Exception e) {
                Log.e(ShareUploadTask.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }


    /**
     * Shows up to three screenshot cells: remote screenshots first, then picked bitmaps, then an
     * add cell while there is room.
     */
    public class ScreenListAdapter extends RecyclerView.Adapter<ScreenListAdapter.ScreenViewHolder> {

        /**
         * Starts at -1, meaning no cell is selected.
         */
        public int selectedPosition = -1;

        public ScreenListAdapter() { }

        @Override
        public int getItemCount() {
            // The count is the number of images plus one add cell, capped at 3. For example, one
            // remote and one local image give 3 cells with the add cell last, while three or more
            // images give 3 cells with no add cell, and images past the third are not shown.
            return screenNames.size() + screenBitmaps.size() < 3 ? screenNames.size() + screenBitmaps.size() + 1 : 3;
        }

        @Override
        public void onBindViewHolder(ScreenViewHolder holder, int position) {
            // Positions at or past the image total are the add cell. Its label and delete icon are
            // hidden, and the rotation is reset because recycled views may carry earlier state.
            if (position >= screenNames.size() + screenBitmaps.size()) {
                holder.seqText.setVisibility(View.INVISIBLE);
                holder.deleteImage.setVisibility(View.INVISIBLE);
                holder.screenImage.setScaleType(ImageView.ScaleType.CENTER);
                holder.screenImage.setImageResource(R.drawable.ic_add_circle_grey600_24dp);
                holder.screenImage.setRotation(0);
            } else if (position < screenNames.size()) {
                holder.seqText.setVisibility(View.VISIBLE);
                holder.deleteImage.setVisibility(View.VISIBLE);
                // Position 0 is labelled Main Image, and other positions are numbered from 1, so
                // position 1 reads Image 2.
                if (position == 0) {
                    holder.seqText.setText("Main Image");
                } else {
                    holder.seqText.setText("Image " + (position + 1));
                }
                holder.screenImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int sharedId = MapUtil.getInt(sharedData, "shared_id");
                String imageUrl = "http://share.example";
                // The URL uses the same shared_id modulo 10 bucket as loadIcon, followed by the
                // stored file name, such as screen3.png.
                imageUrl += "/shared/" + (sharedId % 10) + "/" + sharedId + "/" + screenNames.get(position);
                Glide.with(getApplicationContext()).load(imageUrl).signature(GlideSignature.getSignature()).error(R.drawable.default_icon).into(holder.screenImage);

            } else {
                holder.seqText.setVisibility(View.VISIBLE);
                holder.deleteImage.setVisibility(View.VISIBLE);
                if (position == 0) {
                    holder.seqText.setText("Main Image");
                } else {
                    holder.seqText.setText("Image " + (position + 1));
                }
                holder.screenImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.screenImage.setImageBitmap(screenBitmaps.get(position - screenNames.size()));
            }
        }

        @Override
        public ScreenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false, because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shared_screen_list_item, parent, false);
            return new ScreenViewHolder(view);
        }

        /**
         * Holds one cell's label, image and delete icon; the click listeners receive both this
         * holder and the adapter.
         */
        public class ScreenViewHolder extends RecyclerView.ViewHolder {

            public TextView seqText;
            public ImageView screenImage;
            public ImageView deleteImage;

            public ScreenViewHolder(View itemView) {
                super(itemView);
                this.seqText = itemView.findViewById(R.id.tv_seq);
                this.screenImage = itemView.findViewById(R.id.img_screen);
                this.deleteImage = itemView.findViewById(R.id.img_delete);
                // The delete icon and the image each get a listener built with this holder and the
                // enclosing adapter.
                this.deleteImage.setOnClickListener(new DeleteClickListener(this, ScreenListAdapter.this));
                this.screenImage.setOnClickListener(new ImageClickListener(this, ScreenListAdapter.this));
            }
        }
    }

}
