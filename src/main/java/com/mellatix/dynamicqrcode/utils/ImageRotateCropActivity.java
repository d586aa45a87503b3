/*
 * Lets the user pick an image and either crop it through a frame or send the whole image. The
 * result goes back to the caller with a file name built from a slot number, chosen in a spinner of
 * 1 to 10, plus ".jpeg". initComponent reads the caller's extras, wires the buttons and registers
 * two content pickers. The Upload picker loads the image into the crop view and clears
 * isBigSizeImage; the any-size picker shows the image's size and, on Yes, stores the whole image's
 * bytes and sets that flag. Save reads the flag to choose between the stored bytes, which go
 * through Apputils.compressImage120KB, and a crop taken from the view. It returns the result
 * through setResult with the extras imagename and imagedata.
 */
package com.mellatix.dynamicqrcode.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellatix.dynamicqrcode.Apputils;
import com.mellatix.dynamicqrcode.R;
import com.mellatix.dynamicqrcode.usb2.CustomCropView;

import java.io.IOException;

public class ImageRotateCropActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this instance in initComponent and cleared in onDestroy, so it is non-null only while
     * an instance exists.
     */
    static Activity activity;
    Toolbar toolbar;

    ImageView backarrow;

    byte[] imageBytes;
    CustomCropView cropImageView;

    Spinner spinner;

    private Button btnSave, btnUpload, btnUploadAnySize;

    int position;
    String filename;
    String TAG = "CropActivity";

    /**
     * Slot numbers shown in the spinner. An incoming position of N selects index N-1, so position
     * 3 shows 3.
     */
    Integer[] imagePositions = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    private ActivityResultLauncher<String> pickImageLauncher, pickImageLauncher2;
    private Uri finalUri;
    /**
     * True only after the user confirms an image from the any-size picker. It decides which branch
     * Save takes.
     */
    boolean isBigSizeImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_rotate_crop);
        initComponent();

    }

    private void initComponent() {
        try {
            // Position defaults to 0 when the extra is absent, and 0 leaves the spinner on its
            // first entry.
            position = getIntent().getIntExtra("position", 0);
            filename = getIntent().getStringExtra("filename");
        } catch (Exception e) {
        }

        activity = ImageRotateCropActivity.this;
        // Lifts StrictMode's thread checks for this thread, so main-thread work such as the bitmap
        // loads in the picker callbacks is not flagged.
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

        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, imagePositions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        if (position != 0) {
            spinner.setSelection(position-1);
        }

        // Both launchers are registered during onCreate, before the activity starts, as the
        // Activity Result API needs. They differ only in what their callbacks do with the chosen
        // image.
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri result) {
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
                    // Choosing through this picker sets aside any earlier any-size confirmation,
                    // so Save will crop from the view.
                    isBigSizeImage = false;
                }
            }
        });

        pickImageLauncher2 = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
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

                    AlertDialog.Builder builder = new AlertDialog.Builder(ImageRotateCropActivity.this);
                    builder.setTitle("Image size is not correct\n" + "Image Width: " + r_bitmap.getWidth() + "\nImage Height" + r_bitmap.getHeight() + "\n are you sure want to send ?");
                    builder.setMessage("Image Width: " + r_bitmap.getWidth() + "\nImage Height" + r_bitmap.getHeight() + "\n are you sure want to send ?");
                    Bitmap finalR_bitmap = r_bitmap;
                    // Only Yes stores the bytes and sets the flag. No changes nothing, so whatever
                    // was chosen before is still what Save sends.
                    builder.setPositiveButton("Yes",
                                    (dialog, which) -> {
                                        imageBytes = Apputils.bitmapToByteArray(finalR_bitmap);
                                        isBigSizeImage = true;
                                    })

                            .setNegativeButton("No",
                                    (dialog, which) -> dialog.dismiss())
                            .show();

                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        // The checks are separate ifs, but a view matches at most one button, so at most one
        // branch runs.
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

                // On this path imageBytes was filled when the user confirmed the dialog, and it is
                // compressed here before being returned.
                if (isBigSizeImage) {
                    imageBytes = Apputils.compressImage120KB(imageBytes);
                    Intent returnIntent = new Intent();
                    // The name is the selected slot number plus .jpeg; for example, slot 3 gives
                    // "3.jpeg".
                    returnIntent.putExtra("imagename", spinner.getSelectedItem() + ".jpeg");
                    returnIntent.putExtra("imagedata", imageBytes);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    // The crop comes from the frame's current position over the image as the user
                    // has zoomed and panned it.
                    Bitmap cropped = cropImageView.getCroppedBitmap();
                    // No image under the crop frame yields null, so the user is prompted and the
                    // activity stays open.
                    if (cropped == null) {
                        Toast.makeText(this, "Choose image", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    imageBytes = Apputils.bitmapToByteArray(cropped);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("imagename", spinner.getSelectedItem() + ".jpeg");
                    returnIntent.putExtra("imagedata", imageBytes);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }

            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
