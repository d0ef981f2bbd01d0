/*
 * Lets the user take or pick a photo, move, zoom and rotate it under a downloadable frame overlay,
 * and save what the root view shows as a JPEG. When attached to the window, it fetches the frame
 * list from the server on a background thread and merges it into a list serialized in
 * SharedPreferences. It then builds a thumbnail strip and category tabs from that stored list and
 * offers a camera-or-gallery dialog. Camera and gallery results return through onActivityResult
 * into showImage, which decodes and downsizes the picture and enables the save and rotate buttons.
 * Saving captures root, writes it to the app's image directory off the UI thread and opens
 * SaveToAlbumActivity; that screen's result and a shared finish flag read in onResume decide
 * whether this screen is reset or closed. The isSave flag tracks unsaved work, so the back key and
 * the nav button ask before leaving.
 */
package sources.main.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bj.utls.CodeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.entity.ImageFrame;
import sources.main.global.Predefine;
import sources.main.global.SFApplication;
import sources.main.global.SFConfigure;
import sources.main.utility.SFHelper;

/**
 * 相机入口
 */
@ContentView(R.layout.activity_camera_index)
public class CameraIndexActivity extends SFBasicActivity{

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; RESULT_CAMERA,
     * RESULT_PHOTOGALLERY and RESULT_BEAUTIFY_NEXT are the ones this screen starts and handles.
     */
    static final int RESULT_FINISH = 10004;
    static final int RESULT_BEAUTIFY_NEXT = 10003;
    static final int RESULT_CAMERA = 10002;
    static final int RESULT_PHOTOGALLERY = 10001;
    private static final String TAG = CameraIndexActivity.class.getSimpleName();
    /**
     * Message code the picker's close path sends once the overlay image has loaded, telling
     * mHandler to restore root to the full screen size.
     */
    private static final int HANDLE_CATEG_CLOSE = 4659;

    @InjectView(R.id.txtViewTitle)
    TextView txtViewTitle;
    @InjectView(R.id.btnLeft)
    ImageButton btnLeft;
    @InjectView(R.id.root)
    RelativeLayout root;
    @InjectView(R.id.gestureImageView)
    GestureImageView gestureImageView;
    @InjectView(R.id.include)
    View include;
    @InjectView(R.id.bottom)
    LinearLayout bottom;
    @InjectView(R.id.show_camera)
    View show_camera;
    @InjectView(R.id.show_photo_gallery)
    View show_photo_gallery;
    @InjectView(R.id.btnSaveFile)
    ImageView btnSaveFile;
    @InjectView(R.id.progressBar)
    ProgressBar progressBar;
    @InjectView(R.id.left)
    View left;
    @InjectView(R.id.right)
    View right;
    @InjectView(R.id.horizontalLinearLayout)
    LinearLayout horizontalLinearLayout;
    /**
     * Overlay showing the chosen frame's full image; strip taps, the picker's close button and
     * onResume all load into it through ImageLoader.
     */
    @InjectView(R.id.image_frame)
    ImageView image_frame;
    @InjectView(R.id.img_photo_frame)
    View img_photo_frame;
    /**
     * Frame picker panel; the open, OK and close buttons each test its visibility before acting,
     * so repeated taps do nothing.
     */
    @InjectView(R.id.rl_show_categ)
    RelativeLayout showCateg;
    @InjectView(R.id.horizontalLinearLayoutCateg)
    LinearLayout horizontalLinearLayoutCateg;
    @InjectView(R.id.btn_categ_close)
    ImageView btn_categ_close;
    @InjectView(R.id.btn_categ_ok)
    ImageView btn_categ_ok;

    static final int rotation_angle = 5;
    /**
     * Set to false after SaveToAlbumActivity reports beautifyNext as true, which makes onResume
     * clear the photo and start over; only a new camera or gallery result sets it back to true.
     */
    boolean showGestureImageDrawable = true;

    /**
     * Created on the UI thread, so messages sent from image loader callbacks are handled there; it
     * only restores root to the screen size saved in initUserInterface.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==HANDLE_CATEG_CLOSE){
                linearParams.height = height;
                linearParams.width = width;
                root.setLayoutParams(linearParams);
            }
        }
    };

    /**
     * Set to the current activity in initDataSource; each newer instance overwrites it.
     */
    public static CameraIndexActivity instance;

    /**
     * Both paths are set by initFile: cameraTempFile is the fixed file the camera app writes to,
     * and imageDirectory is where saved pictures go.
     */
    File cameraTempFile = null;
    File imageDirectory = null;

    /**
     * True while nothing is unsaved. Showing an image, or starting the camera or gallery, clears
     * it; a successful save sets it again. backToMainMenu asks before leaving while it is false.
     */
    boolean isSave;

    /**
     * Private preference file holding the serialized frame list under the key imageFrameList; the
     * download, the strip and the badge updates all read and write that key.
     */
    SharedPreferences mSharedPreferences;
    /**
     * Screen size in pixels from the default display, used to restore root after the picker
     * shrinks it.
     */
    private int width,height;
    /**
     * root's own layout params object; it is edited in place and set back on root to resize it.
     */
    RelativeLayout.LayoutParams linearParams;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initUserInterface wires the views and creates progressDialog, and
        // initFile must run before any camera or save action, since both use the paths it sets.
        initDataSource();
        initUserInterface();
        initFile();
    }

    @Override
    public void initDataSource() {
        super.initDataSource();
        instance = this;
        mSharedPreferences = getSharedPreferences("CAMERA_SHARE", MODE_PRIVATE);
        isSave = true;
        // a "home" flag left from an earlier flow does not close this screen
        SFHelper.setIsFinish(this, "");
    }

    @Override
    public void initUserInterface() {
        super.initUserInterface();
        initNavBar();
        WindowManager wm = this.getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        // Kept so the picker can resize root by editing these params; the cast requires root's
        // parent to be a RelativeLayout.
        linearParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
        show_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCamera();
            }
        });
        btnSaveFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gestureImageView == null){
                    Toast.makeText(CameraIndexActivity.this, getString(R.string.not_choose_photo), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog was made non-cancelable in initUserInterface, so it stays up until
                // the worker thread reports back.
                progressDialog.setMessage(getString(R.string.saving));
                progressDialog.show();
                // Saves exactly what root shows, including the photo's gesture state and the
                // frame overlay, not the source file; the views are drawn here on the UI thread.
                final Bitmap bitmap = takeScreenShot(root);
                // Compressing and writing run off the UI thread; every view change after that is
                // posted back with runOnUiThread.
                new Thread(){
                    public void run() {
                        try{
                            // The name is System.currentTimeMillis() with a .jpg suffix, inside
                            // imageDirectory.
                            final File imageFile = new File(imageDirectory,System.currentTimeMillis()+".jpg");
                            saveFile(bitmap, imageFile.getPath());
                            // The screenshot is only needed for the write, so it is recycled on
                            // success; the failure path leaves it to the garbage collector.
                            if(bitmap != null &&!bitmap.isRecycled()){
                                bitmap.recycle();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isSave = true;
                                    progressDialog.dismiss();
                                    // Asks the media scanner to index the new file so galleries
                                    // list it.
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(imageFile)));
                                    Intent intent = new Intent(CameraIndexActivity.this, SaveToAlbumActivity.class);
                                    intent.putExtra("saveImg",imageFile.getPath());
                                    // The save screen's answer returns as RESULT_BEAUTIFY_NEXT and
                                    // can make onResume reset this screen.
                                    startActivityForResult(intent, RESULT_BEAUTIFY_NEXT);
                                }
                            });
                        }catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // isSave stays false, so leaving still asks for confirmation.
                                    isSave = false;
                                    progressDialog.dismiss();
                                    Toast.makeText(CameraIndexActivity.this, getString(R.string.save_to_album_fail),Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    };
                }.start();
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the photo 90 degrees one way, keeping its position and zoom, with the
                // change animated; the right button adds 90 instead of subtracting it.
                State state = gestureImageView.getController().getState();
                state.set(state.getX(), state.getY(), state.getZoom(), state.getRotation() - 90);
                gestureImageView.getController().animateStateTo(state);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                State state = gestureImageView.getController().getState();
                state.set(state.getX(), state.getY(), state.getZoom(), state.getRotation() + 90);
                gestureImageView.getController().animateStateTo(state);
            }
        });
        gestureImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true while the picker is open consumes every touch, so the photo
                // cannot be moved or zoomed until the picker closes; otherwise the event goes on
                // to the gesture handling.
                if (isShowCateg){
                    return true;
                }else {
                    return false;
                }
            }
        });
        img_photo_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker only when it is hidden: hides the title and bottom bars, blocks
                // photo gestures and shrinks root to 70% on each side, for example 1080x1920
                // becomes 756x1344, with the int cast truncating.
                if (showCateg.getVisibility()==View.GONE){
                    showCateg.setVisibility(View.VISIBLE);
                    include.setVisibility(View.GONE);
                    bottom.setVisibility(View.GONE);
                    isShowCateg = true;
                    linearParams.height = (int) (height*0.7);
                    linearParams.width = (int) (width*0.7);
                    root.setLayoutParams(linearParams);
                }
            }
        });
        btn_categ_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirms the frame that a strip tap last loaded: tempImage becomes lastImage,
                // and isSaveLastImage lets a later close restore it.
                if (showCateg.getVisibility()==View.VISIBLE){
                    showCateg.setVisibility(View.GONE);
                    include.setVisibility(View.VISIBLE);
                    bottom.setVisibility(View.VISIBLE);
                    isShowCateg = false;
                    linearParams.height = height;
                    linearParams.width = width;
                    root.setLayoutParams(linearParams);
                    isSaveLastImage = true;
                    if (progressBar.getVisibility()==View.VISIBLE){
                        progressBar.setVisibility(View.GONE);
                    }
                    lastImage = tempImage;
                }
            }
        });
        btn_categ_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the picker. If a frame was confirmed since the last onResume, it reloads
                // lastImage into the overlay; otherwise it clears the overlay by loading a null
                // URI.
                if (showCateg.getVisibility()==View.VISIBLE){
                    showCateg.setVisibility(View.GONE);
                    include.setVisibility(View.VISIBLE);
                    bottom.setVisibility(View.VISIBLE);
                    isShowCateg = false;
                    if (!lastImage.equalsIgnoreCase("") && isSaveLastImage){
                        ImageLoader.getInstance().displayImage(lastImage, image_frame, SFApplication.options, new SimpleImageLoadingListener(){
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                Message message = Message.obtain();
                                message.what = HANDLE_CATEG_CLOSE;
                                // root is resized only after the overlay has finished loading, by
                                // way of mHandler on the UI thread.
                                mHandler.sendMessage(message);
                            }
                        });
                    }else {
                        ImageLoader.getInstance().displayImage(null, image_frame, SFApplication.options, new SimpleImageLoadingListener(){
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                Message message = Message.obtain();
                                message.what = HANDLE_CATEG_CLOSE;
                                mHandler.sendMessage(message);
                            }
                        });
                    }
                    if (progressBar.getVisibility()==View.VISIBLE){
                        progressBar.setVisibility(View.GONE);
                    }
                    // Also restores root after 100 ms, independent of the load callback, so the
                    // size returns even when the load fails and onLoadingComplete never runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            linearParams.height = height;
                            linearParams.width = width;
                            root.setLayoutParams(linearParams);
                        }
                    }, 100);
                }
            }
        });
        // Pinch zoom is capped at 5x, and two-finger rotation works alongside the 90-degree
        // buttons.
        gestureImageView.getController().getSettings().setMaxZoom(5f);//Zoom Max
        gestureImageView.getController().getSettings().setRotationEnabled(true);
        gestureImageView.getController().setOnGesturesListener(new GestureController.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // A confirmed single tap shows or hides the title bar and the bottom bar together,
                // deciding by the title bar's current visibility.
                if (include.getVisibility() == View.GONE){
                    include.setVisibility(View.VISIBLE);
                    bottom.setVisibility(View.VISIBLE);
                }else {
                    include.setVisibility(View.GONE);
                    bottom.setVisibility(View.GONE);
                }
                return false;
            }
        });
        show_photo_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoGallery();
            }
        });
        // Save and both rotate buttons stay dimmed and disabled until showImage has a picture.
        setButtonsState(0.5f, false);
        // Created last here; onAttachedToWindow and the save button both show it, and it cannot be
        // cancelled by the user.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
    }
    /**
     * Applies one alpha and one enabled state to save and both rotate buttons: 0.5 and disabled
     * before an image, 1.0 and enabled after.
     */
    private void setButtonsState(final float alpha, boolean enabled) {
        btnSaveFile.setAlpha(alpha);
        btnSaveFile.setEnabled(enabled);
        left.setAlpha(alpha);
        left.setEnabled(enabled);
        right.setAlpha(alpha);
        right.setEnabled(enabled);
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The whole frame list refresh runs on a new thread because it makes a blocking network
        // call; dialogs and views are touched only through runOnUiThread.
        new Thread(){
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });
                try {
                    if (SFHelper.isNetworkAvailable(CameraIndexActivity.this)){
                        String result = CodeUtils.getUrl(Predefine.sb_API+"?m=Element&a=List",10000 ,10000);
                        String elementListUrl = Predefine.sb_API+"?m=Element&a=List";
                        Log.i("==========","json url: " + elementListUrl);
                        // The response must be a JSON object with a Data array; every field is
                        // read with getString, so one missing field throws and ends the refresh.
                        JSONObject json = new JSONObject(result);
                        JSONArray data = json.getJSONArray("Data");
                        ArrayList<ImageFrame> imageFrameLisT = new ArrayList<ImageFrame>();
                        for(int i=0;i<data.length();i++){
                            JSONObject json_data = data.getJSONObject(i);
                            ImageFrame imageFrame = new ImageFrame();
                            imageFrame.Type = json_data.getString("Type");
                            imageFrame.ID = json_data.getString("ID");
                            imageFrame.Name = json_data.getString("Name");
                            imageFrame.Name_en = json_data.getString("Name_en");
                            imageFrame.Name_pt = json_data.getString("Name_pt");
                            imageFrame.Category = json_data.getString("Category");
                            imageFrame.Category_en = json_data.getString("Category_en");
                            imageFrame.Category_pt = json_data.getString("Category_pt");
                            imageFrame.Image = json_data.getString("Image");
                            imageFrame.Order = json_data.getString("Order");
                            imageFrame.LastModified = json_data.getString("LastModified");
                            imageFrame.Thumbnail = json_data.getString("Thumbnail");
                            // Every fetched entry starts with the new badge shown, until the user
                            // taps it.
                            imageFrame.isShowThumbnail = "true";
                            imageFrameLisT.add(imageFrame);
                        }
                        JSONObject Pages = json.getJSONObject("Pages");
                        String Totals = Pages.getString("Total");
                        ArrayList<ImageFrame> lastImageFrameList = (ArrayList<ImageFrame>) CodeUtils.getSerializable(mSharedPreferences, "imageFrameList");
                        // When the cached list size equals Pages.Total, entries are replaced from
                        // index 0 up to the first whose Image and ID both match; later cached
                        // entries keep their seen flags. For example, with 3 cached frames where
                        // only frame 0 differs, frame 0 is replaced and the loop stops at frame 1.
                        // Otherwise the fetched list replaces the cache.
                        if (lastImageFrameList!=null){
                            if (Integer.parseInt(Totals)==lastImageFrameList.size()){
                                // Replace entries up to the first one that is unchanged
                                for (int i = 0; i < lastImageFrameList.size(); i++) {
                                    if (lastImageFrameList.get(i).Image.equalsIgnoreCase(imageFrameLisT.get(i).Image)&& lastImageFrameList.get(i).ID.equalsIgnoreCase(imageFrameLisT.get(i).ID)){
                                        break;
                                    }else {
                                        lastImageFrameList.set(i, imageFrameLisT.get(i));
                                    }
                                }
                                CodeUtils.putSerializable(mSharedPreferences, "imageFrameList", lastImageFrameList);
                            }else {
                                CodeUtils.putSerializable(mSharedPreferences, "imageFrameList", imageFrameLisT);
                            }
                        }else {
                            CodeUtils.putSerializable(mSharedPreferences, "imageFrameList", imageFrameLisT);
                        }
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CameraIndexActivity.this,getString(R.string.please_online),Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                // Runs whether the refresh succeeded, failed or was skipped offline. It builds the
                // strip from whatever list is stored and still shows the camera-or-gallery dialog
                // when nothing is stored.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        ArrayList<ImageFrame> finalImageFrameList = (ArrayList<ImageFrame>) CodeUtils.getSerializable(mSharedPreferences,"imageFrameList");
                        if (finalImageFrameList!=null){
                            initImageFrame(finalImageFrameList);
                        }
                        showDialog();
                    }
                });
            }
        }.start();
    }
    /**
     * Item 0 opens the camera and any other item the gallery; the positive button only dismisses
     * the dialog.
     */
    void showDialog(){
        String[] items = new String[] {getString(R.string.choose_from_camera),getString(R.string.choose_from_photolib)};
        AlertDialog.Builder builder = new AlertDialog.Builder(CameraIndexActivity.this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton==0){
                    showCamera();
                }else {
                    showPhotoGallery();
                }
            }
        });
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Adds one thumbnail per frame in list order, then derives the category tabs; strip positions
     * match indexes in the stored list.
     */
    private void initImageFrame(ArrayList<ImageFrame> imageFrameList){
        for (int i = 0; i < imageFrameList.size(); i++) {
            System.out.println(" ------ "+imageFrameList.get(i).Image);
            initImageFrameView(imageFrameList, i);
        }
        initImageTypeList(imageFrameList);
        initImageTypeListTextView(imageFrameList);
    }
    private ArrayList<String> imageTypeList = new ArrayList<String>();
    /**
     * Tab labels: the localized all label first, then each distinct Category in first-seen order,
     * compared without case. For example, categories Love, love and Sea give all, Love, Sea. The
     * field is only appended to.
     */
    private void initImageTypeList(ArrayList<ImageFrame> imageFrameList) {
        imageTypeList.add(getString(R.string.all));
        for (int i = 0; i < imageFrameList.size(); i++) {
            String imageType = imageFrameList.get(i).Category;
            boolean isHave = false;
            if (imageType != null) {
                for (String imageTypeTemp: imageTypeList) {
                    if (imageTypeTemp.equalsIgnoreCase(imageType)) {
                        isHave = true;
                        break;
                    }
                }
            }
            if (!isHave) {
                imageTypeList.add(imageType);
            }
        }
    }
    /**
     * Tab views in the same order as imageTypeList, so one index selects both.
     */
    private ArrayList<TextView> textViews = new ArrayList<TextView>();
    /**
     * Each tab carries its category text as its tag. A click highlights that tab and rebuilds the
     * strip for its category; the first tab, the all label, starts highlighted.
     */
    private void initImageTypeListTextView(final ArrayList<ImageFrame> imageFrameList) {
        for (int i = 0; i < imageTypeList.size(); i++) {
            TextView tv = new TextView(this);
            tv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setPadding(0, 0, 20, 0);
            tv.setText(imageTypeList.get(i).toString());
            textViews.add(tv);
            horizontalLinearLayoutCateg.addView(tv);
            horizontalLinearLayoutCateg.setTag(tv);
            tv.setTag(imageTypeList.get(i));
            // Captured per iteration so each listener highlights its own tab.
            final int tag = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTVColor(tag);
                    String imageType = tv.getTag().toString();
                    showImageFrame(imageFrameList, imageType);
                }
            });
        }
        textViews.get(0).setTextColor(getResources().getColor(R.color.calItemTitile));
    }
    /**
     * Gives the tab at curren the highlight colour and every other tab white.
     */
    private void setTVColor(int curren){
        for (int i = 0; i < textViews.size(); i++) {
            if (i==curren){
                textViews.get(i).setTextColor(getResources().getColor(R.color.calItemTitile));
            }else {
                textViews.get(i).setTextColor(Color.WHITE);
            }
        }
    }
    /**
     * Empties the strip and re-adds frames: all of them when type equals the all label ignoring
     * case, otherwise those whose Category matches ignoring case. The indexes passed on are
     * full-list positions, so badge and tap updates hit the right stored entry.
     */
    private void showImageFrame(ArrayList<ImageFrame> imageFrameList, String type) {
        horizontalLinearLayout.removeAllViews();
        if (type.equalsIgnoreCase(getString(R.string.all))) {
            for (int i = 0; i < imageFrameList.size(); i++) {
                initImageFrameView(imageFrameList, i);
            }
        }else {
            for (int i = 0; i < imageFrameList.size(); i++) {
                if (imageFrameList.get(i).Category.equalsIgnoreCase(type)) {
                    initImageFrameView(imageFrameList, i);
                }
            }
        }
    }
    /**
     * Picker state: isShowCateg blocks photo gestures while the picker is open; tempImage is the
     * frame last loaded by a strip tap; lastImage is the one confirmed with OK; isSaveLastImage
     * says whether a confirmation happened since the last onResume.
     */
    boolean isShowCateg = false;
    boolean isSaveLastImage = false;
    private String lastImage = "";
    private String tempImage = "";
    /**
     * Inflates one thumbnail cell and appends it to the strip. It reads the badge flag and URLs
     * from the list read back from preferences at index, not from the list passed in, so that
     * stored list must exist and hold more than index entries.
     */
    private void initImageFrameView(final ArrayList<ImageFrame> finalImageFrameList, final int index){
        RelativeLayout imageFrame = (RelativeLayout) LayoutInflater.from(CameraIndexActivity.this).inflate(R.layout.image_frame, null);
        ImageView imageView = (ImageView)imageFrame.findViewById(R.id.image);
        final ImageView imageNew = (ImageView)imageFrame.findViewById(R.id.img_new);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding_10 = getResources().getDimensionPixelSize(R.dimen.DP_10);
        lp.rightMargin = padding_10;
        imageFrame.setLayoutParams(lp);
        horizontalLinearLayout.addView(imageFrame);
        final ArrayList<ImageFrame> cachedImageFrameList = (ArrayList<ImageFrame>) CodeUtils.getSerializable(mSharedPreferences,"imageFrameList");
        // isShowThumbnail is a string: "false" hides the new badge, and any other value leaves it
        // visible.
        if (cachedImageFrameList.get(index).isShowThumbnail.equalsIgnoreCase("false")){
            imageNew.setVisibility(View.INVISIBLE);
        }
        // Thumbnail load failures are ignored here.
        ImageLoader.getInstance().displayImage(cachedImageFrameList.get(index).Thumbnail, imageView, SFApplication.options, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingFailed(java.lang.String imageUri, android.view.View view, FailReason failReason) {

            }
        });
        // The tag holds this cell's frame, which the tap handler reads back for the full image
        // URL.
        imageFrame.setTag(cachedImageFrameList.get(index));
        imageFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar stays visible until the full image loads or fails.
                progressBar.setVisibility(View.VISIBLE);
                if (imageNew.getVisibility() == View.VISIBLE) {
                    imageNew.setVisibility(View.INVISIBLE);
                }
                // Marks this frame as seen in the list stored now (other taps may have changed it)
                // and writes that list back, so the badge stays hidden on the next launch.
                ImageFrame imageFrame = cachedImageFrameList.get(index);
                imageFrame.isShowThumbnail = "false";
                ArrayList<ImageFrame> storedImageFrameList = (ArrayList<ImageFrame>) CodeUtils.getSerializable(mSharedPreferences,"imageFrameList");
                storedImageFrameList.set(index, imageFrame);
                CodeUtils.putSerializable(mSharedPreferences, "imageFrameList", storedImageFrameList);
                ImageFrame tappedFrame = (ImageFrame)view.getTag();
                // Loads the full frame into the overlay. Only a successful load records it in
                // tempImage, so OK confirms the last frame that actually loaded.
                ImageLoader.getInstance().displayImage(tappedFrame.Image, image_frame, SFApplication.options, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(CameraIndexActivity.this,R.string.pictures_fail_to_load, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        tempImage = tappedFrame.Image;
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public void initNavBar() {
        // The back arrow runs the same unsaved-change check as the hardware back key.
        txtViewTitle.setText(getString(R.string.menu_photo_frame));
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMainMenu();
            }
        });
    }
    /**
     * With unsaved work it asks first: yes finishes, and no only closes the dialog. Otherwise it
     * finishes at once; since isSave starts true, back before any photo closes straight away.
     */
    private void backToMainMenu() {
        if (!isSave) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(CameraIndexActivity.this);
            alertDialog.setTitle("");
            alertDialog.setMessage(getString(R.string.not_save_photo_back));
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            alertDialog.setNegativeButton(android.R.string.no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            alertDialog.show();
            return;
        }
        finish();
    }
    /**
     * Renders v through its drawing cache and returns a bitmap made from that cache before the
     * cache is turned off and destroyed.
     */
    public static Bitmap takeScreenShot(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        v.destroyDrawingCache();
        return b;
    }
    /**
     * Writes a JPEG at quality 100; a failed write is logged and thrown to the caller.
     */
    public static void saveFile(Bitmap bitmap, String strFileName) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strFileName);
            // compress reports failure by returning false rather than throwing, so that case is
            // turned into an IOException for the caller.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("cannot write " + strFileName);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Close errors are only printed, so they never replace the outcome of the write.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    ProgressDialog progressDialog = null;
    /**
     * Builds paths under external storage in a folder named after the package: cameraTempFile.jpg
     * for captures and a StudentBlog subfolder for saved pictures. Folder creation failures are
     * only printed, so a missing folder shows up later as a failed write.
     */
    public void  initFile(){
        File packageFile = new File(Environment.getExternalStorageDirectory(), getPackageName());
        cameraTempFile = new File(packageFile,"cameraTempFile.jpg");
        imageDirectory = new File(packageFile,"StudentBlog");
        if (!packageFile.exists()){
            try {
                FileUtils.forceMkdir(packageFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!imageDirectory.exists()){
            try {
                FileUtils.forceMkdir(imageDirectory);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        System.out.println(" packageFile "+packageFile.getPath());
        System.out.println(" cameraTempFile "+cameraTempFile.getPath());
        System.out.println(" imageDirectory "+imageDirectory.getPath());
    }
    /**
     * Picks from the external image store through a chooser. isSave is cleared as soon as the
     * picker starts, even if the user then cancels.
     */
    protected void showPhotoGallery(){
        Intent pickIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(pickIntent, getString(R.string.choose_image)),RESULT_PHOTOGALLERY);
        isSave = false;
    }
    /**
     * Deletes any earlier capture first, so a camera that returns OK without writing leaves no
     * file and showImage does nothing. EXTRA_OUTPUT makes the camera app write its result to
     * cameraTempFile.
     */
    public void showCamera() {
        if(cameraTempFile.exists()){
            FileUtils.deleteQuietly(cameraTempFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraTempFile));
        startActivityForResult(intent, RESULT_CAMERA);
        isSave = false;
    }
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user's language setting is applied again on every result, before any toast or dialog
        // text is built.
        SFConfigure.initUserLanguage(getApplicationContext());
        switch (requestCode){
            case RESULT_CAMERA:
                // Only an OK result is shown; a cancelled capture keeps the current photo,
                // although showCamera already cleared isSave.
                if (resultCode == RESULT_OK){
                    showImage(cameraTempFile);
                    showGestureImageDrawable = true;
                }
                break;
            case RESULT_PHOTOGALLERY:
                if (resultCode == RESULT_OK){
                    Cursor cursor;
                    Uri originalUri_select = null;
                    String thePath = null;
                    originalUri_select = data.getData();
                    String[] proj = { MediaStore.Images.Media.DATA };
                    // Turns the picked content URI into a file path through the DATA column; a
                    // provider without that column, a row or a path gives no picture.
                    cursor = managedQuery(originalUri_select, proj, null, null, null);
                    int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column_index >= 0 && cursor.moveToFirst()) {
                        thePath = cursor.getString(column_index);
                    }
                    if (thePath == null) {
                        Toast.makeText(this, R.string.pictures_fail_to_load, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    showImage(new File(thePath));
                    showGestureImageDrawable = true;
                }
                break;
            case RESULT_BEAUTIFY_NEXT:
                // SaveToAlbumActivity answers through the beautifyNext extra: "true" makes the
                // following onResume clear this screen for a new photo, and any other value keeps
                // the current one. With no data, the flag is unchanged.
                if (data!=null){
                    Bundle bundle = data.getExtras();
                    String isBeautifyNext = bundle.getString("beautifyNext");
                    if (isBeautifyNext.equalsIgnoreCase("true")) {
                        showGestureImageDrawable = false;
                    }else {
                        showGestureImageDrawable = true;
                    }
                }
                break;
            default:
                break;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the photo bitmap that showImage keeps in imageBitmap.
        if (imageBitmap!=null&&!imageBitmap.isRecycled()){
            imageBitmap.recycle();
        }
    }
    /**
     * Bitmap currently shown in gestureImageView; this activity recycles it when a new image
     * replaces it and on destroy.
     */
    Bitmap imageBitmap = null;
    public void showImage(File imageFile){
        if (!imageFile.exists()){
            return;
        }
        // A large image is decoded subsampled (by a power of two that keeps its longer side at
        // 3379 px or more); decodeFile returns null for an unreadable image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), options);
        // For example, 8000x6000 gives 8000 / 3379 = 2, so the image decodes at 4000x3000.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 3379);
        options.inJustDecodeBounds = false;
        Bitmap resourceBitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
        if (resourceBitmap == null) {
            Toast.makeText(this, R.string.pictures_fail_to_load, Toast.LENGTH_SHORT).show();
            return;
        }
        int height = resourceBitmap.getHeight();
        int width = resourceBitmap.getWidth();
        int resizeValue = 3379;
        Bitmap resizeBitmap = null;
        // If a side is still over 3379 px, the image is scaled so the longer side becomes 3379:
        // 4000x3000 scales by 3379/4000 = 0.84475 to about 3379x2534, and the decoded source is
        // then recycled.
        if (height > resizeValue || width > resizeValue) {
            int maxValue;
            if (height > width) {
                maxValue = height;
            }else {
                maxValue = width;
            }
            float scale = ((float) resizeValue / maxValue);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            resizeBitmap = Bitmap.createBitmap(resourceBitmap, 0, 0, resourceBitmap.getWidth(), resourceBitmap.getHeight(), matrix, true);
            Log.d(TAG, " scale  " + scale);
            Log.d(TAG, " resourceBitmap  " + resourceBitmap.getWidth() + " " + resourceBitmap.getHeight());
            Log.d(TAG, " resizeBitmap  " + resizeBitmap.getWidth() + " " + resizeBitmap.getHeight());
            if (resourceBitmap!=null&&!resourceBitmap.isRecycled()){
                resourceBitmap.recycle();
            }
        }else {
            resizeBitmap = resourceBitmap;
        }
        // The view drops its old drawable before the old bitmap is recycled, so it never draws a
        // recycled bitmap.
        gestureImageView.setImageDrawable(null);
        if (imageBitmap!=null&&!imageBitmap.isRecycled()){
            imageBitmap.recycle();
        }
        imageBitmap = resizeBitmap;
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), resizeBitmap);
        gestureImageView.setImageDrawable(bitmapDrawable);
        // A shown photo enables save and rotate and counts as unsaved work.
        setButtonsState(1.0f, true);
        isSave = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // "home" after saving closes this screen too, so the hub shows
        if ("finish".equals(SFHelper.getIsFinish(this))) {
            SFHelper.setIsFinish(this, "");
            finish();
            return;
        }
        // After the save screen asked for a new photo, this clears the photo and overlay, offers
        // the camera or gallery again, hides the picker and disables the buttons. The flag is not
        // reset here, so this repeats on each resume until a new picture arrives.
        if (!showGestureImageDrawable){
            gestureImageView.setImageDrawable(null);
            showDialog();
            ImageLoader.getInstance().displayImage(null, image_frame, SFApplication.options, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingFailed(java.lang.String imageUri, android.view.View view, FailReason failReason) {

                }
            });
            if (showCateg.getVisibility() == View.VISIBLE) {
                showCateg.setVisibility(View.GONE);
                bottom.setVisibility(View.VISIBLE);
            }
            setButtonsState(0.5f, false);
        }
        // A frame confirmed before this resume is no longer restored by the picker's close button;
        // close clears the overlay instead until OK is pressed again.
        isSaveLastImage = false;
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same unsaved-change check as the nav bar arrow.
        backToMainMenu();
    }
}
