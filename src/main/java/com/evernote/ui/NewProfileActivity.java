/*
 * Profile editing screen for the signed-in user: nickname, an introduction of up to 50 characters,
 * and an avatar from the camera or an in-app album. onCreate fills the fields from the intent
 * extra and the cached profile, and records originalName and originalIntro as the baseline. Text
 * edits set hasChanges and a picked image sets imageChanged; either flag shows the save item.
 * Saving runs uploadAvatar, which uploads a selected bitmap as multipart form data and then calls
 * submitProfile with the returned URL, or with null when there is no bitmap or the upload fails.
 * submitProfile sends only changed fields and finishes on success.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.widget.MaterialProgressSpinner;
import com.evernote.ui.widget.TextWatcherAdapter;
import com.evernote.util.AppComponents;
import com.evernote.util.FileUtils2;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.discoveryinxiang.model.CommonUserInfo;
import com.obnevio.discoveryinxiang.util.UserProfileManager;
import com.obnevio.evertask.R;
import services.ServiceLocator;
import httpclient.HttpClient;
import httprequest.HttpRequestBuilder;
import httpcallback.JsonCallback;
import logging.Logger2;
import util.ApiHelpers;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewProfileActivity extends EvernoteActivity{

    protected static final Logger2 logger = new Logger2("NewProfileActivity", null);
    protected TextView fullNameView;
    protected EditText nameEdit;
    protected EditText introEdit;
    private TextView emailView;
    private TextView avatarEmptyState;
    protected AvatarImageView avatarView;
    private MaterialProgressSpinner progressSpinner;
    protected View profileOverlay;
    protected LinearLayout photoPickLayout;
    /**
     * Camera output location. It is kept in instance state so the captured image can still be
     * found if the activity is recreated while the camera runs.
     */
    private Uri imageUri;
    /**
     * Set by either text watcher and never cleared here. It drives the save item and the exit
     * confirmation.
     */
    protected boolean hasChanges;
    /**
     * Set when save is pressed after an image was picked but before selectedBitmap exists, instead
     * of uploading at that moment.
     */
    protected boolean uploadPending;
    /**
     * Image to upload. While null, uploadAvatar skips the upload and submits only the text fields.
     */
    protected Bitmap selectedBitmap;
    protected ProgressDialog progressDialog;
    /**
     * Set in onDetachedFromWindow. Once true, save no longer shows the progress dialog.
     */
    protected boolean detached;
    private Toolbar toolbar;
    /**
     * Set as soon as a picked image starts loading, before its bitmap is available.
     */
    private boolean imageChanged;
    /**
     * Baselines from onCreate. submitProfile compares the trimmed field text against them to
     * decide what to send.
     */
    private String originalName;
    private String originalIntro;

    /**
     * resolveActivity returns null when no installed activity handles the intent. The result is
     * used both to hide picker buttons and to guard the camera launch.
     */
    private boolean isIntentResolvable(Intent intent){
        PackageManager packageManager = getPackageManager();
        return intent.resolveActivity(packageManager) != null;
    }

    private Intent createCameraIntent(){
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /**
     * The album is limited to one pick. onActivityResult reads only the first entry of its
     * checked-images list.
     */
    private Intent createAlbumIntent() {
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("EXTRA_MAX_COUNT",1);
        return intent;
    }
    /**
     * 提交用户信息
     * @param imgUrl
     */
    private void submitProfile(String imgUrl) {
        // If the account lookup throws, the request still goes out with this empty token in the
        // auth header.
        String authToken="";
        try{
            authToken=AppComponents.accountManager().getActiveAccount()
                    .getInfo().getAuthToken();
        }catch (Exception exc) {
            logger.error("Got Exception in doPost while building request", exc);
        }
        JSONObject parentObj =new JSONObject();
        try {
            // Only a value that differs from the trimmed baseline is included, and its is...Set
            // flag tells the server whether to apply it. Example: baseline "Ann" and edited " Ann
            // " trims to "Ann", so only isNicknameSet=false is sent.
            if(!TextUtils.equals(originalName,nameEdit.getText().toString().trim())){
                parentObj.put("nickname",nameEdit.getText().toString().trim());
                parentObj.put("isNicknameSet",true);
            } else {
                parentObj.put("isNicknameSet",false);
            }

            if(!TextUtils.equals(originalIntro,introEdit.getText().toString().trim())){
                parentObj.put("introduction",introEdit.getText().toString().trim());
                parentObj.put("isIntroductionSet",true);
            } else {
                parentObj.put("isIntroductionSet",false);
            }
            // A null or empty imgUrl leaves the avatar unchanged. The background image is flagged
            // as unset on every call.
            if(!TextUtils.isEmpty(imgUrl)){
                parentObj.put("avatarUrl",imgUrl);
                parentObj.put("isAvatarUrlSet",true);
            } else {
                parentObj.put("isAvatarUrlSet",false);
            }
            parentObj.put("isBackgroundImageUrlSet",false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestBuilder builder = HttpClient.getInstance().newBuilder();
        builder.jsonBody(parentObj);
        builder.addHeader("auth", authToken);
        builder.setUrl(this.getAccount().getInfo().getServiceUrl()+"/third/profile/public/restful/public-user-profile");
        builder.send(new JsonCallback() {
            @Override
            public void onSuccess(int code, String response) {
                progressDialog.dismiss();
                androidx.appcompat.app.a_2.s("public-user-profile : onSuccess ",response,logger,null);
                // Only the avatar URL and user id are written back to the cached profile here; the
                // text changes are not cached by this callback.
                if(!TextUtils.isEmpty(imgUrl)){
                    CommonUserInfo userInfo = UserProfileManager.getInstance().getUserInfo();
                    userInfo.avatarUrl = imgUrl;
                    userInfo.userId = getAccount().getUserId();
                    UserProfileManager.getInstance().saveProfile(userInfo);
                }
                finish();
            }

            @Override
            public void onFailure(int code, String response) {
                progressDialog.dismiss();
                // A 400 response shows the nickname/introduction message, and any other failure
                // shows the generic profile error. In both cases the screen stays open so the user
                // can retry.
                if(code == 400){
                    ToastUtils.showMessageWithGravity(com.obnevio.evertask.R.string.modify_nickname_or_intro,Toast.LENGTH_LONG, 0);
                } else{
                    ToastUtils.showMessageWithGravity(com.obnevio.evertask.R.string.profile_error,Toast.LENGTH_LONG, 0);
                }

                androidx.appcompat.app.a_2.s("public-user-profile : onFailure ",response,logger,null);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 上传用户头像
     */
    protected void uploadAvatar() {
        // The bitmap is written to a PNG file, uploaded, and the upload then chains into
        // submitProfile. Without a bitmap the method goes straight to submitProfile(null).
        if(selectedBitmap !=null){
            File file = FileUtils2.saveBitmap(false,this, "file.png", selectedBitmap);
            String authToken="";
            try{
                authToken=AppComponents.accountManager().getActiveAccount()
                        .getInfo().getAuthToken();
            }catch (Exception exc) {
                logger.error("Got Exception in doPost while building request", exc);
            }
            // This JSON describes the file as a PNG and is sent as the serviceData form field,
            // beside the file part and serviceType "3".
            JSONObject parentObj = new JSONObject();
            try {
                parentObj.put("type",1);
                parentObj.put("mime","image/png");
                parentObj.put("extension","png");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
            MultipartBody.Builder mBuilder = new MultipartBody.Builder();
            mBuilder.setType(MultipartBody.FORM);
            mBuilder.addFormDataPart("file", file.getName(), fileBody);
            mBuilder.addFormDataPart("serviceType", "3");
            mBuilder.addFormDataPart("serviceData",parentObj.toString());
            MultipartBody body = mBuilder.build();
            Request request = new Request.Builder()
                    .url(getAccount().getInfo().getServiceUrl()+"/files/common-services/uploaded/single")
                    .addHeader("auth", authToken)
                    .method("POST",body)
                    .build();
            // A new OkHttpClient is built for this single request, separately from the HttpClient
            // builder used by submitProfile. enqueue delivers its callbacks on an OkHttp
            // background thread.
            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed upload does not stop the save: the text fields are still submitted,
                    // with no avatar change.
                    logger.error(ApiHelpers.newBuilderWith("Upload Img failed. ")
                            .append(e.getMessage()).toString(),null);
                    submitProfile(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // With no body, the method returns here, so neither submitProfile nor the temp
                    // file deletion runs.
                    if (response.body() == null){
                        return;
                    }
                    String resStr = response.body().string();
                    androidx.appcompat.app.a_2.u("Upload Img success. ",resStr,logger,null);
                    String imgUrl=null;
                    try {
                        JSONObject jobj = new JSONObject(resStr);
                        // optString returns "" when publicAccessUrl is absent, and submitProfile
                        // treats "" as no avatar change. A parse error leaves imgUrl null, with
                        // the same effect.
                        imgUrl = jobj.optString("publicAccessUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    androidx.appcompat.app.a_2.u("Upload Img url : ",imgUrl,logger,null);
                    submitProfile(imgUrl);

                    // The temporary PNG is deleted only after submitProfile has been started, and
                    // the delete result is logged.
                    logger.error("Temp Img file is del : "+file.delete(),null);
                }
            });
        } else {
            submitProfile(null);
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Called when Glide has the saved avatar ready. Reveals the avatar view, hides the empty state
     * and stops the spinner started in onCreate.
     */
    public void showAvatar() {
        // hide camera icon
        findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);

        avatarView.setVisibility(View.VISIBLE);
        avatarEmptyState.setVisibility(View.GONE);

        progressSpinner.stop();
        progressSpinner.setVisibility(View.GONE);
    }

    protected void launchCamera() {
        PermissionManager permManager = PermissionManager.getInstance();
        // Without camera permission this only requests it and returns. onRequestPermissionsResult
        // calls launchCamera again once permission is granted.
        if (!permManager.hasPermission(Permission.CAMERA)) {
            PermissionManager.getInstance().requestPermission(Permission.CAMERA, this);
            return;
        }

        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_TAKE_PICTURE);

        try{
            Intent intent = createCameraIntent();
            if (isIntentResolvable(intent)) {
                // Creating the temp URI can throw, which the catch below turns into an
                // upload-error toast. The URI is kept in imageUri because onActivityResult reads
                // the camera image from this field, not from the returned intent.
                imageUri = DisplayUtils.createTempImageUri(true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 1);
            }else{
                ToastUtils.showMessageWithGravity(com.obnevio.evertask.R.string.no_activity_found, Toast.LENGTH_SHORT, 0);
            }
        }catch(Exception e){
            logger.error("could not create file for picture", e);
            ToastUtils.showMessageWithGravity(com.obnevio.evertask.R.string.pic_upload_error, Toast.LENGTH_SHORT, 0);
        }
    }

    protected void launchGallery() {
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_USE_PICTURE_FROM_GALLERY);
        Intent intent = createAlbumIntent();
        // Request code 2 marks an album result in onActivityResult, just as code 1 marks the
        // camera.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActionBarHomeIconClicked() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK returns here before the request code is checked, so
        // those results never reach super.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 1:
            case 2: {
                profileOverlay.setVisibility(View.GONE);
                photoPickLayout.setVisibility(View.GONE);
                // For the camera the image comes from imageUri. For the album, data.getData() is
                // only a fallback and is replaced by the path of the first checked AlbumFile when
                // one exists.
                Uri sourceUri = requestCode == 1? imageUri : data.getData();
                if (requestCode == 2){
                    ArrayList<AlbumFile> fileList = data.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
                    if (fileList != null && fileList.size()>0){
                        AlbumFile mFile = fileList.get(0);
                        if (mFile != null && mFile.getPath() != null){
                            sourceUri = Uri.parse(mFile.getPath());
                        }
                    }
                }
                // A null source loads nothing. Otherwise imageChanged is set and the action bar
                // refreshed before the loader runs on the thread pool, so save is offered while
                // the image is still loading.
                if(sourceUri != null){
                    progressSpinner.setVisibility(View.VISIBLE);
                    progressSpinner.start();
                    imageChanged = true;
                    refreshActionBar();
                    new GenericAsyncTask<>(new ProfilePhotoLoader(this,sourceUri)).execute(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            }
            default:
            {
                // For request code 8290, the returned explanation type is read, and a camera type
                // (allowed or denied) retries launchCamera.
                if (requestCode == 8290) {
                    PermissionExplanationActivity.ExplanationType exp = (PermissionExplanationActivity.ExplanationType) data.getSerializableExtra("EXTRA_EXPLANATION");
                    if (exp == PermissionExplanationActivity.ExplanationType.CAMERA || exp == PermissionExplanationActivity.ExplanationType.CAMERA_DENIED) {
                        launchCamera();
                    }
                }
                else
                {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the photo picker overlay if it is open, and leaves the screen only
        // when the overlay is gone.
        if(profileOverlay.getVisibility() != View.GONE) {
            photoPickLayout.setVisibility(View.GONE);
            profileOverlay.setVisibility(View.GONE);
            return;
        }

        // Only hasChanges is checked here, so a picked image without any text edit exits without
        // asking.
        if(!hasChanges){
            finish();
            return;
        }

        // The positive button is labelled cancel and only dismisses the dialog. The negative
        // confirm button discards the edits by finishing.
        new ENAlertDialogBuilder(this).setTitle(com.obnevio.evertask.R.string.new_profile_exit_title)
                .setMessage(com.obnevio.evertask.R.string.new_profile_exit_desc)
                .setPositiveButton(com.obnevio.evertask.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(com.obnevio.evertask.R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .show();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obnevio.evertask.R.layout.new_profile_activity);

        // Returning before any view lookup means a logged-out launch sets up no fields or
        // listeners.
        if (!AppComponents.accountManager().isLoggedIn()) {
            logger.error("ProfileActivity: not logged in", null);
            finish();
            return;
        }

        ServiceLocator.INSTANCE.get(this, PluralFormatterProvider.class).getFormatter();

        if (savedInstanceState != null) {
            // Restores the camera output location so a capture that finishes after recreation can
            // still be read.
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        String category = this.getIntent().getStringExtra("EXTRA_GA_TRACKER_CATEGORY");
        fullNameView = findViewById(R.id.full_name_view);
        nameEdit = findViewById(R.id.full_name_edit);
        introEdit = findViewById(R.id.self_intro_edit);
        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cuts the introduction to 50 characters and puts the cursor at the end. setText
                // re-enters this watcher, which then sees exactly 50 characters and stops.
                if(s.toString().length()>50)
                {
                    introEdit.setText(s.toString().substring(0,50));
                    introEdit.setSelection(50);
                }
            }
        });
        emailView = findViewById(R.id.email_view);
        avatarEmptyState = findViewById(R.id.avatar_empty_state);
        progressSpinner = findViewById(R.id.progress_spinner);
        avatarView = findViewById(R.id.avatar_view);
        profileOverlay = findViewById(R.id.profile_overlay);
        photoPickLayout = findViewById(R.id.photo_pick_layout);

        // One dialog is shared by every save. Both network callbacks dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(com.obnevio.evertask.R.string.profile_uploading));

        progressSpinner.setRepeat(true);

        String username = getIntent().getStringExtra("EXTRA_NAME");

        // If the intent extra is empty, the cached nickname is used. This is the baseline.
        if(TextUtils.isEmpty(username)){
            username = UserProfileManager.getInstance().getNickname();
        }
        originalName = username;
        // A name saved in instance state replaces the shown name, but not the baseline.
        if(savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("EXTRA_NAME", ""))){
            username = savedInstanceState.getString("EXTRA_NAME", "");
        }

        fullNameView.setText(username);
        nameEdit.setText(username);
        originalIntro = UserProfileManager.getInstance().getIntroduction();
        if(!TextUtils.isEmpty(originalIntro)){
            introEdit.setText(originalIntro);
        }
        if(getAccount().getInfo().hasEmail()) {
            emailView.setText(getAccount().getInfo().getEmail());
        } else {
            emailView.setText("");
        }

        // The spinner keeps running until showAvatar stops it when Glide reports the image ready.
        progressSpinner.start();
        progressSpinner.setVisibility(View.VISIBLE);
        // hide camera icon
        findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);
        RequestOptions options = new RequestOptions().placeholder(com.obnevio.evertask.R.drawable.ic_list_avatar);
        RequestBuilder<Drawable> builder =
                Glide.with(avatarView)
                        .load(UserProfileManager.getInstance().getAvatarUrl()).apply(options);
        builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                showAvatar();
                return false;
            }
        });
        builder.into(avatarView);

        profileOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch outside the picker closes it. Returning true consumes every touch, so
                // views under the overlay never receive them.
                if (!ViewUtils.isPointInView(photoPickLayout, (int)motionEvent.getX(), (int)motionEvent.getY())) {
                    photoPickLayout.setVisibility(View.GONE);
                    profileOverlay.setVisibility(View.GONE);
                }
                return true;
            }
        });

        // The avatar row opens the picker only when the album or camera intent resolves.
        if (isIntentResolvable(createAlbumIntent()) || isIntentResolvable(createCameraIntent())) {
            findViewById(R.id.avatar_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeyboardUtils.hideKeyboardInActivity(NewProfileActivity.this);
                    profileOverlay.setVisibility(View.VISIBLE);
                    photoPickLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // hide camera icon if there are no good intents
            findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);
        }

        // These watchers are added after the fields were filled above, so the initial setText
        // calls do not mark the screen as changed.
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the edited name into the heading as the user types.
                fullNameView.setText(s.toString());
                if(!hasChanges){
                    hasChanges = true;
                    refreshActionBar();
                }
            }
        });

        // Also fires for the truncation done by the first introduction watcher, since any text
        // change counts as an edit.
        introEdit.addTextChangedListener(new TextWatcherAdapter(){
            @Override
            public void afterTextChanged(Editable s) {
                if(!hasChanges){
                    hasChanges = true;
                    refreshActionBar();
                }
            }
        });

        View cameraButton = findViewById(R.id.take_photo);
        // Each picker button is hidden when its intent has no handler, independently of the other.
        if (isIntentResolvable(createCameraIntent())) {
            cameraButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    launchCamera();
                }
            });
        } else {
            cameraButton.setVisibility(View.GONE);
        }

        View galleryButton = findViewById(R.id.choose_from_photos);
        if (isIntentResolvable(createAlbumIntent())) {
            galleryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    launchGallery();
                }
            });
        } else {
            galleryButton.setVisibility(View.GONE);
        }

        // getToolbar returns null until this point. onPrepareOptionsMenu compares against this
        // toolbar's menu.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ViewCompat.setElevation(toolbar,0.0f);
        toolbar.setNavigationIcon(com.obnevio.evertask.R.drawable.ic_back_green);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.save){
            // With nothing changed, save just closes without any request.
            if(imageChanged || hasChanges) {
                if (!isFinishing() && !detached){
                    progressDialog.show();
                }
                // If an image was picked but its bitmap is not ready yet, uploadPending is set
                // instead of uploading now.
                if(imageChanged && selectedBitmap == null){
                    uploadPending = true;
                }else{
                    uploadAvatar();
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is prepared only when it is the toolbar's own menu. Otherwise false is returned
        // and the menu is not shown.
        boolean menuReady = (((menu != null) && (getToolbar() != null)) && (getToolbar().getMenu() == menu));
        if (menuReady)
        {
            // save menu icon
            MenuItem mi = menu.findItem(R.id.save);
            if (mi != null)
            {
                // Shown only while something changed. The flags are set just before
                // refreshActionBar is called elsewhere in this class.
                mi.setVisible(imageChanged || hasChanges);
            }

            return true; // we've done all we can -- let the user interact
        }
        return false;
    }

    @Override
    public int getOptionMenuResId() {
        return com.obnevio.evertask.R.menu.user_profile;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionManager permManager = PermissionManager.getInstance();

        // GRANTED relaunches the camera. EXPLAIN and DENIED open the explanation screen with the
        // matching type.
        switch (permManager.getPermissionResult(Permission.CAMERA, permissions, grantResults)) {
            case GRANTED:
                launchCamera();
                break;
            case EXPLAIN:
                PermissionExplanationActivity.startForActivity(this,
                        PermissionExplanationActivity.ExplanationType.CAMERA);
                break;
            case DENIED:
                PermissionExplanationActivity.startForActivity(this,
                        PermissionExplanationActivity.ExplanationType.CAMERA_DENIED);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The name is saved only when non-empty, matching onCreate, which ignores an empty saved
        // name. imageUri is saved so a camera result after recreation can still be read.
        if(!TextUtils.isEmpty(nameEdit.getText())){
            outState.putString("EXTRA_NAME",nameEdit.getText().toString());
        }
        if (imageUri != null){
            outState.putParcelable("imageUri",imageUri);
        }
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

}
