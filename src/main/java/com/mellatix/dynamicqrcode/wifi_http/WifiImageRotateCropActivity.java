/*
 * Lets the user pick an image, crop it to a frame whose size comes from stored preferences, and
 * return the image bytes to the calling activity as a result. initComponent wires the views, sizes
 * the crop frame and registers two content pickers. The first loads the image into the crop view.
 * The second reads it uncropped and, after a Yes in a confirmation dialog, stores its bytes and
 * sets isBigSizeImage. On Save, onClick branches on that flag and returns either the stored bytes
 * or the crop view's bitmap. The options menu opens a dialog that rewrites the crop width, height
 * and mode preferences, then recreates the activity so initComponent reads them again.
 */
package com.mellatix.dynamicqrcode.wifi_http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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

import java.io.IOException;

public class WifiImageRotateCropActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    String TAG = "CropActivity";
    /**
     * Static reference to the running instance, set in initComponent and cleared in onDestroy.
     */
    static Activity activity;

    ImageView backarrow;
    CustomCropView1 cropImageView;
    Spinner spinner;
    private Button btnSave, btnUpload,btnUploadAnySize;
    /**
     * One-based slot number taken from the launching intent; 0 means none was passed.
     */
    int position;
    /**
     * Ten spinner choices; the selected value becomes the returned file name, so choosing 3 yields
     * "3.jpeg".
     */
    Integer[] imagePositions = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    private Uri finalUri;
    /**
     * Filled either by the second picker's Yes button (whole image) or by Save from the cropped
     * bitmap, and read by Save when sending.
     */
    byte[] imageBytes;
    private ActivityResultLauncher<String> pickImageLauncher, pickImageLauncher2;
    String filename;
    /**
     * True once the user has accepted an uncropped image; the first picker resets it, so whichever
     * path ran last decides what Save sends.
     */
    boolean isBigSizeImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_image_rotate_crop);
        initComponent();
    }

    private void initComponent() {
        try {
            // getIntExtra falls back to 0 when the extra is absent, which leaves the spinner on
            // its first entry.
            position = getIntent().getIntExtra("position", 0);
            filename = getIntent().getStringExtra("filename");
        } catch (Exception e) {

        }

        activity = this;
        // Replaces the thread policy with one permitting everything, so StrictMode does not flag
        // disk work on the main thread, such as the getBitmap reads in the pickers.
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


        ArrayAdapter adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, imagePositions);
// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        // With no stored crop mode the frame defaults to 320 by 480. Otherwise the stored width
        // and height strings are parsed; the settings dialog saves both before it saves the mode,
        // and parseInt throws NumberFormatException on non-numeric text.
        if (PrefManager.getPref(this, PrefManager.PREF_CROP_MODE) == null || PrefManager.getPref(this, PrefManager.PREF_CROP_MODE).equalsIgnoreCase("")) {
            cropImageView.setCropDimensions(320, 480);
        } else {
            cropImageView.setCropDimensions(Integer.parseInt(PrefManager.getPref(this, PrefManager.PREF_CROP_WIDTH)),
                    Integer.parseInt(PrefManager.getPref(this, PrefManager.PREF_CROP_HEIGHT)));
        }

        // The spinner index is zero-based while position is one-based: position 4 selects index 3,
        // whose value is 4.
        if (position != 0)
            spinner.setSelection(position - 1);

        // GetContent delivers null when the user cancels, so nothing changes then. A failed read
        // is only logged, and r_bitmap is still passed to setImage as null.
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri result) {
                if (result != null) {
                    finalUri = result;
                    cropImageView.setVisibility(View.VISIBLE);
                    Bitmap r_bitmap=null;
                    try {
                        r_bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result);
                    } catch (IOException e) {
                        Log.e("TAG", "IOException   "+e);
                        e.printStackTrace();
                    }
                    cropImageView.setImage(r_bitmap);
                    // Clearing the flag makes Save crop this image even if an uncropped image was
                    // accepted earlier.
                    isBigSizeImage = false;
                }
            }
        });

        // Unlike the first picker, this one leaves the crop view untouched and asks the user to
        // confirm the image's raw width and height.
        pickImageLauncher2 = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri result) {
                if (result != null) {
                    finalUri = result;
                    Bitmap r_bitmap=null;
                    try {
                        r_bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result);
                    } catch (IOException e) {
                        Log.e("TAG", "IOException   "+e);
                        e.printStackTrace();
                    }
                    // the image could not be read, nothing to confirm
                    if (r_bitmap == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(WifiImageRotateCropActivity.this);
                    builder.setTitle("Image size is not correct\nImage Width: "+r_bitmap.getWidth()+"\nImage Height"+r_bitmap.getHeight()+"\n are you sure want to send ?");
                    builder.setMessage("Image Width: "+r_bitmap.getWidth()+"\nImage Height"+r_bitmap.getHeight()+"\n are you sure want to send ?");
                    Bitmap finalR_bitmap = r_bitmap;
                    // Yes converts the entire bitmap without cropping and arms the uncropped path.
                    // No only closes the dialog, leaving imageBytes and the flag as they were,
                    // although finalUri has already been replaced.
                    builder.setPositiveButton("Yes", (dialog, which) -> {
                        imageBytes = Apputils.bitmapToByteArray(finalR_bitmap);
                        isBigSizeImage=true;

                    }).setNegativeButton("No", (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The checks are independent ifs, but a click comes from one view, so at most one branch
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
                // The flag chooses between sending the previously accepted whole image and
                // cropping what is under the frame now.
                if (isBigSizeImage) {
                    // if image size is not in cropping dimension (width/height) then do not crop it
                    imageBytes = Apputils.compressImage120KB(imageBytes);

                    Intent returnIntent = new Intent();
                    // The name comes from the spinner value, not from the picked file: selecting 7
                    // returns "7.jpeg".
                    returnIntent.putExtra("imagename", spinner.getSelectedItem() + ".jpeg");
                    returnIntent.putExtra("imagedata", imageBytes);
                    // The result is set before finish so the caller receives RESULT_OK together
                    // with both extras.
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    Bitmap cropped = cropImageView.getCroppedBitmap();
                    // No image lies under the frame yet, so the activity stays open.
                    if (cropped == null) {
                        Toast.makeText(this, "Choose image", Toast.LENGTH_SHORT).show();
                    } else {
                        imageBytes = Apputils.bitmapToByteArray(cropped);

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("imagename", spinner.getSelectedItem() + ".jpeg");
                        returnIntent.putExtra("imagedata", imageBytes);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_common, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The upi_setting item opens the crop settings dialog; every other item goes to the
            // default handling.
            case R.id.upi_setting:
                dialogImageSetting();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the crop settings dialog. It seeds missing preferences from the display settings,
     * shows the stored values, and on a valid save stores them and recreates the activity.
     */
    private void dialogImageSetting() {
        final Dialog viewDialog = new Dialog(this);
        viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // requestWindowFeature must come before setContentView, which is why it precedes the
        // inflate below.
        viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_image_crop_setting, null);
        viewDialog.setContentView(dialogView);
        // Not cancelable, so the back key or a tap outside does not close it; only the close icon
        // or a successful save dismisses it.
        viewDialog.setCancelable(false);
        viewDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        viewDialog.show();

        EditText et_width = dialogView.findViewById(R.id.et_width);
        EditText et_height = dialogView.findViewById(R.id.et_height);
        Button btn_save = dialogView.findViewById(R.id.btn_save);
        ImageView iv_close = dialogView.findViewById(R.id.iv_close);
        final RadioGroup radiodislayMode = dialogView.findViewById(R.id.radiodislayMode);
        RadioButton rb_landscape = dialogView.findViewById(R.id.rb_landscape);
        RadioButton rb_portrait = dialogView.findViewById(R.id.rb_portrait);


        // Picking a mode overwrites both fields with its preset, matched by button text: landscape
        // gives 800 by 480, any other choice 480 by 800.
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

        // When no crop mode is stored yet, defaults are derived. A 3.5 inch display gets 320 by
        // 480 portrait. Otherwise a portrait display mode gets 480 by 800 and any other mode 800
        // by 480, and the crop mode copies the display mode.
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

        // Checking a radio button below fires the listener above, which fills that mode's preset.
        // The stored numbers are set after it, so the fields show them.
        try {
            if (PrefManager.getPref(this, PrefManager.PREF_CROP_MODE) != null || !PrefManager.getPref(this, PrefManager.PREF_CROP_MODE).equalsIgnoreCase("")) {
                // A stored mode equal to the portrait string checks portrait; any other value
                // checks landscape.
                if (PrefManager.getPref(this, PrefManager.PREF_CROP_MODE).equalsIgnoreCase(getString(R.string.portrait))) {
                    rb_portrait.setChecked(true);
                } else {
                    rb_landscape.setChecked(true);
                }
            }
            et_height.setText(PrefManager.getPref(this, PrefManager.PREF_CROP_HEIGHT));
            et_width.setText(PrefManager.getPref(this, PrefManager.PREF_CROP_WIDTH));
        } catch (Exception e) {

        }

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Width is checked before height, so only the first empty field is reported, and
                // nothing is saved until both contain text.
                if (TextUtils.isEmpty(et_width.getText().toString())) {
                    Toast.makeText(WifiImageRotateCropActivity.this, "Enter Width", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_height.getText().toString())) {
                    Toast.makeText(WifiImageRotateCropActivity.this, "Enter Height", Toast.LENGTH_SHORT).show();
                } else {
                    PrefManager.savePref(WifiImageRotateCropActivity.this, PrefManager.PREF_CROP_WIDTH, et_width.getText().toString());
                    PrefManager.savePref(WifiImageRotateCropActivity.this, PrefManager.PREF_CROP_HEIGHT, et_height.getText().toString());


                    // The checked button's label is stored, so the saved mode text matches the
                    // string compared when the dialog next opens.
                    RadioButton selectedRadioButtonDisplayMode = dialogView.findViewById(radiodislayMode.getCheckedRadioButtonId());

                    // The radio choice is saved as the display mode and as the crop mode.
                    PrefManager.savePref(WifiImageRotateCropActivity.this, PrefManager.PREF_DISPLAY_MODE, selectedRadioButtonDisplayMode.getText().toString());
                    PrefManager.savePref(WifiImageRotateCropActivity.this, PrefManager.PREF_CROP_MODE, selectedRadioButtonDisplayMode.getText().toString());


                    viewDialog.dismiss();

                    // Recreating the activity reruns initComponent, which resizes the crop frame
                    // from the new preferences; a picked image is not reloaded.
                    recreate();
                }
            }
        });

        // Closing discards any edits in the fields, since preferences are only written by the save
        // button.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewDialog.dismiss();
            }
        });

    }

    /**
     * The default back handling already finishes the activity; the extra finish call just requests
     * the same again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Clearing the static reference stops it pointing at a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    /**
     * Only delegates to the superclass, like onStop below.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
