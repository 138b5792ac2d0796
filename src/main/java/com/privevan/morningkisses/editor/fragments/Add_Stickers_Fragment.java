/*
 * Lets a signed-in user pick an image, preview it as WebP at a chosen side length and quality, and
 * upload it as a sticker to Firebase. Picking an image in onActivityResult resolves a local path,
 * shows the original size and a thumbnail, suggests a name and runs compressImage. Later edits to
 * the size field or the quality bar run compressImage again, and it keeps the latest bytes in
 * comperssData. uploadImage sends either those bytes or the original file to Storage, gets the
 * download URL and writes the sticker's record into the Realtime Database. Uploading needs
 * selectedImageUri, which a successful pick sets and a finished record write clears.
 */
package com.privevan.morningkisses.editor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.editor.adapters.ImageFilePath;
import com.privevan.morningkisses.editor.util.ImageUtils;
import com.privevan.morningkisses.editor.view.CheckerboardDrawable;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings("all")
public class Add_Stickers_Fragment extends DialogFragment {


    /**
     * Thumbnail of the picked image at its original aspect, filled by setPic_select.
     */
    private ImageView im_select;

    private DatabaseReference mDatabase;
    private StorageReference mStorage;
    private ProgressDialog mProgress;
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;

    /**
     * Shows the bitmap from the most recent compressImage call.
     */
    private ImageView im_comp;
    /**
     * When checked, uploadImage sends the compressed bytes in comperssData; otherwise it sends the
     * original file.
     */
    private CheckBox cb_Compresse;
    /**
     * Category from the arguments; when null, the storage file and database record sit directly
     * under Stickers instead of under a category.
     */
    private String mCategory=null;
    private View rootView;
    private EditText txt_name;
    private TextView txt_org;
    private TextView txt_comp;
    private EditText txt_size;

    private Uri selectedImageUri=null;
    /**
     * WebP bytes from the latest compressImage call, replaced on every pick, size edit or quality
     * change.
     */
    private byte[] comperssData;
    /**
     * Local path of the picked image; null until a pick resolves a path and again after an upload
     * is recorded, and while null the size and quality listeners do nothing.
     */
    private String mCurrentPhotoPath;
    /**
     * Extension appended to the storage path in uploadImage.
     */
    private String type=".WebP";

    private TextView txt_fileSize;
    private TextView txt_percentage;
    private TextView txt_compression;

    private SeekBar seekBar;
    private static final String ARG_CATEGORY = "param1";

    /**
     * Request code passed to the image picker and matched in onActivityResult.
     */
    private int Gallery_REGUSET = 1;
    /**
     * Maximum side in pixels for the compressed preview; 512 until the size field changes it.
     */
    private float imageSize=512;

    public Add_Stickers_Fragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the category in the arguments so it is restored along with the fragment; a null
     * category leads to the uncategorised paths.
     */
    public static Add_Stickers_Fragment newInstance(String category) {
        Add_Stickers_Fragment fragment = new Add_Stickers_Fragment();
        Bundle args = new Bundle();

        args.putString(ARG_CATEGORY,category);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCategory = getArguments().getString(ARG_CATEGORY);
        }
        mAuth=FirebaseAuth.getInstance();
        mCurrentUser=mAuth.getCurrentUser();
        // Every sticker record goes under PhotoEditor/Stickers; uploadImage adds the category and
        // name below this reference.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("PhotoEditor").child("Stickers");
        mStorage= FirebaseStorage.getInstance().getReference();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Stretching the dialog window horizontally lets the layout use the full screen width.
        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            Objects.requireNonNull(getDialog().getWindow()).getAttributes().gravity = Gravity.FILL_HORIZONTAL;
        }
        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.fragment_add_stickers, container, false);


        txt_fileSize=rootView.findViewById(R.id.txt_fileSize3);
        txt_compression=rootView.findViewById(R.id.txt_compression3);
        seekBar=rootView.findViewById(R.id.seekBar3);
        txt_percentage=rootView.findViewById(R.id.txt_percentage3);

        im_select=rootView.findViewById(R.id.im_select);
        im_comp=rootView.findViewById(R.id.im_comp);
        cb_Compresse=rootView.findViewById(R.id.cb_Compresse);
        txt_name=rootView.findViewById(R.id.txt_name);
        txt_org=rootView.findViewById(R.id.txt_org);
        txt_comp=rootView.findViewById(R.id.txt_comp);

        txt_size=rootView.findViewById(R.id.txt_size);
        mProgress = new ProgressDialog(getActivity());

        Button bt_uplaod=rootView.findViewById(R.id.bt_uplaod);
        bt_uplaod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadImage(selectedImageUri);
            }
        });

        txt_size.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // With no image loaded there is nothing to recompress.
                if (mCurrentPhotoPath!=null) {
                    try {
                        // Float.valueOf throws NumberFormatException for an empty or non-numeric
                        // field, and the catch then sets the side to 5.
                        Float size=Float.valueOf(charSequence.toString());
                        // Sizes at or below 5, and NaN, become 5: typing "3" gives 5, while "256"
                        // gives 256.
                        imageSize= size>5 && (!size.isNaN())? size:5;
                        Log.d("imageSize: "," "+imageSize);
                        String compression = compressImage(mCurrentPhotoPath, seekBar.getProgress(), imageSize) + " KB";
                        txt_compression.setText(compression);
                        // imageSize is a float, so 256 shows as "Orginal [256.0x256.0]".
                        txt_comp.setText("Orginal ["+imageSize+"x"+imageSize+"]");
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                        imageSize=5;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        final LinearLayout background=rootView.findViewById(R.id.background);
        // The checkerboard behind the previews makes transparent areas visible, alternating white
        // and light grey cells of size 40.
        background.setBackground(new CheckerboardDrawable.Builder()
                .colorOdd(Color.WHITE)
                .colorEven(Color.parseColor("#d7d7d7"))
                .size(40)
                .build());

        Button bt_add_sticker=rootView.findViewById(R.id.bt_add_sticker);
        bt_add_sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The chosen image comes back to onActivityResult under Gallery_REGUSET.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), Gallery_REGUSET);
            }
        });

        // Progress counts tenths of quality, so the label multiplies it by ten: progress 7 reads
        // "70%".
        String percentage=seekBar.getProgress()*10+"%";
        txt_percentage.setText(percentage);


        cb_Compresse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb_Compresse.isChecked()) {
                    type=".WebP";
                }else {
                    type=".WebP";
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Before an image is loaded, moving the bar updates neither the size nor the
                // percentage label.
                if (mCurrentPhotoPath!=null){
                    String compression=compressImage(mCurrentPhotoPath,seekBar.getProgress(),imageSize) +" KB";
                    txt_compression.setText(compression);
                    String percentage=seekBar.getProgress()*10+"%";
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

        return rootView;
    }

    /**
     * Draws the picked image scaled down to im_select, reading its dimensions first so the
     * full-size pixels are never decoded.
     */
    private void setPic_select()
    {
        // im_select must already be laid out, because these sizes are divisors below.
        int targetW = im_select.getWidth();
        int targetH = im_select.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        txt_org.setText("Orginal [" + photoW + "x" + photoH + "]");

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        bmOptions.inJustDecodeBounds = false;
        // Integer division picks the smaller ratio so neither side falls below the view: a
        // 2000x1500 photo in a 500x500 view gives min(4, 3) = 3, which BitmapFactory rounds down
        // to a power of two, here 2.
        bmOptions.inSampleSize = scaleFactor;
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath,bmOptions);

        im_select.setImageBitmap(bitmap);

    }

    /**
     * Returns the file length in kilobytes with two fixed decimals and US grouping: 1536 bytes
     * gives "1.50".
     */
    private String getFileSize(String filePath) {
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        format.applyPattern("#,###.00");

        return format.format((float)new File(filePath).length()/1024);
    }

    /**
     * Also stores imageSize in the field so later calls reuse it. The quality argument is a 0 to
     * 10 step multiplied by ten for Bitmap.compress, so 7 becomes 70, and the result is the
     * compressed size in KB with up to two decimals: 1536 bytes gives "1.5".
     */
    private  String compressImage(String filePath,int qulaty,float imageSize){
        this.imageSize=imageSize;

        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        format.applyPattern("#,###.##");

        // ImageUtils is asked for a bitmap of the file with imageSize as both its maximum width
        // and height.
        Bitmap bitmap = ImageUtils.getInstant().setMaxSize(this.imageSize,this.imageSize).getCompressedBitmap(filePath);

        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.WEBP, qulaty*10, baos);

        // Kept in the field because uploadImage sends exactly these bytes when the compress box is
        // checked.
        comperssData= baos.toByteArray();

        im_comp.setImageBitmap(bitmap);
        return format.format((float)comperssData.length/1024);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Cancelled picks, other request codes and results without an intent leave the current
        // state untouched.
        if (resultCode==Activity.RESULT_OK && requestCode==Gallery_REGUSET && imageReturnedIntent!=null){
                        try {

                            selectedImageUri = imageReturnedIntent.getData();
                            // A result without data has already cleared selectedImageUri, so a
                            // later upload click asks for an image.
                            if (selectedImageUri == null) return;
                            // ImageFilePath turns the picked URI into a local path, which both the
                            // size readout and decodeFile need.
                            mCurrentPhotoPath = ImageFilePath.getPath(Objects.requireNonNull(getActivity()).getApplicationContext(), selectedImageUri);
                            Log.d("file", mCurrentPhotoPath);

                            String size=getFileSize(mCurrentPhotoPath)+" KB";
                            // The preview is compressed at the current quality and side before the
                            // thumbnail is drawn.
                            String compression=compressImage(mCurrentPhotoPath,seekBar.getProgress(),imageSize)+" KB";
                            txt_compression.setText(compression);
                            txt_fileSize.setText(size);
                            setPic_select();
                            String fileName=null;
                            String url=selectedImageUri.toString();
                            File myFile = new File(url);
                            // content URIs carry no file name, so the provider's DISPLAY_NAME
                            // column is queried; file URIs use the last path segment.
                            if (url.startsWith("content://")) {
                                try (Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, null, null, null, null)) {
                                    if (cursor != null && cursor.moveToFirst()) {
                                        fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                    }
                                }
                            } else if (url.startsWith("file://")) {
                                fileName = myFile.getName();
                            }

                            if (fileName!=null){
                                // Only the text before the last dot becomes the suggested name:
                                // "cat.png" gives "cat", while names with no dot or only a leading
                                // dot leave the field unchanged.
                                int index=fileName.lastIndexOf(".");
                                if (index>0){
                                    txt_name.setText(fileName.substring(0,index));
                                    txt_comp.setText("Orginal [512x512]");
                                }

                            }



                        } catch (Exception e) {
                            // Any failure while reading the pick is only logged, and fields set
                            // before it keep their new values.
                            e.printStackTrace();
                        }
        }
    }

    /**
     * The Uri only confirms that an image was picked; the uploaded data comes from comperssData or
     * mCurrentPhotoPath.
     */
    private void uploadImage(Uri selectedImageUri) {
        if (selectedImageUri!=null) {
            mProgress.setMessage("Uploading to Server ....");
            // The non-cancelable progress dialog stays up until one of the callbacks below
            // dismisses it.
            mProgress.setCancelable(false);
            mProgress.show();
            // Characters that database keys refuse become underscores: "my.cat" gives "my_cat".
            final String imageFileName = txt_name.getText().toString().replaceAll("[.#$\\[\\]/]", "_");
            // With the name "cat" the path is Stickers/cat.WebP, or Stickers/animals/cat.WebP for
            // the category "animals".
            String path = "Stickers/"+imageFileName + type;

            if (mCategory!=null)
             path ="Stickers/"+mCategory+"/"+imageFileName + type ;

            final String finalPath = path;
            final StorageReference mStorageImage = mStorage.child(finalPath);

            UploadTask uploadTask=null;

            // Checked sends the bytes of the last preview; unchecked uploads the original file
            // under the same .WebP name.
            if (cb_Compresse.isChecked()){
                uploadTask=mStorageImage.putBytes(comperssData);
            }else {
                uploadTask=mStorageImage.putFile(Uri.fromFile(new File(mCurrentPhotoPath)));
            }

            // The continuation chains the download URL request onto the upload, so the listener
            // below receives a Uri task.
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        Toast.makeText(getActivity(), "Unable to Upload File.", Toast.LENGTH_LONG).show();
                        mProgress.dismiss();
                    }

                    // Continue with the task to get the download URL
                    return mStorageImage.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        final Uri downlaodUrl = task.getResult();
                        final DatabaseReference newimage;
                        // Records go to PhotoEditor/Stickers/<category>/Stickers/<name> or
                        // PhotoEditor/Stickers/<name>, and a record with the same name has its
                        // four fields overwritten.
                        if (mCategory!=null){
                            newimage= mDatabase.child(mCategory).child("Stickers").child(imageFileName);
                        }else
                            newimage= mDatabase.child(imageFileName);

                        // The snapshot is not read; the single read only makes the writes and the
                        // reset run once the database answers.
                        mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (downlaodUrl != null) {
                                    // lnk holds the storage path, URL the download link, Name the
                                    // name with forbidden characters replaced, and CA a timestamp
                                    // the server fills in on write.
                                    newimage.child("lnk").setValue(finalPath);
                                    newimage.child("URL").setValue(downlaodUrl.toString());
                                    newimage.child("Name").setValue(imageFileName);
                                    newimage.child("CA").setValue(ServerValue.TIMESTAMP);
                                }
                                // Resets for the next sticker; clearing both the path and the Uri
                                // makes the listeners idle and upload refuse until a new pick.
                                txt_compression.setText("");
                                txt_fileSize.setText("");
                                im_select.setImageResource(android.R.color.transparent);
                                im_comp.setImageResource(android.R.color.transparent);
                                mProgress.dismiss();
                                cb_Compresse.setChecked(false);
                                mCurrentPhotoPath=null;
                                Add_Stickers_Fragment.this.selectedImageUri=null;
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A cancelled read only closes the progress dialog, so the
                                // previews and selection stay as they were.
                                mProgress.dismiss();
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), "Unable to Upload File.", Toast.LENGTH_LONG).show();
                        mProgress.dismiss();
                    }
                }
            });
        }else {
            Toast.makeText(getActivity(), "Please add Image.", Toast.LENGTH_LONG).show();
        }

    }





}
