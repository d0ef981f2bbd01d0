/*
 * Shows the signed-in user's own profile screen: nickname, round profile picture, a one-line
 * education summary built from the lookup lists held in SFConfigure, and two icons that switch
 * drawables when friend requests or chat messages look new. Newness is judged by joining the IDs
 * the server returns into one string and comparing it with a string stored under the "SFPF" shared
 * preferences. updateDS starts the friend-request and chat-list requests through updateMutliDS;
 * each request raises apiFinishCount when sent and lowers it in every callback before calling
 * checkCanRefreshDS, and refreshDS then repaints the views. The user can also pick or shoot a new
 * picture, which is uploaded and then reloaded past the image caches, open the profile editor that
 * matches the user type, or log out.
 */
package sources.main.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.entity.ChatRecord;
import sources.main.entity.Country;
import sources.main.entity.FriendRequest;
import sources.main.entity.MajorArea;
import sources.main.entity.MajorArea2;
import sources.main.entity.MiddleSchool;
import sources.main.entity.StudyLevel;
import sources.main.entity.University;
import sources.main.global.Predefine;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

/**
 * @description 個人界面
 */
@ContentView(R.layout.activity_me)
public class MeActivity extends SFBasicActivity{
    @InjectView(R.id.btnLeft) ImageButton btnLeft;
    @InjectView(R.id.btnRight1) ImageButton btnRight1;
    @InjectView(R.id.btnRight2) ImageButton btnRight2;
    
    @InjectView(R.id.txtViewTitle) TextView txtViewTitle;
    @InjectView(R.id.txtViewName) TextView txtViewName;
    @InjectView(R.id.txtViewEducation) TextView txtViewEducation;
    @InjectView(R.id.imgViewUser) ImageView imgViewUser;
    
    @InjectView(R.id.btnFriends) Button btnFriends;
    @InjectView(R.id.btnFriendSuggest) Button btnFriendSuggest;
    @InjectView(R.id.btnFriendRequest) Button btnFriendRequest;
    /**
     * The icon image shown beside the friend-request button; refreshIconRedDot swaps its drawable
     * according to hasFDRequest.
     */
    @InjectView(R.id.imgViewFriendRequest) ImageView imgViewFriendRequest;
    @InjectView(R.id.btnMsg) Button btnMsg;
    @InjectView(R.id.imgViewMsg) ImageView imgViewMsg;
    
    /**
     * True when the last friend-request check found requests that differ from the stored list. It
     * is cleared when the friend-request screen is opened.
     */
    boolean hasFDRequest;
    /**
     * True when the last chat-list check found message IDs that differ from the stored list. It is
     * cleared when the chat list is opened.
     */
    boolean hasNewMsg;
    
    /**
     * The picture file chosen for upload. It is set from the camera's temp.jpg or from the gallery
     * item's file path, and it is read by updateProfileImg.
     */
    File usrIconFile;
    /**
     * Request codes passed to startActivityForResult, so that onActivityResult can tell a camera
     * result from a gallery result.
     */
    final int ACTION_REQUEST_CAMERA = 1;
    final int ACTION_REQUEST_GALLERY = 2;
    
    /**
     * Sent as the "p" page parameter of both list requests. Nothing in this class assigns it, so
     * it keeps the int default of 0 here.
     */
    int page;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Flags are reset in initDataSource before initUserInterface wires the buttons, so the
        // click handlers always start from false.
        super.onCreate(savedInstanceState);
        initDataSource();
        initUserInterface();
        
        // Records one analytics event with a fixed name each time the screen is created.
        FlurryAgent.logEvent("\u6211\u7684");
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // The session check runs once, on the first resume only. Later resumes skip it.
        if(isFirstLoad){
            isFirstLoad = false;
            checkUserSession();
        }
        
        // The flag is cleared before the session refresh so that it is acted on only once. While a
        // load is running, the flag is left set and is handled on a later resume.
        if(SFConfigure.getInstance().neeedUpdateMeDetail && isLoading == false){
            SFConfigure.getInstance().neeedUpdateMeDetail = false;
            updateSessionId(SFConfigure.getInstance().user.getUsername(),SFConfigure.getInstance().user.getPassword());
        }
        
        // Repaints both icons on every resume. A flag cleared by opening the friend-request or
        // chat screen therefore shows the plain icon on return.
        refreshIconRedDot();
    }
    
    @Override
    public void initDataSource() {
        super.initDataSource();
        
        hasFDRequest = false;
        hasNewMsg = false;
    }
    
    @Override
    public void initUserInterface() {
        super.initUserInterface();
        initNavBar();
        
        // Tapping the profile picture opens the camera or gallery choice.
        imgViewUser.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                selectImage();
            }
            
        });
        
        // 好友列表
        btnFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(MeActivity.this, FriendListActivity.class);
                startActivity(intent);
            }
        });
        
        // 好友推荐
        btnFriendSuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(MeActivity.this, FriendSuggestActivity.class);
                startActivity(intent);
            }
        });
        
        // 好友要求
        btnFriendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The flag is cleared before leaving, so the icon is plain when onResume repaints
                // it. A later check can set it again.
                hasFDRequest = false;
                
                Intent intent = new Intent();
                intent.setClass(MeActivity.this, FriendRequestActivity.class);
                startActivity(intent);
            }
        });
        
        // 私訊
        btnMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same as the friend-request button: the flag is cleared so the returning onResume
                // shows the plain message icon.
                hasNewMsg = false;
                
                Intent intent = new Intent();
                intent.setClass(MeActivity.this, ChatListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initNavBar() {
        txtViewTitle.setText(R.string.menu_me);
        
        btnLeft.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View view) {  
                MeActivity.this.finish();
            }  
        });
        
        btnRight1.setImageResource(R.drawable.img_edit);
        btnRight1.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View view) {  
                Intent intent = new Intent();
                // The stored user type is a string that is parsed as a number here. Types 1, 2 and
                // 3 each open their own info screen in edit mode.
                switch (Integer.parseInt(SFConfigure.getInstance().user.getUsertype())) {
                case 1:
                    intent.setClass(MeActivity.this, InfoType1Activity.class);
                    intent.putExtra("isEditMode", true);
                    break;
                case 2:
                    intent.setClass(MeActivity.this, InfoType2Activity.class);
                    intent.putExtra("isEditMode", true);
                    break;
                case 3:
                    intent.setClass(MeActivity.this, InfoType3Activity.class);
                    intent.putExtra("isEditMode", true);
                    break;
                default:
                    break;
                }
                startActivity(intent);
            }  
        });
        
        btnRight2.setImageResource(R.drawable.img_logout);
        btnRight2.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View view) {  
                // Logging out asks for confirmation first; only the positive button calls
                // userLogout.
                AlertDialog.Builder builder = new AlertDialog.Builder(MeActivity.this);
                builder.setMessage(getString(R.string.confirm_logout));                         
                // Not cancelable, so back or an outside tap cannot dismiss the dialog; the user
                // must pick one of the two buttons.
                builder.setCancelable(false);  
                builder.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog, int which) {  
                        // 帳號登出
                        userLogout();
                    }  
                });  
                builder.setNegativeButton(R.string.cancel,  
                        new DialogInterface.OnClickListener() {  
                            @Override  
                            public void onClick(DialogInterface dialog, int which) {  
                                // DO Nothing  
                            }  
                        });  
                AlertDialog alert = builder.create();  
                alert.show();
            }  
        });
    }  
    
    private void userLogout() {
        // Without a network the user only gets a toast and stays logged in; no local logout
        // happens.
        if (SFHelper.isNetworkAvailable(this) == false) {
            Toast.makeText(this, this.getString(R.string.please_online), Toast.LENGTH_LONG).show();
            return;
        }
        
        RequestParams params = new RequestParams();
        params.put("username", SFConfigure.getInstance().user.getUsername());
        params.put("password", SFConfigure.getInstance().user.getPassword());

        showProgressDialog();
        // The logout request sends the stored username and password.
        SFDataUpdater.post("?m=User&a=Logout&os=android", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jobj) {
                // Local logout and push re-registration run before the dialog is dismissed and the
                // screen closes.
                SFConfigure.setUserLogout(MeActivity.this);
                SFConfigure.registerPushNotificationService(MeActivity.this);

                if (pDialog != null && pDialog.isShowing()) { pDialog.dismiss(); pDialog = null; }
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failed logout request ends the same way as a successful one, so the user is
                // logged out locally whatever the server answers.
                SFConfigure.setUserLogout(MeActivity.this);
                SFConfigure.registerPushNotificationService(MeActivity.this);

                if (pDialog != null && pDialog.isShowing()) { pDialog.dismiss(); pDialog = null; }
                finish();
            }
        });
    }
    
    @Override
    public void updateMutliDS() {
        super.updateMutliDS();
        // Both helpers send their requests asynchronously. Each finishes on its own and reports
        // through apiFinishCount and checkCanRefreshDS.
        updateFDRequest(); // 好友要求
        updateFDChat(); // 私訊
    }
    
    /**
     * 好友要求
     */
    private void updateFDRequest(){
        // When offline, the helper returns before touching apiFinishCount, so no count is left
        // waiting for a callback.
        if (SFHelper.isNetworkAvailable(this) == false) {
            Toast.makeText(this, this.getString(R.string.please_online), Toast.LENGTH_LONG).show();
            return;
        }
        
        RequestParams params = new RequestParams();
        // The session id authenticates the request; "p" and "pp" pick the page and the page size.
        params.put("sid", SFConfigure.getInstance().sid);
        params.put("p", page);
        params.put("pp", Predefine.per_page);

        isLoading = true;
        showProgressDialog();
        // The count is raised before posting, and every callback below lowers it once, so it
        // tracks requests still in flight.
        apiFinishCount++;
        SFDataUpdater.post("?m=Friend&a=Request&os=android", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    SharedPreferences sp = MeActivity.this.getSharedPreferences("SFPF", MODE_PRIVATE);
                    // An empty "Error" string means success. A response with no "Error" key makes
                    // getString throw, which lands in the catch block and is counted as an error.
                    if(response.getString("Error") != null && StringUtils.isEmpty(response.getString("Error"))){
                        JSONArray reqArray = response.getJSONArray("Data");
                        String oldReqIDs =sp.getString("fdRequest", "");
                        String newReqIDs = "";
                        
                        // Three cases: nothing stored and at least one request means new; an empty
                        // list means nothing new; otherwise the joined IDs are compared. On a
                        // match the flag keeps its earlier value.
                        if(oldReqIDs.equals("") && reqArray.length() > 0){
                            hasFDRequest = true;
                        }
                        else if(reqArray.length() == 0){
                            hasFDRequest = false;
                        }
                        else{
                            // Joins usernames with a trailing underscore. For example, requests
                            // from "amy" and "bob" give "amy_bob_", and that string is compared
                            // with the "fdRequest" value.
                            for (int i = 0; i < reqArray.length(); i++){
                                JSONObject obj = reqArray.getJSONObject(i);
                                FriendRequest request = (new Gson()).fromJson(obj.toString(), new TypeToken<FriendRequest>(){}.getType());
                                newReqIDs += request.getUsername() + "_";
                            }
                            
                            // Any difference counts as new, including a reorder. Both "bob_amy_"
                            // and "amy_bob_" mark new requests against each other.
                            if(oldReqIDs.equals(newReqIDs) == false){
                                hasFDRequest = true;
                            }
                        }
                    }
                    else {
                        // A server-reported error still lowers the in-flight count below, so
                        // checkCanRefreshDS runs for every finished request.
                        apiErrorCount++;
                    }

                    apiFinishCount--;
                    checkCanRefreshDS();
                    
                } catch (JSONException e) {
                    // A malformed item or a missing key is counted as an error, and the request is
                    // closed out the same way as a normal finish.
                    e.printStackTrace();
                    apiErrorCount++;
                    apiFinishCount--;
                    checkCanRefreshDS();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Network or HTTP failure with a JSON body: counted as an error and closed out
                // like the other paths.
                apiErrorCount++;
                
                apiFinishCount--;
                checkCanRefreshDS();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure whose body is not JSON arrives here and ends the same way.
                apiErrorCount++;
                apiFinishCount--;
                checkCanRefreshDS();
            }
        });
    }
    
    /**
     * 私訊
     */
    private void updateFDChat(){
        // Same flow as updateFDRequest, against the message board list, with the result compared
        // against the "lastChatMsgId" preference.
        if (SFHelper.isNetworkAvailable(this) == false) {
            Toast.makeText(this, this.getString(R.string.please_online), Toast.LENGTH_LONG).show();
            return;
        }
        
        RequestParams params = new RequestParams();
        params.put("sid", SFConfigure.getInstance().sid);
        params.put("p", page);
        params.put("pp", Predefine.per_page);

        isLoading = true;
        showProgressDialog();
        apiFinishCount++;
        SFDataUpdater.post("?m=Msgboard&a=List&os=android", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    SharedPreferences sp = MeActivity.this.getSharedPreferences("SFPF", MODE_PRIVATE);
                    if(response.getString("Error") != null && StringUtils.isEmpty(response.getString("Error"))){
                        JSONArray msgArray = response.getJSONArray("Data");
                        // The stored value is compared as a whole joined string, not as a single
                        // latest ID.
                        String oldMsgIDs =sp.getString("lastChatMsgId", "");
                        String newMsgIDs = "";
                        
                        // The same three cases as friend requests: nothing stored with messages,
                        // an empty list, or a string comparison.
                        if(oldMsgIDs.equals("") && msgArray.length() > 0){
                            hasNewMsg = true;
                        }
                        else if(msgArray.length() == 0){
                            hasNewMsg = false;
                        }
                        else{
                            for (int i = 0; i < msgArray.length(); i++){
                                JSONObject obj = msgArray.getJSONObject(i);
                                ChatRecord record = (new Gson()).fromJson(obj.toString(), new TypeToken<ChatRecord>(){}.getType());
                                // Message IDs 12 and 15 join to "12_15_". Any mismatch with the
                                // stored string sets hasNewMsg.
                                newMsgIDs += record.getMsgid() + "_";
                            }
                            
                            if(oldMsgIDs.equals(newMsgIDs) == false){
                                hasNewMsg = true;
                            }
                        }
                    }
                    else {
                        apiErrorCount++;
                    }

                    apiFinishCount--;
                    checkCanRefreshDS();
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiErrorCount++;
                    apiFinishCount--;
                    checkCanRefreshDS();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                apiErrorCount++;
                
                apiFinishCount--;
                checkCanRefreshDS();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure whose body is not JSON arrives here and ends the same way.
                apiErrorCount++;
                apiFinishCount--;
                checkCanRefreshDS();
            }
        });
    }

    @Override
    public void updateDS() {
        // Offline, the screen is still repainted from the data already held in SFConfigure,
        // without any requests.
        if (SFHelper.isNetworkAvailable(this) == false) {
            Toast.makeText(this, this.getString(R.string.please_online), Toast.LENGTH_LONG).show();
            refreshDS();
            return;
        }
        
        isLoading = true;
        showProgressDialog();
        
        updateMutliDS();
        
        // If the helpers left the count at zero, no callback will ever call checkCanRefreshDS, so
        // it is called here to finish the cycle.
        if(apiFinishCount == 0){
            checkCanRefreshDS();
        }
    }
    
    @Override
    public void refreshDS(){
        // Repaints name, picture, education line and both icons from the current user data and
        // flags.
        super.refreshDS();
        
        txtViewName.setText(SFConfigure.getInstance().user.getNickname());
        
        refreshUserImage();
        refreshUserEducationInfo();
        refreshIconRedDot();
    }
    
    /**
     * Each flag picks one of two drawables for its icon.
     */
    private void refreshIconRedDot(){
        if(hasFDRequest){
            imgViewFriendRequest.setImageResource(R.drawable.gaes_49);
        }
        else{
            imgViewFriendRequest.setImageResource(R.drawable.gaes_46);
        }
        
        if(hasNewMsg){
            imgViewMsg.setImageResource(R.drawable.gaes_48);
        }
        else{
            imgViewMsg.setImageResource(R.drawable.gaes_47);
        }
    }
    
    private void refreshUserImage(){
        // The loader is initialised with a default configuration on every call, before the
        // instance is used below.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The picture address is built from the username, so it stays the same after an upload.
        String imgUrl = "http://studentblog.example/profilepic/" + SFConfigure.getInstance().user.getUsername() + ".jpg";
        // Because the address never changes, the cached copies are dropped first; otherwise a
        // just-uploaded picture would be served stale from memory or disk.
        MemoryCacheUtils.removeFromCache(imgUrl, ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(imgUrl, ImageLoader.getInstance().getDiskCache());
        
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory
        // for the small avatar.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_user)
                .showImageOnFail(R.drawable.img_user)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        
        // The image is decoded to about 100x100 pixels and then cropped to a round shape of the
        // same size. On failure the listener does nothing, so the view keeps its current image.
        imageLoader.loadImage(imgUrl, new ImageSize(100, 100), options, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imgViewUser.setImageBitmap(SFHelper.getRoundedShape(loadedImage, 100, 100));
            }
        });
    }
    
    private void refreshUserEducationInfo(){
        // Builds the summary piece by piece: each part is passed to getValidMsg together with the
        // text so far, and the result replaces the text.
        ArrayList<Country> coutryArray = SFConfigure.getInstance().countryArray;
        String eduInfo = "";
        
        // The country part needs both the lookup list and a non-empty country code on the user.
        if(coutryArray != null && StringUtils.isNotEmpty(SFConfigure.getInstance().user.getCountrycode())){
            // The code "---" means the country name comes from the user's own text instead of a
            // lookup by code.
            if(SFConfigure.getInstance().user.getCountrycode().equals("---")){
                eduInfo = SFConfigure.getInstance().user.getCountryname();
            }
            else{
                eduInfo = getValidMsg(eduInfo, Country.getCountryNameBycode(SFConfigure.getInstance().user.getCountrycode(), SFConfigure.getInstance().countryArray));
            }
        }
        
        // User type "3" gets only a middle-school part. All other types get university, major
        // areas, course and study level, in that order.
        if(SFConfigure.getInstance().user.getUsertype().equals("3") == false){
            if(SFConfigure.getInstance().universityArray != null && StringUtils.isNotEmpty(SFConfigure.getInstance().user.getUid())){
                // Predefine.otherUid marks a university entered by hand, so the typed name is used
                // instead of a lookup by uid.
                if(SFConfigure.getInstance().user.getUid().equals(Predefine.otherUid)){
                    eduInfo = getValidMsg(eduInfo, SFConfigure.getInstance().user.getUname());
                }
                else{
                    eduInfo = getValidMsg(eduInfo, University.getUniversityNameByUid(SFConfigure.getInstance().user.getUid(), SFConfigure.getInstance().universityArray));
                }
            }
            
            if(SFConfigure.getInstance().majorAreaArray != null && StringUtils.isNotEmpty(SFConfigure.getInstance().user.getMajorareaid())){
                eduInfo = getValidMsg(eduInfo, MajorArea.getMajorNameByMid(SFConfigure.getInstance().user.getMajorareaid(), SFConfigure.getInstance().majorAreaArray));
            }
            
            if(SFConfigure.getInstance().majorArea2Array != null && StringUtils.isNotEmpty(SFConfigure.getInstance().user.getMajorarea2id())){
                eduInfo = getValidMsg(eduInfo, MajorArea2.getMajor2NameByMid(SFConfigure.getInstance().user.getMajorarea2id(), SFConfigure.getInstance().majorArea2Array));
            }
            
            // Course name is free text with no lookup list, so only emptiness is checked.
            if(StringUtils.isNotEmpty(SFConfigure.getInstance().user.getCoursename())){
                eduInfo = getValidMsg(eduInfo,  SFConfigure.getInstance().user.getCoursename());
            }
            
            if(SFConfigure.getInstance().studylevelArray != null && StringUtils.isNotEmpty(SFConfigure.getInstance().user.getStudylevelid())){
                eduInfo = getValidMsg(eduInfo, StudyLevel.getStudyLevelNameBySid(SFConfigure.getInstance().user.getStudylevelid(), SFConfigure.getInstance().studylevelArray));
            }
        }
        else{
            // Predefine.otherId plays the same role for middle schools: the typed school name
            // replaces a lookup.
            if(SFConfigure.getInstance().middleSchoolArray != null && StringUtils.isNotEmpty(SFConfigure.getInstance().user.getMiddleschool())){
                if(SFConfigure.getInstance().user.getMiddleschool().equals(Predefine.otherId)){
                    eduInfo = getValidMsg(eduInfo, SFConfigure.getInstance().user.getMiddleschoolname());
                }
                else{
                    eduInfo = getValidMsg(eduInfo, MiddleSchool.getMiddleSchoolNameBySid(SFConfigure.getInstance().user.getMiddleschool(), SFConfigure.getInstance().middleSchoolArray));
                }
            }
        }
        
        // An empty result leaves the education view with whatever text it already had.
        if(StringUtils.isNotEmpty(eduInfo)){
            txtViewEducation.setText(eduInfo);
        }
    }
    
    /**
     * Uploads usrIconFile as "profileImg". When the file is null, the request still goes out with
     * only the session id.
     */
    private void updateProfileImg(){
        if (SFHelper.isNetworkAvailable(this) == false) {
            Toast.makeText(this, this.getString(R.string.please_online), Toast.LENGTH_LONG).show();
            return;
        }
        
        RequestParams params = new RequestParams();
        params.put("sid", SFConfigure.getInstance().sid);
        
        // An unreadable file stops the upload before any dialog is shown or isLoading is set, so
        // nothing needs undoing.
        if(usrIconFile != null){
            try {
                params.put("profileImg", usrIconFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        
        // isLoading stays true until a callback below resets it; onResume skips its session
        // refresh while it is set.
        isLoading = true;
        showProgressDialog();
        SFDataUpdater.post("?m=User&a=ProfileImage&os=android", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    MeActivity.this.getSharedPreferences("SFPF", MODE_PRIVATE);
                    // On success the picture is reloaded; refreshUserImage drops the cached copies
                    // so the new upload is shown.
                    if(response.getString("Error") != null && StringUtils.isEmpty(response.getString("Error"))){
                        refreshUserImage();
                    }
                    else {
                        String error = response.getString("Error");
                        // The server's error code, lowercased, is used as a key to look up the
                        // message that is shown.
                        Toast.makeText(MeActivity.this, SFHelper.getStringByKey(MeActivity.this, error.toLowerCase().toString()),Toast.LENGTH_LONG).show();
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                // 隱藏 Loading
                if (pDialog != null && pDialog.isShowing()) { pDialog.dismiss(); pDialog = null; }
                // The dialog and the loading flag are reset on every path of the success callback,
                // including after a JSON error.
                isLoading = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // 隱藏 Loading
                if (pDialog != null && pDialog.isShowing()) { pDialog.dismiss(); pDialog = null; }
                isLoading = false;
                Toast.makeText(MeActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Item 0 launches the camera and item 1 the gallery; the chosen request code routes the result
     * in onActivityResult.
     */
    private void selectImage() {
        final CharSequence[] items = { getString(R.string.choose_from_camera), getString(R.string.choose_from_photolib)};
        AlertDialog.Builder builder = new AlertDialog.Builder(MeActivity.this);
        builder.setTitle(getString(R.string.change_user_icon));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if(item == 0){
                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its photo to temp.jpg in the external storage root, and
                    // onActivityResult looks for that same name.
                    File file = new File(Environment.getExternalStorageDirectory(),"temp.jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(intent, ACTION_REQUEST_CAMERA);
                }
                else if(item == 1){
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image)), ACTION_REQUEST_GALLERY);
                }
            }
        });
        builder.show();
    }
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        
        // Runs before the result is checked, on every return from the camera or gallery, cancelled
        // ones included.
        SFConfigure.initUserLanguage(this.getApplicationContext());

        if(resultCode == RESULT_OK){
            if(requestCode == ACTION_REQUEST_CAMERA){           // Camera
                // Scans the storage root for temp.jpg instead of building the path directly; a
                // match becomes the file to upload.
                File f = new File(Environment.getExternalStorageDirectory().toString());
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        usrIconFile = temp;
                        break;
                    }
                }
                
                // The upload starts only when a file is set.
                if(usrIconFile != null){
                    updateProfileImg();
                }
            }
            else if(requestCode == ACTION_REQUEST_GALLERY){      // Gallery
                // The gallery returns a content Uri, which getPath turns into a file path on disk.
                Uri selectedImage = data.getData();
                String tempPath = getPath(selectedImage,MeActivity.this);
                
                // A provider without a file path (cloud, documents) gives no file to upload.
                if(tempPath == null){
                    Toast.makeText(this, getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                usrIconFile = new File(tempPath);
                updateProfileImg();
            }
        }
    }
    
    /**
     * Looks up the DATA column for the Uri and returns the file path from the first row, or null
     * when there is none.
     */
    public String getPath(Uri uri, Activity activity) {
        Cursor cursor = activity.managedQuery(uri, new String[] { MediaStore.MediaColumns.DATA}, null, null, null);
            // Returns null for a missing cursor, a missing DATA column or an empty result, so the
            // caller can show a failure toast.
            if(cursor == null || cursor.getColumnIndex(MediaStore.MediaColumns.DATA) < 0 || !cursor.moveToFirst()){
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            cursor.moveToFirst();
            // Reads the path from the first row; the column index was checked above, so it is
            // present here.
            return cursor.getString(column_index);
    }
}
