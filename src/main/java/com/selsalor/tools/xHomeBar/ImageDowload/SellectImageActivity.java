/*
 * Lets the user pick a background image, either from a set of downloaded pictures or from the
 * gallery, and saves the chosen path. onCreate builds two parallel lists of full-size and
 * thumbnail file paths under external storage. It then adds an "add" tile and one tile per
 * thumbnail; tapping a tile previews that image and records it in selectedPath. A gallery pick
 * returns through onActivityResult, which resolves the picked file's path and records it the same
 * way. The start button stores selectedPath with HomeBarUtils.setTrayString. onResume checks the
 * picture folder and opens DownloadImage when the expected files are not all there.
 */
package com.selsalor.tools.xHomeBar.ImageDowload;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.utils.ActivityHelper;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

import java.io.File;
import java.util.ArrayList;

public class SellectImageActivity extends AppCompatActivity {
    private ActivityHelper activityHelper;
    private ImageView backgroundView;
    private TextView startButton;
    private LinearLayout thumbLayout;
    /**
     * Holds the full-size path of the latest choice, from a tile tap or the gallery; it stays null
     * until a choice is made.
     */
    private String selectedPath;
    /**
     * imageCount must not exceed the number of entries onCreate adds to fullUris and thumbUris (12
     * + 27 = 39), because the tile loop reads both lists up to imageCount; onResume also compares
     * it with half the folder's file count.
     */
    public static int imageCount = 39;
    public static int firstGroupCount = 12;
    public static int secondGroupCount = 27;
    private String folderName = "DownloadImage";
    private String subFolderName = "background";
    private String separator = "/";

    /**
     * Parallel static lists, rebuilt on each onCreate: the same index in both names a full image
     * and its thumbnail, so index 0 is c1.jpg/d1.jpg and index 12 is a1.jpg/b1.jpg.
     */
    public static ArrayList<Uri> fullUris;
    public static ArrayList<Uri> thumbUris;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12457 is the request code this screen checks for the gallery pick result.
        if (requestCode == 12457 && resultCode == RESULT_OK && data != null) {
            String picturePath = "";
            String id;
            // Below KitKat, PathResolver turns the returned Uri into a path directly; a failure
            // only prints the trace and leaves the path empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                try {
                    picturePath = PathResolver.getPath(this, data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Look up the file path of the picked document in the media store
                    id = DocumentsContract.getDocumentId(data.getData());
                    String[] filePathColumn = new String[]{"_data"};
                    String sel = "_id=?";
                    // The document id is split on ':' and its second part is used as the media row
                    // id, so an id like "image:42" queries the row with _id 42; an id without a
                    // colon or a null cursor throws and drops to the PathResolver fallback.
                    String[] selArgs = new String[]{id.split(":")[1]};
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, sel, selArgs, null);
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.moveToFirst()) {
                        picturePath = cursor.getString(columnIndex);
                    }

                    cursor.close();
                } catch (Exception e) {
                    // Any failure in the media store lookup retries with PathResolver on the same
                    // Uri.
                    try {
                        picturePath = PathResolver.getPath(this, data.getData());
                    } catch (Exception fallbackException) {
                        // When both lookups fail, the path is left empty, and the earlier choice
                        // stays in place.
                        picturePath = "";
                        try {
                            fallbackException.printStackTrace();
                        } catch (Exception printException) {
                            printException.printStackTrace();
                        }
                    }
                }
            }

            // Remember the picked path so the start button saves it, just as a tap on a built-in
            // thumbnail does; a path that could not be resolved is not taken.
            if (picturePath != null && !picturePath.isEmpty()) {
                this.selectedPath = picturePath;
                Glide.with(this).load(picturePath).dontTransform().into(backgroundView);
            }
        }

    }

    /**
     * Plays a fade transition, then hands closing to activityHelper.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        activityHelper.finishActivity();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sellect_background_activity);

        this.backgroundView = (ImageView) this.findViewById(R.id.imgBackground);
        this.thumbLayout = (LinearLayout) this.findViewById(R.id.linner_image_thumb);
        this.startButton = (TextView) this.findViewById(R.id.btn_welcome_start);

        fullUris = new ArrayList<Uri>();
        thumbUris = new ArrayList<Uri>();
        // Paths are built as strings under the external storage root, e.g.
        // <root>/DownloadImage/background/c1.jpg, and are read back later with getPath.
        File sdcard = Environment.getExternalStorageDirectory();

        int i;
        Uri fullUri;
        Uri thumbUri;

        // The first group fills indexes 0 to 11 with c/d files and the second fills indexes 12 to
        // 38 with a/b files; this order matters because the tile id and click target use the same
        // index.
        for (i = 1; i <= firstGroupCount; i++) {
            String filePath = sdcard + separator + this.folderName + separator + this.subFolderName + separator + "c" + i + ".jpg";
            fullUri = Uri.parse(filePath);
            fullUris.add(fullUri);
            filePath = sdcard + separator + this.folderName + separator + this.subFolderName + separator + "d" + i + ".jpg";
            thumbUri = Uri.parse(filePath);
            thumbUris.add(thumbUri);
        }

        for (i = 1; i <= secondGroupCount; i++) {
            String filePath = sdcard + separator + this.folderName + separator + this.subFolderName + separator + "a" + i + ".jpg";
            fullUri = Uri.parse(filePath);
            fullUris.add(fullUri);
            filePath = sdcard + separator + this.folderName + separator + this.subFolderName + separator + "b" + i + ".jpg";
            thumbUri = Uri.parse(filePath);
            thumbUris.add(thumbUri);
        }

        LinearLayout.LayoutParams paramsBt = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The start button is half the screen width plus 40 px; on a 1080 px wide display that is
        // 540 + 40 = 580.
        paramsBt.width = width / 2 + 40;
        paramsBt.height = (int) this.getResources().getDimension(R.dimen.image_height);
        paramsBt.setMargins(0, 0, 0, 20);
        this.startButton.setLayoutParams(paramsBt);
        // Shows the background saved earlier under backgroundPathKey, with a bundled placeholder
        // while it loads.
        String path = HomeBarUtils.getTrayString(this, HomeBarUtils.backgroundPathKey, "");
        Glide.with(this).load(path).dontTransform().placeholder(R.raw.a22).into(this.backgroundView);
        ImageView addImageView = new ImageView(this);
        // The add tile gets id imageCount + 1 (40), which keeps it clear of the thumbnail ids 0 to
        // 38; it is added first, so it sits before every thumbnail, and a tap starts the gallery
        // pick handled in onActivityResult.
        addImageView.setId(imageCount + 1);
        Glide.with(this).load(R.raw.add_bg).bitmapTransform(new a.a.a.a.b(this)).into(addImageView);
        LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsImage.setMargins(0, 10, 10, 20);
        paramsImage.width = (int) this.getResources().getDimension(R.dimen.imageview_width_height);
        paramsImage.height = (int) this.getResources().getDimension(R.dimen.imageview_width_height);
        addImageView.setLayoutParams(paramsImage);
        addImageView.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                HomeBarUtils.pickImage(SellectImageActivity.this);
            }
        });

        this.thumbLayout.addView(addImageView);

        for (i = 0; i < imageCount; i++) {
            String thumbPath = thumbUris.get(i).getPath();
            ImageView imageView = new ImageView(this);
            imageView.setId(i);
            Glide.with(this).load(thumbPath).bitmapTransform(new a.a.a.a.b(this)).into(imageView);
            paramsImage = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsImage.setMargins(0, 10, 10, 20);
            paramsImage.width = (int) this.getResources().getDimension(R.dimen.imageview_width_height);
            paramsImage.height = (int) this.getResources().getDimension(R.dimen.imageview_width_height);
            imageView.setLayoutParams(paramsImage);
            this.thumbLayout.addView(imageView);
            // fullPath is captured per tile, so a click previews and records the full image at the
            // thumbnail's index, not the thumbnail file itself.
            final String fullPath = fullUris.get(i).getPath();
            imageView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    SellectImageActivity.this.selectedPath = fullPath;
                    Glide.with(SellectImageActivity.this).load(fullPath).into(SellectImageActivity.this.backgroundView);
                }
            });
        }
        // Pairs with activityHelper.stop in onDestroy; finishActivity is used on both the back and
        // start paths.
        activityHelper = new ActivityHelper(this);
        activityHelper.setup();
        startButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // The confirmation toast appears even when no new choice was made.
                Toast.makeText(SellectImageActivity.this, SellectImageActivity.this.getString(R.string.set_background), Toast.LENGTH_SHORT).show();
                // With nothing chosen, the saved background is kept.
                if (SellectImageActivity.this.selectedPath != null) {
                    HomeBarUtils.setTrayString(SellectImageActivity.this, HomeBarUtils.backgroundPathKey, SellectImageActivity.this.selectedPath);
                }
                activityHelper.finishActivity();
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        // Pairs with activityHelper.setup in onCreate.
        activityHelper.stop();
    }

    protected void onResume() {
        super.onResume();
        Uri folder;
        // The folder should hold one full image and one thumbnail per picture, so half its file
        // count is compared with imageCount. With 78 files the count is 39 and the screen stays.
        // With 40 files it is 20, and a missing folder makes listFiles return null and the count
        // 0; either way DownloadImage opens and this screen finishes.
        String folderpath = Environment.getExternalStorageDirectory() + separator + folderName + separator + subFolderName + separator;
        folder = Uri.parse(folderpath);
        File f = new File(folder.getPath());
        File[] files = f.listFiles();
        int pictureCount = files == null ? 0 : files.length / 2;
        if (pictureCount != imageCount) {
            Intent intent = new Intent(this, DownloadImage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            this.finish();
        }
    }
}
