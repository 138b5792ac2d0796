/*
 * Lets a signed-in user capture or pick a photo, optionally crop it to a square, recompress it as
 * WebP within a chosen maximum size and quality, attach cleaned tags and a category, then upload
 * it to Firebase Storage and record it in the Realtime Database. The camera, gallery and crop
 * flows all end in onActivityResult, which sets selectedImageUri and mCurrentPhotoPath, the shared
 * state that previews, size labels and uploads read. Every compressImage call, whether from the
 * seek bar, the size fields or a newly chosen image, overwrites comperssData and the Width and
 * Height limits, and uploadImage sends those bytes when compression is ticked. After the database
 * callback the form is reset, so the next image starts from an empty state.
 */
package com.privevan.morningkisses.editor.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.gridlayout.widget.GridLayout;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.editor.Model.GalleryModel;
import com.privevan.morningkisses.editor.adapters.ImageFilePath;
import com.privevan.morningkisses.editor.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class AddImageActivity extends AppCompatActivity {
    private ImageView im_select;
    private Spinner sp_categories;
    /**
     * URI of the image to upload, set by createImageFile before the camera opens, by the gallery
     * result or by the crop result; uploadImage refuses to run while it is null, and it is cleared
     * after an upload or when the camera is cancelled.
     */
    private Uri selectedImageUri;
    private String pushKey;
    /**
     * File the camera writes into, created just before each camera launch; it stays null when
     * createImageFile fails, and then the camera is not started.
     */
    private File photoFile = null;
    /**
     * Cleaned tags in the order they were added; the add button skips a tag already present, so
     * entries are distinct, and each becomes a child key under the Tags node on upload.
     */
    private ArrayList<String> tagsArray = new ArrayList<>();
    /**
     * Request code for the storage permission prompt, matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 0;
    /**
     * Local file path that setPic, getFileSize and compressImage read, and that uploadImage sends
     * when compression is off; the width and height watchers do nothing while it is null.
     */
    private String mCurrentPhotoPath;
    private GridLayout tags;
    private Button bt_addtag, bt_Category, bt_uplaod;
    private ArrayAdapter<GalleryModel> categoryAdapter;
    private Uri imageUri = null;
    private AutoCompleteTextView acTextView;
    private DatabaseReference mDatabase;
    private DatabaseReference mTags;
    /**
     * Category chosen in the spinner; the placeholder entry at position 0 has id "0", which
     * uploadImage treats as no category.
     */
    private GalleryModel ItemSelected;
    private DatabaseReference mCategory;
    private ProgressDialog mProgress;
    private StorageReference mStorage;
    /**
     * Extension used inside generated file names and at the end of the storage path; the bytes
     * themselves are encoded as WEBP in compressImage whatever this value is.
     */
    private String type = ".WebP";
    private String userName;
    private CheckBox cb_Compresse, crob_image;
    /**
     * Bytes produced by the latest compressImage call; uploadImage uploads this array instead of
     * the file when the compress box is ticked.
     */
    private byte[] comperssData;
    private EditText txt_width, txt_height;
    /**
     * Request code for the gallery picker; the camera uses 1 and the cropper uses the library's
     * own code, so onActivityResult can tell the three apart.
     */
    private int Gallery_REGUSET = 2;
    private SeekBar seekBar;
    private TextView txt_compression, txt_percentage, txt_fileSize;
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;
    private DatabaseReference mDatabaseUser;
    /**
     * Maximum height and width handed to ImageUtils when compressing, starting at 720 by 1280; the
     * size fields replace them with values of at least 10, and compressImage stores whatever it
     * was last called with.
     */
    private float Height = 720;
    private float Width = 1280;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_image);

        mAuth = FirebaseAuth.getInstance();
        // The screen expects a signed-in user: mCurrentUser is dereferenced on the next line, so a
        // null user ends onCreate with a NullPointerException.
        mCurrentUser = mAuth.getCurrentUser();

        // Points at Users/<uid>, which is read once below for the uploader name stored in each
        // image record.
        mDatabaseUser = FirebaseDatabase.getInstance().getReference().child("Users").child(mCurrentUser.getUid());
        // Images, categories and tags sit side by side under PhotoEditor/Gallery: images holds one
        // record per upload, Categories holds entries with a name in child C, and Tags holds one
        // child per tag name with copies of the tagged image records.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("PhotoEditor").child("Gallery").child("images");
        mCategory = FirebaseDatabase.getInstance().getReference().child("PhotoEditor").child("Gallery").child("Categories");
        mTags = FirebaseDatabase.getInstance().getReference().child("PhotoEditor").child("Gallery").child("Tags");
        mStorage = FirebaseStorage.getInstance().getReference();

        // keepSynced keeps local copies of the category and tag nodes up to date, so the spinner
        // and suggestions can be served from the local cache.
        mCategory.keepSynced(true);
        mTags.keepSynced(true);

        sp_categories = findViewById(R.id.sp_category);
        txt_fileSize = findViewById(R.id.txt_fileSize3);
        txt_compression = findViewById(R.id.txt_compression3);
        seekBar = findViewById(R.id.seekBar3);
        txt_percentage = findViewById(R.id.txt_percentage3);
        im_select = findViewById(R.id.im_select);
        bt_addtag = findViewById(R.id.bt_addtag);
        bt_uplaod = findViewById(R.id.bt_uplaod);
        tags = findViewById(R.id.tags);
        cb_Compresse = findViewById(R.id.cb_Compresse);
        crob_image = findViewById(R.id.crob_image);
        bt_Category = findViewById(R.id.bt_Category);
        txt_width = findViewById(R.id.txt_width);
        txt_height = findViewById(R.id.txt_height);


        // Seek bar progress is a tenth of the WebP quality, so progress 7 is shown as 70% and
        // later passed to compressImage as 7, which becomes quality 70.
        int percentage = seekBar.getProgress() * 10;
        String progress = percentage + "%";
        txt_percentage.setText(progress);

        // Both states keep type at .WebP, so the box changes no file name; its effect is read in
        // uploadImage, where it chooses between comperssData and the original file.
        cb_Compresse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb_Compresse.isChecked()) {
                    type = ".WebP";
                } else {
                    type = ".WebP";
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving the bar before any image is chosen updates nothing, the percentage label
                // included; with an image, each step recompresses the whole image to report the
                // new size.
                if (mCurrentPhotoPath != null) {
                    String compression = compressImage(mCurrentPhotoPath, seekBar.getProgress(), Width, Height) + " KB";
                    txt_compression.setText(compression);
                    String percentage = seekBar.getProgress() * 10 + "%";
                    txt_percentage.setText(percentage);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mDatabaseUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // UN must exist under the user node, as requireNonNull throws when it is missing;
                // onCancelled leaves userName unset.
                userName = Objects.requireNonNull(dataSnapshot.child("UN").getValue()).toString();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        mProgress = new ProgressDialog(this);
        bt_Category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCategory();
            }
        });

        // The picker dialog is shown only once storage read permission is granted; otherwise the
        // request goes out and onRequestPermissionsResult opens the picker after a grant.
        im_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check if the READ Storage permission is already available.
                if (ActivityCompat.checkSelfPermission(AddImageActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // READ Storage permission has been granted, the picker can be shown
                    selectImage();
                } else {
                    // READ Storage permission is missing and must be requested.
                    requestStoragePermission();
                }
            }
        });

        // A continuous listener, so the spinner gets a fresh adapter whenever a category is added
        // or changed, including ones added through addCategory on this screen.
        mCategory.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<GalleryModel> categories = new ArrayList<>();
                // Placeholder row with id "0" at position 0; it keeps the spinner from
                // preselecting a real category, and uploadImage rejects it. After an upload the
                // spinner is set back to this row.
                categories.add(new GalleryModel("0", "Select the Category:"));
                for (DataSnapshot categoriesSnapshot : dataSnapshot.getChildren()) {
                    // Each category's push key becomes the GalleryModel id and its C child the
                    // shown name; the id is what uploadImage writes as cak.
                    String name = categoriesSnapshot.child("C").getValue(String.class);
                    categories.add(new GalleryModel(categoriesSnapshot.getKey(), name));
                }
                categoryAdapter = new ArrayAdapter<>(AddImageActivity.this, android.R.layout.simple_spinner_item, categories);
                categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_categories.setAdapter(categoryAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        sp_categories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // getSelectedItem returns the item at the selected position, so this holds the
                // GalleryModel itself, with both id and name.
                ItemSelected = (GalleryModel) adapterView.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        acTextView = findViewById(R.id.acTextView);

        // Suggestions are loaded once from the keys of the Tags node; tags created later in this
        // session are not added to the list.
        final ArrayAdapter<String> autoComplete = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);

        mTags.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot tagsSnapshot : dataSnapshot.getChildren()) {
                    // Tag names are stored as keys, which is why the add button replaces
                    // characters that Realtime Database keys cannot hold.
                    autoComplete.add(tagsSnapshot.getKey());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        acTextView.setAdapter(autoComplete);

        bt_addtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tags are trimmed, spaces become underscores and '#' is removed. For example,
                // "#good morning" becomes "good_morning". The other characters that database keys
                // refuse become underscores too: "sun.rise" becomes "sun_rise". Duplicates and tags
                // left empty are ignored.
                final String tag = acTextView.getText().toString().trim().replaceAll(" ", "_").replaceAll("#", "").replaceAll("[.$\\[\\]/]", "_");
                // The duplicate check runs on the cleaned tag, so "#sun" and "sun" count as the
                // same tag; tags left empty, such as input of only "#", are dropped by the next
                // check.
                if (!tagsArray.contains(tag)) {
                    if (!TextUtils.isEmpty(tag.trim())) {
                        tagsArray.add(tag.trim());
                        // Each accepted tag becomes a TextView chip in the grid; the chip's text
                        // is exactly the string stored in tagsArray, which the removal handler
                        // relies on.
                        final TextView item = new TextView(AddImageActivity.this);
                        item.setText(tag.trim());
                        item.setTextSize(16);
                        item.setBackgroundResource(R.drawable.btn_follow_normal);
                        item.setTextColor(getResources().getColor(R.color.follow_icon));
                        // The leading cancel icon is added only above API 23; below that the chip
                        // still removes itself when tapped.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            item.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_cancel_24dp, 0, 0, 0);
                        }
                        item.setTypeface(Typeface.DEFAULT);
                        item.setGravity(Gravity.CENTER);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                        params.setMargins(4, 4, 4, 4);
                        params.weight = 1.0f;
                        params.gravity = Gravity.CENTER;
                        item.setLayoutParams(params);
                        item.setPaddingRelative(5, 5, 15, 5);
                        // Tapping a tag removes it
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removal looks the tag up by the chip's text, deleting the
                                // matching entry from tagsArray and then the chip from the grid.
                                final String removedTag = ((TextView) view).getText().toString();
                                tagsArray.remove(removedTag);
                                tags.removeView(view);
                            }
                        });
                        tags.addView(item);
                        // Clearing the field after a successful add lets the next tag be typed at
                        // once; a rejected duplicate or empty tag leaves the text in place.
                        acTextView.getText().clear();

                    }

                }
            }
        });

        bt_uplaod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All checks happen inside uploadImage, which shows a toast instead of uploading
                // when image, tags or category are missing.
                uploadImage(selectedImageUri);
            }
        });

        txt_width.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits are ignored until an image is chosen; each accepted width recompresses the
                // image so the size label follows the typing.
                if (mCurrentPhotoPath != null) {
                    try {
                        float widthValue = Float.valueOf(s.toString());
                        // Values of 10 or less fall back to 10; typing 5, for example, stores 10
                        // while the field still shows 5.
                        if (widthValue > 10 && !Float.isNaN(widthValue))
                            Width = widthValue;
                        else Width = 10;
                        Log.d("imageSize: ", " " + Width);
                        String compression = compressImage(mCurrentPhotoPath, seekBar.getProgress(), Width, Height) + " KB";
                        txt_compression.setText(compression);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                        // Text that is not a number, such as an empty field, sets the width to 10
                        // and writes "10.0" back; that write fires this watcher again, which
                        // parses 10.0, keeps 10 and recompresses.
                        Width = 10;
                        txt_width.setText(String.valueOf(Width));
                    }
                }
            }
        });

        txt_height.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rules as the width field: at least 10, and unparsable text is replaced by
                // "10.0", which runs this watcher once more with a valid value.
                if (mCurrentPhotoPath != null) {
                    try {
                        float heightValue = Float.valueOf(s.toString());
                        if (heightValue > 10 && !Float.isNaN(heightValue))
                            Height = heightValue;
                        else Height = 10;
                        Log.d("imageSize: ", " " + Height);
                        String compression = compressImage(mCurrentPhotoPath, seekBar.getProgress(), Width, Height) + " KB";
                        txt_compression.setText(compression);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                        Height = 10;
                        txt_height.setText(String.valueOf(Height));
                    }
                }
            }
        });

    }

    /**
     * Offers camera, gallery or cancel; the chosen source returns through onActivityResult with
     * request code 1 or Gallery_REGUSET.
     */
    private void selectImage() {

        final String[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        // The adapter draws each row from R.layout.list_item with an icon and the option label.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.list_item, options) {

            class ViewHolder {
                ImageView icon;
                TextView title;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ViewHolder holder;
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row inflates the layout and caches its views in a ViewHolder stored as the
                // view tag; a recycled row takes the holder back from the tag and skips the
                // lookups.
                if (convertView == null) {
                    convertView = Objects.requireNonNull(inflater).inflate(R.layout.list_item, parent, false);
                    holder = new ViewHolder();
                    holder.icon = convertView.findViewById(R.id.icon);
                    holder.title = convertView.findViewById(R.id.title);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.title.setText(options[position]);
                // Icons are indexed in parallel with options, so both arrays must keep three
                // entries in the same order.
                int[] images = {android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_send, android.R.drawable.ic_menu_delete};
                holder.icon.setImageResource(images[position]);
                return convertView;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The switch matches on the label text, so renaming an option in the array also
                // needs the matching case changed.
                switch (options[item]) {
                    case "Take Photo":
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera opens only when some app can handle the capture intent and a
                        // target file was created; otherwise the dialog closes with nothing
                        // started.
                        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                            photoFile = null;
                            try {
                                // createImageFile also sets selectedImageUri and
                                // mCurrentPhotoPath, so both point at the new empty file before
                                // the camera runs.
                                photoFile = createImageFile();
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                            }
                            if (photoFile != null) {
                                // The camera app receives a content URI from FileProvider under
                                // the given authority rather than the raw file path, and writes
                                // the photo straight into photoFile.
                                Uri photoURI = FileProvider.getUriForFile(AddImageActivity.this, "com.privevan.morningkisses.provider", photoFile);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                startActivityForResult(cameraIntent, 1);
                            }
                        }

                        break;
                    case "Choose from Gallery":
                        Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
                        pickPhoto.setType("image/*");
                        // ACTION_GET_CONTENT limited to image types; the returned content URI is
                        // turned into a path in onActivityResult.
                        startActivityForResult(Intent.createChooser(pickPhoto, "Select Picture"), Gallery_REGUSET);
                        break;

                    case "Cancel":
                        dialog.dismiss();
                        break;
                }
            }

        });
        builder.show();
    }

    /**
     * Creates an empty file in the cache images directory for the camera to fill and records it as
     * the current image.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        // The prefix joins the extension without its dot, a second-resolution timestamp, a random
        // UUID and the extension again, so names stay distinct even for two photos taken in the
        // same second.
        String imageFileName = type.replace(".", "") + "_" + timeStamp + "_" + UUID.randomUUID().toString() + type;

        File storageDir = new File(getCacheDir(), "images");
        // mkdirs creates the folder on first use and does nothing once it exists.
        storageDir.mkdirs();
        // createTempFile adds its own random digits between prefix and suffix, so the final name
        // is the prefix, which already ends in .WebP, then those digits, then .WebP.
        File image = File.createTempFile(imageFileName,  /* prefix */
                type,         /* suffix */
                storageDir      /* directory */
        );

        // Both the file URI and the absolute path are kept, since the crop flow starts from the
        // URI while the size and compression helpers read the path.
        selectedImageUri = Uri.fromFile(image);

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Shows the current image file in im_select, decoding it at a reduced size instead of full
     * resolution.
     */
    private void setPic() {
        // Get the dimensions of the View
        int targetW = im_select.getWidth();
        int targetH = im_select.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first decode only reads the image bounds into outWidth and outHeight, without
        // allocating pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // The sample size is the smaller of the integer width and height ratios; a 4000x3000 photo
        // in an 800x400 view gives ratios 5 and 7, so 5, and the bitmap is subsampled but not
        // below the view's size. A ratio of 0, when the photo is smaller than the view, decodes at
        // full size.
        bmOptions.inSampleSize = scaleFactor;

        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        im_select.setImageBitmap(bitmap);

    }

    /**
     * Opens a dialog with one text field and, on Add, writes a new category under a fresh push
     * key; the continuous category listener then shows it in the spinner.
     */
    private void addCategory() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LinearLayout parent = new LinearLayout(this);
        parent.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        alertDialogBuilder.setTitle("Category");
        alertDialogBuilder.setMessage("Add Category:");

        parent.setPadding(10, 10, 10, 10);
        final EditText Eninput = new EditText(this);
        Eninput.setLayoutParams(parms);
        Eninput.setHint("Eng");
        parent.addView(Eninput);

        alertDialogBuilder.setView(parent);
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // An entirely empty field adds nothing and the dialog just closes.
                        if (!TextUtils.isEmpty(Eninput.getText())) {
                            // push generates the new key locally, before anything is sent.
                            final DatabaseReference newCategory = mCategory.push();

                            // The single read of the new key only defers the write; once it
                            // returns, the trimmed name is stored as child C, the field the
                            // spinner reads.
                            newCategory.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    newCategory.child("C").setValue(Eninput.getText().toString().trim());
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Uploads the current image to Storage, then writes its record under images and a copy under
     * each tag.
     */
    private void uploadImage(Uri myPhotoUri) {
        // All three are required: an image URI, at least one tag, and a real category rather than
        // the placeholder with id "0"; otherwise only the toast at the end is shown.
        if (myPhotoUri != null && tagsArray.size() > 0 && ItemSelected != null && !ItemSelected.getId().equals("0")) {
            mProgress.setMessage("Uploading to Server ....");
            mProgress.setCancelable(false);
            mProgress.show();

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
            // The storage path is Gallery/ followed by the extension without its dot, a timestamp,
            // a UUID and the extension, as in Gallery/WebP_<timestamp>_<uuid>.WebP.
            final String imageFileName = type.replace(".", "") + "_" + timeStamp + "_" + UUID.randomUUID().toString();
            final String path = "Gallery/" + imageFileName + type;


            final StorageReference mStorageImage = mStorage.child(path);
            UploadTask uploadTask;
            // Ticked compression uploads the bytes from the latest compressImage call, reflecting
            // the current quality and size settings; unticked uploads the file at
            // mCurrentPhotoPath as it is.
            if (cb_Compresse.isChecked()) {
                uploadTask = mStorageImage.putBytes(comperssData);
            } else {
                uploadTask = mStorageImage.putFile(Uri.fromFile(new File(mCurrentPhotoPath)));
            }
            // The continuation runs after the upload finishes either way and in each case asks for
            // the download URL; the completion listener below decides from the outcome of that
            // chained task.
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) {
                    if (!task.isSuccessful()) {
                        Toast.makeText(AddImageActivity.this, "Unable to Upload File.", Toast.LENGTH_LONG).show();
                        mProgress.dismiss();
                    }
                    return mStorageImage.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        final Uri downlaodUrl = task.getResult();
                        // push gives the record key; pushKey is kept so each tag copy is written
                        // under the same key as the image record.
                        final DatabaseReference newimage = mDatabase.push();
                        AddImageActivity.this.pushKey = newimage.getKey();
                        // The single read of the images node comes before the writes, and the form
                        // reset is done inside its callback, so the screen clears only after that
                        // read returns.
                        mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {

                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (downlaodUrl != null) {
                                    // Record fields: lnk is the download URL, URL the storage
                                    // path, upl the uploader name, cak the category id, C the
                                    // category name and CA the server time of the write.
                                    newimage.child("lnk").setValue(downlaodUrl.toString());
                                    newimage.child("URL").setValue(path);
                                    newimage.child("upl").setValue(userName);
                                    newimage.child("cak").setValue(ItemSelected.getId());
                                    newimage.child("C").setValue(ItemSelected.getName());
                                    newimage.child("CA").setValue(ServerValue.TIMESTAMP);
                                    // Store a copy of the image entry under each of its tags
                                    for (String tag : tagsArray) {
                                        // Each tag copy repeats the image fields and lists all of
                                        // the image's tags, so with tags sun and sea both
                                        // Tags/sun/<key> and Tags/sea/<key> get tg/sun and tg/sea
                                        // set to true.
                                        Map<String, Object> tagEntry = new HashMap<>();
                                        tagEntry.put("lnk", downlaodUrl.toString());
                                        tagEntry.put("URL", path);
                                        tagEntry.put("upl", userName);
                                        tagEntry.put("cak", ItemSelected.getId());
                                        tagEntry.put("C", ItemSelected.getName());
                                        tagEntry.put("CA", ServerValue.TIMESTAMP);
                                        // updateChildren reads keys containing slashes as paths,
                                        // so "/tg/sea" sets the nested child tg/sea rather than a
                                        // key with slashes in it.
                                        for (String imageTag : tagsArray)
                                            tagEntry.put("/tg/" + imageTag, true);
                                        mTags.child(tag).child(pushKey).updateChildren(tagEntry);
                                        // The image record gets the same tg map, one entry per
                                        // tag, built up over the loop.
                                        newimage.child("/tg/" + tag).setValue(true);
                                    }
                                }
                                // The form is reset even if the download URL came back null;
                                // clearing the path and URI means another upload needs a new image
                                // first.
                                txt_compression.setText("");
                                txt_fileSize.setText("");
                                tagsArray.clear();
                                im_select.setImageResource(R.drawable.select_image);
                                tags.removeAllViews();
                                mProgress.dismiss();
                                sp_categories.setSelection(0);
                                cb_Compresse.setChecked(false);
                                mCurrentPhotoPath = null;
                                selectedImageUri = null;
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                mProgress.dismiss();
                            }
                        });
                    } else {
                        // Reached when the download URL could not be obtained, which includes a
                        // failed upload.
                        Toast.makeText(AddImageActivity.this, "Unable to Upload File.", Toast.LENGTH_LONG).show();
                        mProgress.dismiss();
                    }
                }
            });
        } else
            Toast.makeText(AddImageActivity.this, "Please add Image, Tags and Category.", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // Make sure the request was successful
        if (resultCode == RESULT_OK) {
            // For the camera, selectedImageUri and mCurrentPhotoPath were already set by
            // createImageFile, so no data intent is read.
            if (requestCode == 1) {
                // With crop ticked the photo goes to the cropper at a fixed 1:1 ratio, and sizes
                // and preview wait for the crop result.
                if (crob_image.isChecked()) {
                    CropImage.activity(selectedImageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setAspectRatio(1, 1)
                            .start(AddImageActivity.this);
                } else {
                    if (selectedImageUri != null) {
                        // The original size comes from the file length and the compressed size
                        // from a fresh compressImage run, which also refreshes comperssData.
                        String fileSize = getFileSize(mCurrentPhotoPath) + " KB";
                        String compression = compressImage(mCurrentPhotoPath, seekBar.getProgress(), Width, Height) + " KB";
                        txt_compression.setText(compression);
                        txt_fileSize.setText(fileSize);
                    }
                    setPic();
                }
            }
            // This is a separate if from the camera check, so the crop branch below is the else of
            // the gallery test only.
            if (requestCode == Gallery_REGUSET) {
                if (dataIntent != null) {
                    try {
                        // The picked content URI is turned into a file path, since getFileSize,
                        // compressImage and setPic read files by path.
                        selectedImageUri = dataIntent.getData();
                        mCurrentPhotoPath = ImageFilePath.getPath(getApplicationContext(), selectedImageUri);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (crob_image.isChecked()) {
                        CropImage.activity(selectedImageUri)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .setAspectRatio(1, 1)
                                .start(this);
                    } else {
                        if (selectedImageUri != null) {

                            String fileSize = getFileSize(mCurrentPhotoPath) + " KB";
                            String compression = compressImage(mCurrentPhotoPath, seekBar.getProgress(), Width, Height) + " KB";
                            txt_compression.setText(compression);
                            txt_fileSize.setText(fileSize);
                        }
                        setPic();
                    }
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The cropper's result URI replaces selectedImageUri, so the cropped image, not
                // the original, is the one shown and sized.
                CropImage.ActivityResult result = CropImage.getActivityResult(dataIntent);
                selectedImageUri = result.getUri();

                // Glide decodes the cropped image asynchronously; sizes and preview are set once
                // the bitmap is ready.
                Glide.with(this)
                        .asBitmap()
                        .load(selectedImageUri)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.select_image))
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // mCurrentPhotoPath is taken from the URI's path component, which
                                // the size and compression helpers then read as a file path.
                                mCurrentPhotoPath = selectedImageUri.getPath();
                                String fileSize = getFileSize(mCurrentPhotoPath) + " KB";
                                String compression = compressImage(mCurrentPhotoPath, seekBar.getProgress(), Width, Height) + " KB";
                                txt_compression.setText(compression);
                                txt_fileSize.setText(fileSize);
                                im_select.setImageBitmap(resource);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });

            }
        } else if (requestCode == 1) {
            // The camera was cancelled, so its empty temp file is no image to upload.
            selectedImageUri = null;
            // With both cleared, uploadImage refuses and the size watchers stay idle until a new
            // image is chosen.
            mCurrentPhotoPath = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the storage request code is handled; a grant opens the picker right away, so the
        // user need not tap the image again.
        if (requestCode == PERMISSION_REQUEST_STORAGE) {
            // Request for storage permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Show the image picker.
                selectImage();
            } else {
                // Permission request was denied.
                Toast.makeText(this, "Permission request was denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Both branches make the same request; shouldShowRequestPermissionRationale only decides which
     * branch runs.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The user has previously denied the permission; request it again.

            ActivityCompat.requestPermissions(AddImageActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_STORAGE);

        } else {

            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_STORAGE);
        }
    }

    /**
     * Returns the file length in KB with two decimals and US grouping, so 2,048,000 bytes gives
     * "2,000.00"; a missing file has length 0 and gives ".00".
     */
    private synchronized String getFileSize(String path) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        formatter.applyPattern("#,###.00");

        File file = new File(path);
        float value = file.length() / 1024f;
        return formatter.format(value);
    }

    /**
     * Shrinks the image at path to the given maximum size through ImageUtils, encodes it as WEBP,
     * keeps the bytes in comperssData and returns their size in KB.
     */
    private synchronized String compressImage(String path, int compressValue, float width, float height) {
        // Storing the limits here means the last call decides the values that the text watchers
        // and later calls pass in.
        Width = width;
        Height = height;
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        formatter.applyPattern("#,###.##");
        Bitmap compreesedBitmap = ImageUtils.getInstant().setMaxSize(width, height).getCompressedBitmap(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality is compressValue times 10, so seek bar progress 7 encodes at 70.
        compreesedBitmap.compress(Bitmap.CompressFormat.WEBP, compressValue * 10, baos);
        comperssData = baos.toByteArray();
        // The size uses up to two decimals without trailing zeros, so 153,600 bytes gives "150"
        // and 1,536 bytes gives "1.5".
        return formatter.format(comperssData.length / 1024f);
    }

}
