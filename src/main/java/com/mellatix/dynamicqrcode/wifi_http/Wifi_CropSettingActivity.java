/*
 * Lets the user pick a gallery image, optionally crop it to a configured frame, and upload it to a
 * server as a multipart "image" part through Retrofit. onCreate first stores the 320x480 defaults,
 * then initComponent wires the buttons to two GetContent launchers: the first loads the picked
 * bitmap into the crop view, and the second uploads it directly after a size check. Save takes the
 * crop view's bitmap, turns it into a file through Apputils and uploads it; a reply containing
 * "File uploaded " closes the screen. The crop width, height and mode live in PrefManager as
 * strings, are edited in a settings dialog opened from the toolbar menu, and are reloaded by
 * recreate(). The upload methods share the dialog field for their progress dialog.
 */
package com.mellatix.dynamicqrcode.wifi_http;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellatix.dynamicqrcode.Apputils;
import com.mellatix.dynamicqrcode.R;
import com.mellatix.dynamicqrcode.interfaces.RequestInterface;
import com.mellatix.dynamicqrcode.interfaces.RetrofitClient;
import com.mellatix.dynamicqrcode.prefrence.PrefManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Wifi_CropSettingActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    RelativeLayout rlUpload;
    ImageView backarrow;
    /**
     * Its frame size comes from the saved crop preferences in initComponent, and its
     * getCroppedBitmap result is what Save uploads.
     */
    CustomCropView1 cropImageView;
    private Button btnSave, btnUpload, btnUpload2;
    private Uri finalUri;
    private ActivityResultLauncher<String> pickImageLauncher, pickImageLauncher2;
    /**
     * Progress dialog shared by every upload method. Each call replaces it, and both network
     * callbacks dismiss whatever the field holds at that moment.
     */
    private Dialog dialog;
    private TextView tvMenuTitle;
    String TAG = "TAG";
    String imagefile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_setting);
        setDefaultPrefrence();
        initComponent();

    }

    /**
     * Writes the defaults only when a value is missing or empty, so sizes saved from the settings
     * dialog survive later launches. The values are kept as strings and parsed with
     * Integer.parseInt in initComponent.
     */
    private void setDefaultPrefrence() {
        if (TextUtils.isEmpty(PrefManager.getPref(this, PrefManager.PREF_CROP_WIDTH))) {
            PrefManager.savePref(this, PrefManager.PREF_CROP_WIDTH, "320");
        }
        if (TextUtils.isEmpty(PrefManager.getPref(this, PrefManager.PREF_CROP_HEIGHT))) {
            PrefManager.savePref(this, PrefManager.PREF_CROP_HEIGHT, "480");
        }
    }

    private void initComponent() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tvMenuTitle = findViewById(R.id.tvMenuTitle);
        // The title shows the saved size. With the defaults it reads the crop_setting string
        // followed by "(320x480)".
        tvMenuTitle.setText(getString(R.string.crop_setting) + "(" + PrefManager.getPref(this, PrefManager.PREF_CROP_WIDTH) + "x" + PrefManager.getPref(this, PrefManager.PREF_CROP_HEIGHT) + ")");

        backarrow = findViewById(R.id.backarrow);
        rlUpload = findViewById(R.id.rlUpload);
        cropImageView = findViewById(R.id.cropImageView);
        // While no crop mode has been saved, the frame is fixed at 320x480 whatever the width and
        // height preferences hold. Once a mode exists, both saved strings are parsed, so a saved
        // "800" and "480" give an 800x480 frame.
        if (PrefManager.getPref(this, PrefManager.PREF_CROP_MODE) == null || PrefManager.getPref(this, PrefManager.PREF_CROP_MODE).equalsIgnoreCase("")) {
            cropImageView.setCropDimensions(320, 480);
        } else {
            cropImageView.setCropDimensions(Integer.parseInt(PrefManager.getPref(this, PrefManager.PREF_CROP_WIDTH)), Integer.parseInt(PrefManager.getPref(this, PrefManager.PREF_CROP_HEIGHT)));
        }

        btnSave = findViewById(R.id.btnSave);
        btnUpload = findViewById(R.id.btnUpload);
        btnUpload2 = findViewById(R.id.btnUpload2);
        backarrow.setOnClickListener(this);
        rlUpload.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        btnUpload2.setOnClickListener(this);

        // First picker: the chosen image is decoded at full size through MediaStore and handed to
        // the crop view for manual cropping. If decoding throws IOException, r_bitmap stays null
        // and that null is still passed to setImage.
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri result) {
                if (result != null) {
                    finalUri = result;
                    // The upload prompt is hidden once any image has been chosen.
                    rlUpload.setVisibility(View.GONE);
                    Bitmap r_bitmap = null;
                    try {
                        r_bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    cropImageView.setImage(r_bitmap);
                }
            }
        });

        // Second picker: it skips cropping when the image already matches the frame, and otherwise
        // offers to send it as it is.
        pickImageLauncher2 = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri result) {
                if (result != null) {


                    finalUri = result;
                    rlUpload.setVisibility(View.GONE);
                    Bitmap r_bitmap = null;
                    try {
                        r_bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // the image could not be read, nothing to show or confirm
                    if (r_bitmap == null) {
                        return;
                    }
                    // Only an exact 320x480 image goes to the crop view. A 640x960 image has the
                    // same ratio but still goes to the confirmation dialog, and it is also
                    // compared against 320x480 even when the saved crop size differs.
                    if (r_bitmap.getWidth() == 320 && r_bitmap.getHeight() == 480) {
                        cropImageView.setVisibility(View.VISIBLE);
                        cropImageView.setImage(r_bitmap);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Wifi_CropSettingActivity.this);

                        builder.setTitle("Image size is not correct" + "\nImage Width: " + r_bitmap.getWidth() + "\nImage Height" + r_bitmap.getHeight() + "\n are you sure want to send ?");
                        builder.setMessage("Image Width: " + r_bitmap.getWidth() + "\nImage Height" + r_bitmap.getHeight() + "\n are you sure want to send ?");

                        Bitmap finalBitmap = r_bitmap;
                        // Yes hides the crop view and uploads the whole picked bitmap, uncropped,
                        // as the file Apputils builds from it. An IOException from that step is
                        // rethrown unchecked.
                        builder.setPositiveButton("Yes", (dialogInterface, which) -> {
                            cropImageView.setVisibility(View.GONE);

                            try {
                                File imageFile = Apputils.resizeBitmapToTargetSize(Wifi_CropSettingActivity.this, finalBitmap, 120);
                                uploadImageTask1(imageFile);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        }).setNegativeButton("No", (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                        }).show();

                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the upi_setting item opens the crop settings. Any other item falls through to the
        // default handling.
        switch (item.getItemId()) {
            case R.id.upi_setting:
                dialogImageSetting();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Builds a dimmed, untitled dialog that cannot be cancelled and can only be closed by iv_close
     * or a successful save. It seeds missing crop preferences, pre-selects the orientation and
     * pre-fills the size fields.
     */
    private void dialogImageSetting() {
        Dialog viewDialog = new Dialog(this);
        viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_image_crop_setting, null);
        viewDialog.setContentView(dialogView);
        viewDialog.setCancelable(false);
        viewDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        viewDialog.show();

        EditText et_width = dialogView.findViewById(R.id.et_width);
        EditText et_height = dialogView.findViewById(R.id.et_height);
        Button btn_save = dialogView.findViewById(R.id.btn_save);

        ImageView iv_close = dialogView.findViewById(R.id.iv_close);
        RadioGroup radiodislayMode = dialogView.findViewById(R.id.radiodislayMode);
        RadioButton rb_landscape = dialogView.findViewById(R.id.rb_landscape);
        RadioButton rb_portrait = dialogView.findViewById(R.id.rb_portrait);


        radiodislayMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's label is compared with the landscape string. Any other
                // label counts as portrait, so the fields get 480x800.
                RadioButton selectedRadioButton = viewDialog.findViewById(checkedId);
                if (selectedRadioButton.getText().toString().equalsIgnoreCase(getString(R.string.landscape))) {
                    et_width.setText("800");
                    et_height.setText("480");
                } else {
                    et_width.setText("480");
                    et_height.setText("800");
                }
            }
        });
        // First-time seeding when no crop mode exists. A 3.5 inch display gets 320x480 portrait.
        // Otherwise the saved display mode picks 480x800 for portrait or 800x480 for anything
        // else, and is copied into the crop mode. PREF_DISPLAY_SIZE and PREF_DISPLAY_MODE are read
        // without a null check.
        if (PrefManager.getPref(this, PrefManager.PREF_CROP_MODE) == null || PrefManager.getPref(this, PrefManager.PREF_CROP_MODE).equalsIgnoreCase("")) {
            if (PrefManager.getPref(this, PrefManager.PREF_DISPLAY_SIZE).equalsIgnoreCase(getString(R.string._3_5_inch))) {
                PrefManager.savePref(this, PrefManager.PREF_CROP_WIDTH, "320");
                PrefManager.savePref(this, PrefManager.PREF_CROP_HEIGHT, "480");
                PrefManager.savePref(this, PrefManager.PREF_CROP_MODE, getString(R.string.portrait));
            } else {
                if (PrefManager.getPref(this, PrefManager.PREF_DISPLAY_MODE).equalsIgnoreCase(getString(R.string.portrait))) {
                    PrefManager.savePref(this, PrefManager.PREF_CROP_WIDTH, "480");
                    PrefManager.savePref(this, PrefManager.PREF_CROP_HEIGHT, "800");
                } else {
                    PrefManager.savePref(this, PrefManager.PREF_CROP_WIDTH, "800");
                    PrefManager.savePref(this, PrefManager.PREF_CROP_HEIGHT, "480");
                }

                PrefManager.savePref(this, PrefManager.PREF_CROP_MODE, PrefManager.getPref(this, PrefManager.PREF_DISPLAY_MODE));

            }
        }

        // Checking a radio button below fires the listener registered above, which fills that
        // orientation's preset (800x480 or 480x800); the saved size is filled in after it.
        try {
            if (PrefManager.getPref(this, PrefManager.PREF_CROP_MODE) != null || !PrefManager.getPref(this, PrefManager.PREF_CROP_MODE).equalsIgnoreCase("")) {
                // A saved mode that is not the portrait string checks the landscape button.
                if (PrefManager.getPref(this, PrefManager.PREF_CROP_MODE).equalsIgnoreCase(getString(R.string.portrait))) {
                    rb_portrait.setChecked(true);
                } else {
                    rb_landscape.setChecked(true);

                }
            }
            // These run after the radio check, so the saved size replaces the preset the listener
            // just filled. For example, a portrait mode with a saved 500x900 shows 500 and 900,
            // not 480 and 800.
            et_height.setText(PrefManager.getPref(this, PrefManager.PREF_CROP_HEIGHT));
            et_width.setText(PrefManager.getPref(this, PrefManager.PREF_CROP_WIDTH));
        } catch (Exception e) {
        }


        // Both fields must be non-empty before anything is saved. The checked radio is stored as
        // the display mode and the crop mode. recreate() reruns onCreate, so the title and crop
        // view pick up the new values.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(et_width.getText().toString())) {
                    Toast.makeText(Wifi_CropSettingActivity.this, "Enter Width", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_height.getText().toString())) {
                    Toast.makeText(Wifi_CropSettingActivity.this, "Enter Height", Toast.LENGTH_SHORT).show();
                } else {
                    PrefManager.savePref(Wifi_CropSettingActivity.this, PrefManager.PREF_CROP_WIDTH, et_width.getText().toString());
                    PrefManager.savePref(Wifi_CropSettingActivity.this, PrefManager.PREF_CROP_HEIGHT, et_height.getText().toString());

                    // The text of the checked radio button becomes both PREF_DISPLAY_MODE and
                    // PREF_CROP_MODE. Because the crop mode is then non-empty, initComponent uses
                    // the parsed saved size from then on.
                    RadioButton selectedRadioButtonDisplayMode = dialogView.findViewById(radiodislayMode.getCheckedRadioButtonId());
                    PrefManager.savePref(Wifi_CropSettingActivity.this, PrefManager.PREF_DISPLAY_MODE, selectedRadioButtonDisplayMode.getText().toString());
                    PrefManager.savePref(Wifi_CropSettingActivity.this, PrefManager.PREF_CROP_MODE, selectedRadioButtonDisplayMode.getText().toString());

                    viewDialog.dismiss();
                    recreate();
                }

            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewDialog.dismiss();

            }
        });

    }


    /**
     * Fits an image inside a destination box while keeping its aspect ratio, and centres it on a
     * black canvas of exactly the destination size.
     */
    public static Bitmap scalePreserveRatio(Bitmap imageToScale, int destinationWidth, int destinationHeight) {
        // A non-positive width or height, or a null image, returns the input unchanged.
        if (destinationHeight > 0 && destinationWidth > 0 && imageToScale != null) {
            int sourceWidth = imageToScale.getWidth();
            int sourceHeight = imageToScale.getHeight();

            float xScale = (float) destinationWidth / sourceWidth;
            float yScale = (float) destinationHeight / sourceHeight;

            // A width fit is tried first. If it overflows either edge, the height fit is used
            // instead. For example, 480x800 into 320x480 gives 320x533 with the width fit, which
            // is too tall, so the height fit gives 288x480.
            int finalWidth = (int) Math.floor(sourceWidth * xScale);
            int finalHeight = (int) Math.floor(sourceHeight * xScale);

            if (finalWidth > destinationWidth || finalHeight > destinationHeight) {
                finalWidth = (int) Math.floor(sourceWidth * yScale);
                finalHeight = (int) Math.floor(sourceHeight * yScale);
            }

            Bitmap scaleRatioBitmap = Bitmap.createScaledBitmap(imageToScale, finalWidth, finalHeight, true);

            // The output is always destinationWidth by destinationHeight, and the black fill
            // covers whatever the scaled image leaves uncovered.
            Bitmap scaledImage = Bitmap.createBitmap(destinationWidth, destinationHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(scaledImage);
            final Paint backgroundPaint = new Paint();

            backgroundPaint.setColor(Color.BLACK);
            backgroundPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint);

            float scaleratioResized = (float) finalWidth / finalHeight;
            float targetRatioResized = (float) destinationWidth / destinationHeight;
            float scaleWidthCenter, scaleHeightCenter;

            // A result wider than the target ratio is placed flush left and centred vertically. A
            // narrower one is centred horizontally and placed at the top. For 288x480 in 320x480
            // the ratio is 0.6 against 0.667, so the offsets are 16 and 0. For 640x480 into
            // 320x480 the image becomes 320x240 and is drawn at y 120.
            if (scaleratioResized >= targetRatioResized) {
                scaleWidthCenter = 0;
            } else {
                scaleWidthCenter = (destinationWidth - finalWidth) / 2f;
            }
            if (scaleratioResized < targetRatioResized) {
                scaleHeightCenter = 0;

            } else {
                scaleHeightCenter = (destinationHeight - finalHeight) / 2f;
            }
            canvas.drawBitmap(scaleRatioBitmap, scaleWidthCenter, scaleHeightCenter, null);

            Log.e("TAG_B", "resizedBitmap  H " + scaledImage.getHeight());
            Log.e("TAG_B", "resizedBitmap  W " + scaledImage.getWidth());

            return scaledImage; // Return the new bitmap
        } else {
            return imageToScale;
        }
    }

    @Override
    public void onClick(View view) {
        // The checks are separate ifs comparing view identity, so each view is matched on its own.
        if (view == backarrow) {
            finish();
        }
        if (view == btnUpload) {
            pickImageLauncher.launch("image/*");
        }
        if (view == btnUpload2) {
            pickImageLauncher2.launch("image/*");
        }

        if (view == btnSave) {
            Bitmap cropped = cropImageView.getCroppedBitmap();
            // No image under the frame gives null, so the user is asked for one.
            if (cropped == null) {
                Toast.makeText(this, "Choose image", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.e(TAG, "H  " + cropped.getHeight());
            Log.e(TAG, "W  " + cropped.getWidth());
            try {
                // The cropped bitmap becomes a file through Apputils and is uploaded by
                // sendImageTask2, which closes the screen when the reply confirms the upload. An
                // IOException from building the file is rethrown unchecked.
                sendImageTask2(Apputils.resizeBitmapToTargetSize(this, cropped, 80));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app's internal files directory under
     * fileName, replacing any file with that name. It returns the absolute path, or null after an
     * IOException. The stream is closed in finally whether the write succeeds or fails.
     */
    public static String saveBitmapToInternalStorage(Context context, Bitmap bitmap, String fileName) {
        FileOutputStream fos = null;

        try {
            File directory = context.getFilesDir();

            File file = new File(directory, fileName);

            fos = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            return file.getAbsolutePath(); // Return the file path where bitmap is saved

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null; // Return null if failed to save
    }

    /**
     * Converts the bitmap to a file through Apputils.bitmapToFile and posts it as the "image" form
     * part. The reply is only logged.
     */
    public void sendImageTask(Bitmap cropped) {
        Log.e(TAG, "======loadQrTask====");
        File file = null;
        MultipartBody.Part body = null;
        try {
            file = Apputils.bitmapToFile(this, cropped);
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
            body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // The progress dialog appears before the call is queued. Retrofit on Android delivers both
        // callbacks on the main thread, where each one dismisses it.
        dialog = Apputils.showDialogProgressBarNew(this);
        RequestInterface req = RetrofitClient.getClient(this).create(RequestInterface.class);

        Call<ResponseBody> call = req.upload(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dialog.dismiss();
                Log.e(TAG, "url   " + response.raw().request().url());
                try {
                    // If the body is null, for example on an error status, the exception ends up
                    // in the catch and only its stack trace is printed.
                    String jsonst = response.body().string();
                    Log.e(TAG, "jsonst   " + jsonst);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "onFailure   " + t);
                dialog.dismiss();

            }
        });

    }

    /**
     * Same upload as sendImageTask, but it takes a ready file. The reply text decides whether the
     * activity finishes.
     */
    public void sendImageTask2(File cropped) {
        Log.e(TAG, "======loadQrTask====");
        MultipartBody.Part body;
        try {
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), cropped);
            body = MultipartBody.Part.createFormData("image", cropped.getName(), requestFile);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        dialog = Apputils.showDialogProgressBarNew(this);
        RequestInterface req = RetrofitClient.getClient(this).create(RequestInterface.class);

        Call<ResponseBody> call = req.upload(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dialog.dismiss();
                Log.e(TAG, "url   " + response.raw().request().url());
                try {
                    String jsonst = response.body().string();
                    Log.e(TAG, "jsonst   " + jsonst);
                    // Only a reply containing "File uploaded " (with its trailing space) finishes
                    // the screen. Any other reply leaves the user on it with the crop still in
                    // place.
                    if (jsonst.contains("File uploaded ")) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "onFailure   " + t);
                dialog.dismiss();

            }
        });

    }

    /**
     * Upload used by the confirmation dialog for uncropped images. The progress dialog is shown
     * before the multipart body is built.
     */
    public void uploadImageTask1(File file) {
        dialog = Apputils.showDialogProgressBarNew(this);
        RequestInterface req = RetrofitClient.getClient(this).create(RequestInterface.class);

        MultipartBody.Part body = null;
        try {
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
            body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Call<ResponseBody> call = req.upload(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dialog.dismiss();
                Log.e(TAG, "url   " + response.raw().request().url());
                try {
                    // The error body is logged first. On a non-success reply body() then gives
                    // null, so the exception is logged and no toast appears.
                    if (response.errorBody() != null) {
                        Log.e(TAG, "eeeee   " + response.errorBody().string());
                    }
                    String jsonst = response.body().string();
                    Log.e(TAG, "jsonst   " + jsonst);
                    // The raw reply text is shown to the user as a short toast.
                    Toast.makeText(Wifi_CropSettingActivity.this, jsonst, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e(TAG, "Exception   " + e);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "onFailure   " + t);
                dialog.dismiss();

            }
        });

    }

    /**
     * Shows a bitmap in a dimmed dialog that cannot be cancelled and is closed only by its close
     * icon. The orderid argument and the tvAmount view are not used here.
     */
    private void dialogQrImage(Bitmap rotate_bitmap, String orderid) {
        Dialog viewDialog = new Dialog(this);
        viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_img, null);
        viewDialog.setContentView(dialogView);
        viewDialog.setCancelable(false);
        viewDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        viewDialog.show();

        ImageView iv_close = dialogView.findViewById(R.id.iv_close);
        ImageView imageView = dialogView.findViewById(R.id.imageview);
        TextView tvAmount = dialogView.findViewById(R.id.tv_amount);
        imageView.setImageBitmap(rotate_bitmap);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed normally finishes the activity already, and the extra finish() call
        // also ends it explicitly.
        super.onBackPressed();
        finish();
    }


}
