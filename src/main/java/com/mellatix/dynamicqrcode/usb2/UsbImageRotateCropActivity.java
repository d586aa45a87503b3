/*
 * Lets the user choose an image, crop it to a configured frame size or accept it at any size after
 * a confirmation, and return it to the calling activity as bytes named after a slot number from 1
 * to 10. The crop frame size comes from PrefManager and can be changed through an options-menu
 * dialog, which saves new values and recreates the activity so that initComponent reads them
 * again. The isBigSizeImage flag, set by whichever picker ran last, decides which path the Save
 * button takes. The result goes back through setResult with the "imagename" and "imagedata"
 * extras.
 */
package com.mellatix.dynamicqrcode.usb2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellatix.dynamicqrcode.Apputils;
import com.mellatix.dynamicqrcode.R;
import com.mellatix.dynamicqrcode.prefrence.PrefManager;
import com.mellatix.dynamicqrcode.wifi_http.CustomCropView1;

import java.io.IOException;

public class UsbImageRotateCropActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = "CropActivity";
    Toolbar toolbar;
    /**
     * Static reference to the running instance: set in initComponent and set back to null in
     * onDestroy.
     */
    static Activity activity;
    ImageView backarrow;
    CustomCropView1 cropImageView;
    String filename;
    int position;
    byte[] imageBytes;
    Spinner spinner;
    /**
     * Spinner values; the selected number becomes the returned file name, so at most ten slots can
     * be chosen.
     */
    Integer[] imagePositions = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    private Button btnSave, btnUpload, btnUploadAnySize;

    /**
     * The first launcher feeds the crop view; the second skips cropping and asks for confirmation
     * of the picked image's size.
     */
    private ActivityResultLauncher<String> pickImageLauncher, pickImageLauncher2;
    private Uri finalUri;
    /**
     * True only after the user confirms an any-size image, and then imageBytes already holds that
     * image; picking through the crop launcher sets it back to false.
     */
    boolean isBigSizeImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_image_rotate_crop);
        initComponent();
    }


    private void initComponent() {
        try {
            // Without extras, position falls back to 0 and filename to null.
            position = this.getIntent().getIntExtra("position", 0);
            filename = this.getIntent().getStringExtra("filename");
        } catch (Exception e) {
        }
        activity = this;

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backarrow = findViewById(R.id.backarrow);
        cropImageView = findViewById(R.id.cropImageView);
        spinner = findViewById(R.id.spinner_image_position);
        btnSave = findViewById(R.id.btnSave);
        btnUpload = findViewById(R.id.btnUpload);
        btnUploadAnySize = findViewById(R.id.btnUploadAnySize);

        backarrow.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        btnUploadAnySize.setOnClickListener(this);
        btnSave.setOnClickListener(this);


        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, imagePositions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);


        // A saved crop mode means width and height were saved with it, so they are parsed into the
        // frame size; otherwise the frame defaults to 320 by 480.
        if (PrefManager.getPref(this, PrefManager.PREF_CROP_MODE) != null && !PrefManager.getPref(this, PrefManager.PREF_CROP_MODE).equalsIgnoreCase(""))
            cropImageView.setCropDimensions(Integer.parseInt(PrefManager.getPref(this, PrefManager.PREF_CROP_WIDTH)), Integer.parseInt(PrefManager.getPref(this, PrefManager.PREF_CROP_HEIGHT)));
        else
            cropImageView.setCropDimensions(320, 480);

        // Spinner items start at 1 but indexes start at 0, so position 3 selects index 2, which
        // shows "3"; position 0 means no slot was passed and the first item stays selected.
        if (position != 0)
            spinner.setSelection(position - 1);


        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(),
                new ActivityResultCallback<Uri>() {
                    @Override
                    public void onActivityResult(Uri result) {
                        // A null Uri means the picker was dismissed, and the current image and
                        // flag are left unchanged.
                        if (result != null) {
                            finalUri = result;
                            cropImageView.setVisibility(View.VISIBLE);

                            Bitmap r_bitmap = null;
                            try {
                                r_bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result);

                            } catch (IOException e) {
                                Log.e("TAG", "IOException   " + e);
                                e.printStackTrace();
                            }
                            cropImageView.setImage(r_bitmap);
                            // Clearing the flag sends the next Save through the crop path.
                            isBigSizeImage = false;

                        }
                    }
                });
        pickImageLauncher2 = registerForActivityResult(new ActivityResultContracts.GetContent(),
                new ActivityResultCallback<Uri>() {
                    @Override
                    public void onActivityResult(Uri result) {
                        if (result != null) {
                            finalUri = result;
                            Bitmap r_bitmap = null;
                            try {
                                r_bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result);

                            } catch (IOException e) {
                                Log.e("TAG", "IOException   " + e);
                                e.printStackTrace();
                            }
                            // the image could not be read, nothing to confirm
                            if (r_bitmap == null) {
                                return;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(UsbImageRotateCropActivity.this);
                            // The title and the message both show the picked image's pixel width
                            // and height, so the user can compare them with the expected size
                            // before sending.
                            builder.setTitle("Image size is not correct\nImage Width: " + r_bitmap.getWidth() + "\nImage Height" + r_bitmap.getHeight() + "\n are you sure want to send ?");
                            builder.setMessage("Image Width: " + r_bitmap.getWidth() + "\nImage Height" + r_bitmap.getHeight() + "\n are you sure want to send ?");
                            // The lambda below needs an effectively final variable, and r_bitmap
                            // is assigned twice.
                            Bitmap finalR_bitmap = r_bitmap;
                            builder.setPositiveButton("Yes", (dialog, which) -> {
                                // Bytes are produced only on Yes; choosing No leaves both
                                // imageBytes and the flag as they were.
                                imageBytes = Apputils.bitmapToByteArray(finalR_bitmap);
                                isBigSizeImage = true;
                            }).setNegativeButton("No", (dialog, which) -> dialog.dismiss()).show();
                        }
                    }
                });


    }

    @Override
    public void onClick(View view) {
        // These checks are independent ifs, but a click comes from one view, so only one branch
        // runs.
        if (view == backarrow) {

            finish();
        }
        if (view == btnUpload) {
            pickImageLauncher.launch("image/*");
        }
        if (view == btnUploadAnySize) {
            pickImageLauncher2.launch("image/*");
        }
        if (view == btnSave) {
            try {
                // This path sends the stored any-size image after passing it through
                // Apputils.compressImage120KB; the crop view is not consulted.
                if (isBigSizeImage) {
                    imageBytes = Apputils.compressImage120KB(imageBytes);
                    Intent returnIntent = new Intent();
                    // With "4" selected in the spinner, the returned name is "4.jpeg".
                    returnIntent.putExtra("imagename", spinner.getSelectedItem() + ".jpeg");
                    returnIntent.putExtra("imagedata", imageBytes);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {

                    // The crop path takes whatever area of the image lies under the frame in the
                    // crop view.
                    Bitmap croppedBitmap = cropImageView.getCroppedBitmap();
                    // A null crop result means no image lies under the frame. The activity stays
                    // open and asks for one.
                    if (croppedBitmap != null) {

                        imageBytes = Apputils.bitmapToByteArray(croppedBitmap);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("imagename", spinner.getSelectedItem() + ".jpeg");
                        returnIntent.putExtra("imagedata", imageBytes);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        Toast.makeText(this, "Choose image", Toast.LENGTH_SHORT).show();
                    }
                }


            } catch (Exception e) {
            }

        }
    }


    /**
     * Inflates menu_common, whose upi_setting item opens the crop-size dialog.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common, menu);

        return true;
    }

    /**
     * Only upi_setting is handled here; every other item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.upi_setting:
                dialogImageSetting();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void dialogImageSetting() {

        // The dialog cannot be cancelled by tapping outside or by Back, so it closes only through
        // the close icon or a valid save.
        final Dialog viewDialog = new Dialog(this);
        viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Android requires the no-title feature to be requested before content is set on the
        // dialog.
        viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_image_crop_setting, null);
        viewDialog.setContentView(dialogView);
        viewDialog.setCancelable(false);
        // Stretches the dialog to full width, with its height fitting the content.
        viewDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        viewDialog.show();
        final EditText et_width = dialogView.findViewById(R.id.et_width);
        final EditText et_height = dialogView.findViewById(R.id.et_height);
        Button btn_save = dialogView.findViewById(R.id.btn_save);
        ImageView iv_close = dialogView.findViewById(R.id.iv_close);
        final RadioGroup radiodislayMode = dialogView.findViewById(R.id.radiodislayMode);
        final RadioButton rb_landscape = dialogView.findViewById(R.id.rb_landscape);
        final RadioButton rb_portrait = dialogView.findViewById(R.id.rb_portrait);

        // Choosing an orientation fills its preset: landscape gives 800 by 480, any other choice
        // gives 480 by 800.
        radiodislayMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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

        // Runs only when no crop mode has been saved yet, and seeds the preferences from the
        // display settings.
        if (PrefManager.getPref(this, PrefManager.PREF_CROP_MODE) == null || PrefManager.getPref(this, PrefManager.PREF_CROP_MODE).equalsIgnoreCase("")) {
            // A 3.5 inch display gets a portrait 320 by 480 frame, the same as the default in
            // initComponent.
            if (PrefManager.getPref(this, PrefManager.PREF_DISPLAY_SIZE).equalsIgnoreCase(getString(R.string._3_5_inch))) {
                PrefManager.savePref(this, PrefManager.PREF_CROP_WIDTH, "320");
                PrefManager.savePref(this, PrefManager.PREF_CROP_HEIGHT, "480");
                PrefManager.savePref(this, PrefManager.PREF_CROP_MODE, getString(R.string.portrait));
            } else {
                // Other displays get 480 by 800 in portrait and 800 by 480 otherwise, and the crop
                // mode copies the display mode.
                if (PrefManager.getPref(this, PrefManager.PREF_DISPLAY_MODE).equalsIgnoreCase(getString(R.string.portrait))) {
                    PrefManager.savePref(this, PrefManager.PREF_CROP_WIDTH, "480");
                    PrefManager.savePref(this, PrefManager.PREF_CROP_HEIGHT, "800");
                } else {
                    PrefManager.savePref(this, PrefManager.PREF_CROP_WIDTH, "800");
                    PrefManager.savePref(this, PrefManager.PREF_CROP_HEIGHT, "480");
                }
                PrefManager.savePref(this, PrefManager.PREF_CROP_MODE, PrefManager.getPref(UsbImageRotateCropActivity.this, PrefManager.PREF_DISPLAY_MODE));
            }

        }
        try {

            // Checking the saved mode fires the listener above, which fills that orientation's
            // preset; the saved sizes are filled in after it, so they are what the fields show.
            if (PrefManager.getPref(this, PrefManager.PREF_CROP_MODE) != null || !PrefManager.getPref(this, PrefManager.PREF_CROP_MODE).equalsIgnoreCase("")) {
                if (PrefManager.getPref(this, PrefManager.PREF_CROP_MODE).equalsIgnoreCase(getString(R.string.portrait)))
                    rb_portrait.setChecked(true);
                else
                    rb_landscape.setChecked(true);
            }
            et_height.setText(PrefManager.getPref(this, PrefManager.PREF_CROP_HEIGHT));
            et_width.setText(PrefManager.getPref(this, PrefManager.PREF_CROP_WIDTH));
        } catch (Exception e) {
        }

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Width is checked before height, so when both are empty only "Enter Width" is
                // shown.
                if (TextUtils.isEmpty(et_width.getText().toString())) {
                    Toast.makeText(UsbImageRotateCropActivity.this, "Enter Width", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_height.getText().toString())) {
                    Toast.makeText(UsbImageRotateCropActivity.this, "Enter Height", Toast.LENGTH_SHORT).show();
                } else {
                    PrefManager.savePref(UsbImageRotateCropActivity.this, PrefManager.PREF_CROP_WIDTH, et_width.getText().toString());
                    PrefManager.savePref(UsbImageRotateCropActivity.this, PrefManager.PREF_CROP_HEIGHT, et_height.getText().toString());
                    // The chosen orientation is written to PREF_DISPLAY_MODE and PREF_CROP_MODE.
                    RadioButton selectedRadioButtonDisplayMode = dialogView.findViewById(radiodislayMode.getCheckedRadioButtonId());
                    PrefManager.savePref(UsbImageRotateCropActivity.this, PrefManager.PREF_DISPLAY_MODE, selectedRadioButtonDisplayMode.getText().toString());
                    PrefManager.savePref(UsbImageRotateCropActivity.this, PrefManager.PREF_CROP_MODE, selectedRadioButtonDisplayMode.getText().toString());
                    viewDialog.dismiss();
                    // Recreating reruns onCreate, so the new width and height are applied to the
                    // crop view; the spinner selection goes back to the one set from the intent.
                    recreate();

                }
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing discards edits in the fields; any defaults seeded above when no crop
                // mode existed stay saved.
                viewDialog.dismiss();
            }
        });

    }

    /**
     * Leaving by Back sets no result, so the caller receives the default cancel result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the destroyed instance is not held after this point.
        activity = null;

    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
