/*
 * Loads a saved image, whose path arrives in the "saveImg" extra, into the sharing fields
 * inherited from ShareActivity, and sets up the buttons of the save-and-share screen.
 * initDataSource turns the path into a Uri with getImageContentUri, then reads that Uri twice:
 * once for the image bounds only, and once for a bitmap downsampled by calculateInSampleSize
 * toward 500 by 500, which is stored in shareImage. Each nav bar button ends the screen in one of
 * three ways: a plain finish, a finish that also sets a flag through SFHelper, or a finish that
 * returns RESULT_OK with "beautifyNext" to the caller.
 */
package sources.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.share.ShareActivity;
import sources.main.utility.SFHelper;

@ContentView(R.layout.activity_save_to_album)
public class SaveToAlbumActivity extends ShareActivity {

    @InjectView(R.id.txtViewTitle)
    TextView txtViewTitle;
    @InjectView(R.id.btnLeft)
    ImageButton btnLeft;

    @InjectView(R.id.tv_back)
    TextView tv_back;

    @InjectView(R.id.tv_home)
    TextView backHome;

    @InjectView(R.id.btn_beautify_next)
    Button btn_beautify_next;

    static final int RESULT_BEAUTIFY_NEXT = 10003;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag hides the status bar while this screen is shown.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initDataSource();
        initNavBar();
    }

    @Override
    public void initDataSource() {
        super.initDataSource();
        shareTitle = getString(R.string.share_save_image_title);
        shareUrl = "";
        Intent i = this.getIntent();
        String src = i.getStringExtra("saveImg");
        // Reading through a Uri with the content resolver lets the same code open both
        // FileProvider content Uris and plain file Uris.
        shareImgUri = getImageContentUri(new File(src));
        // shareImage stays null if opening or decoding throws an IOException, because the catch
        // below only prints the trace.
        shareImage = null;
        System.out.println("shareImgUri:" + shareImgUri);
        try {
            BitmapFactory.Options optionsForWH = new BitmapFactory.Options();
            // With inJustDecodeBounds set, this decode fills only outWidth and outHeight and
            // returns no bitmap. That read uses up the stream, so a second stream is opened for
            // the real decode.
            optionsForWH.inJustDecodeBounds = true;
            optionsForWH.inPreferredConfig = Bitmap.Config.RGB_565;
            InputStream boundsStream = getContentResolver().openInputStream(shareImgUri);
            BitmapFactory.decodeStream(boundsStream, null, optionsForWH);
            boundsStream.close();
            optionsForWH.inSampleSize = calculateInSampleSize(optionsForWH, 500, 500);
            optionsForWH.inJustDecodeBounds = false;
            InputStream imageStream = getContentResolver().openInputStream(shareImgUri);
            shareImage = BitmapFactory.decodeStream(imageStream, null, optionsForWH);
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Picks a sample size from the ratio of each side to the requested size, using the shorter
     * side's ratio so that side ends near the target. For 4000 by 3000 with 500 by 500, the width
     * ratio is round(8.0)=8 and the height ratio is round(6.0)=6; the width is larger, so 6 is
     * returned. A 600 by 400 image enters the branch because 600 exceeds 500, but both ratios
     * round to 1. An image within 500 on both sides keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽度和目标宽度的比率
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            final int heightRatio = Math.round((float) height / (float) reqHeight);

            // use the ratio of the shorter side
            inSampleSize = width > height ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    @Override
    public void initNavBar() {
        txtViewTitle.setText(getString(R.string.storage_and_sharing));

        // An invisible view takes no clicks, so this listener only acts if the button is made
        // visible again.
        btnLeft.setVisibility(View.INVISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveToAlbumActivity.this.finish();
            }
        });

        tv_back.setVisibility(View.INVISIBLE);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveToAlbumActivity.this.finish();
            }
        });

        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveToAlbumActivity.this.finish();
                // Sets a finish flag through SFHelper alongside closing, unlike the other buttons,
                // which only call finish(); CameraIndexActivity reads it and closes too.
                SFHelper.setIsFinish(SaveToAlbumActivity.this,"finish");
            }
        });

        btn_beautify_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns RESULT_OK with "beautifyNext"="true", which CameraIndexActivity reads to
                // clear the photo; MainActivity only looks at the result code.
                intent.putExtra("beautifyNext", "true");
                SaveToAlbumActivity.this.setResult(Activity.RESULT_OK, intent);
                SaveToAlbumActivity.this.finish();
            }
        });
    }


    public Uri getImageContentUri(File imageFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(this,
                    getString(R.string.provider_name), imageFile);
        } else {
            return Uri.fromFile(imageFile);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
