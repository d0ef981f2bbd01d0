/*
 * Shows one friend's nickname, round avatar and an education summary for the user name passed in
 * the fdUserName intent extra. On the first onResume it posts that name to the User Select action.
 * Gson parses the reply's Data array into friend, and the birthday is cut down to a date only.
 * refreshDS then fills the views from friend: it loads the avatar through Universal Image Loader
 * and builds the education text from lookup arrays held by SFConfigure. friend starts as an empty
 * User and keeps its value when the server reports an error, the request fails or the network is
 * off.
 */
package sources.main.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.entity.Country;
import sources.main.entity.MajorArea;
import sources.main.entity.MajorArea2;
import sources.main.entity.MiddleSchool;
import sources.main.entity.StudyLevel;
import sources.main.entity.University;
import sources.main.entity.User;
import sources.main.global.Predefine;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

/**
 * 查看好友详细信息
 *
 */
@ContentView(R.layout.activity_friend_info)
public class FriendInfoActivity extends SFBasicActivity {
    @InjectView(R.id.btnLeft)
    ImageButton btnLeft;

    @InjectView(R.id.btnRight)
    ImageButton btnRight;

    @InjectView(R.id.imgViewUser)
    ImageView imgViewUser;

    @InjectView(R.id.txtViewName)
    TextView txtViewName;

    @InjectView(R.id.txtViewTitle)
    TextView txtViewTitle;

    @InjectView(R.id.txtViewEducation)
    TextView txtViewEducation;

    /**
     * The friend's user name, read from the fdUserName extra; it is the only request parameter.
     */
    String fdUserName;
    /**
     * Starts as an empty User so refreshDS always has an object before a reply arrives. It becomes
     * null when the reply's Data array is empty, and refreshDS then updates no views.
     */
    User friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDataSource();
        initUserInterface();
        FlurryAgent.logEvent("朋友資訊");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFirstLoad limits the fetch to the first resume, so coming back from another screen
        // does not repeat the request.
        if (isFirstLoad) {
            isFirstLoad = false;
            updateDS();
        }
    }

    @Override
    public void initDataSource() {
        super.initDataSource();
        fdUserName = this.getIntent().getStringExtra("fdUserName");
        friend = new User();
    }

    @Override
    public void initUserInterface() {
        super.initUserInterface();
        initNavBar();
    }

    @Override
    public void initNavBar() {
        txtViewTitle.setText(R.string.detail_info);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FriendInfoActivity.this.finish();
            }
        });
        btnRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateDS() {
        if (SFHelper.isNetworkAvailable(this)) {
            isLoading = true;
            // isLoading and the progress dialog are set before the request; the reply handlers and
            // the offline branch each call refreshDS after their message.
            showProgressDialog();
            RequestParams params = new RequestParams();
            params.put("username", fdUserName);
            SFDataUpdater.post("?m=User&a=Select&os=android", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                            try {
                                // A non-empty Error is lowercased and used as a string resource
                                // key for the toast; friend keeps its previous value in that case.
                                if (result.getString("Error") == null
                                        || !StringUtils.isEmpty(result.getString("Error"))) {
                                    String ErrorStr = result.getString("Error");
                                    Toast.makeText(FriendInfoActivity.this, SFHelper.getStringByKey(FriendInfoActivity.this, ErrorStr.toLowerCase().toString()),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    JSONArray jsonArray = result.getJSONArray("Data");
                                    User userObj = null;
                                    // Each element replaces userObj, so with several entries only
                                    // the last one becomes friend.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        // The birthday arrives as a date-time such as
                                        // 2001-03-05T00:00:00 and is rewritten by
                                        // SFHelper.parseDate to 2001-03-05.
                                        userObj = new Gson().fromJson(obj.toString(), new TypeToken<User>() {}.getType());
                                        userObj.setBirthday(SFHelper.parseDate(userObj.getBirthday(), "yyyy-MM-dd'T'HH:mm:ss",
                                                "yyyy-MM-dd"));
                                    }
                                    // Assigned only after the loop, so a JSONException part-way
                                    // through leaves friend unchanged.
                                    friend = userObj;
                                }
                                refreshDS();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // The previous friend is kept and still redrawn, so the screen shows
                            // whatever friend already held.
                            Toast.makeText(
                                    FriendInfoActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_LONG).show();
                            refreshDS();
                        }
                    });
        } else {
            Toast.makeText(FriendInfoActivity.this, getString(R.string.please_online),
                    Toast.LENGTH_LONG).show();
            refreshDS();
        }
    }

    @Override
    public void refreshDS() {
        super.refreshDS();
        // friend is null here only after a reply whose Data array was empty.
        if (friend != null) {
            // 加载朋友信息
            txtViewName.setText(friend.getNickname());

            refreshUserImage();
            refreshUserEducationInfo();
        }
    }

    @SuppressWarnings("deprecation")
    private void refreshUserImage() {
        // The shared ImageLoader singleton gets the default configuration here, before any cache
        // or load call on it.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);
        ImageLoader imageloader = ImageLoader.getInstance();
        // The avatar URL is evicted from the memory and disk caches first, so each refresh fetches
        // the image again instead of reusing a stored copy.
        MemoryCacheUtils.removeFromCache(friend.getImage(), ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(friend.getImage(), ImageLoader.getInstance().getDiskCache());
        if (StringUtils.isNotEmpty(friend.getImage())) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_user)
                    .showImageOnFail(R.drawable.img_user).cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
            // The image is decoded toward 100 by 100, the same size passed to getRoundedShape
            // below.
            ImageSize imageSize = new ImageSize(100, 100);
            // loadImage hands back the bitmap instead of binding it to a view, which lets the code
            // round it before it reaches imgViewUser.
            imageloader.loadImage(friend.getImage(), imageSize, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // getRoundedShape gets the loaded bitmap and the 100 by 100 size, and
                            // its result becomes the avatar.
                            Bitmap bitmap = SFHelper.getRoundedShape(loadedImage, 100, 100);
                            imgViewUser.setImageBitmap(bitmap);
                        }
                    });
        }
    }

    /**
     * Builds one string from the country, then from either the university fields or the middle
     * school. Each part is added through getValidMsg only when its SFConfigure lookup array is
     * loaded and the friend's field is not empty.
     */
    private void refreshUserEducationInfo() {
        String educationStr = "";
        if (SFConfigure.getInstance().countryArray != null && StringUtils.isNotEmpty(friend.getCountrycode())) {
            // A country code of three dashes takes the friend's own country name instead of a
            // lookup. Country is the first part, so plain assignment loses nothing.
            if (friend.getCountrycode().equals("---")) {
                educationStr = friend.getCountryname();
            } else {
                educationStr =
                        getValidMsg(
                                educationStr,
                                Country.getCountryNameBycode(friend.getCountrycode(),
                                        SFConfigure.getInstance().countryArray));
            }
        }
        // User type 3 takes the middle school branch. Any other type adds university, major area,
        // second major area, course name and study level, in that order.
        if (!friend.getUsertype().equals("3")) {
            if (SFConfigure.getInstance().universityArray != null
                    && StringUtils.isNotEmpty(friend.getUid())) {
                // The id "999999" means a name entered by the user, used as it stands instead of a
                // lookup; for middle schools below the form's marker is Predefine.otherId "999".
                if (friend.getUid().equals(Predefine.otherUid)) {
                    educationStr = getValidMsg(educationStr, friend.getUname());
                } else {
                    educationStr =
                            getValidMsg(
                                    educationStr,
                                    University.getUniversityNameByUid(friend.getUid(),
                                            SFConfigure.getInstance().universityArray));
                }
            }
            // Major area and second major area are looked up by id in separate arrays, and both
            // are added when present.
            if (SFConfigure.getInstance().majorAreaArray != null
                    && StringUtils.isNotEmpty(friend.getMajorareaid())) {
                educationStr = getValidMsg(educationStr,
                        MajorArea.getMajorNameByMid(friend.getMajorareaid(), SFConfigure.getInstance().majorAreaArray));
            }
            if (SFConfigure.getInstance().majorArea2Array != null
                    && StringUtils.isNotEmpty(friend.getMajorarea2id())) {
                educationStr = getValidMsg(educationStr,
                        MajorArea2.getMajor2NameByMid(friend.getMajorarea2id(), SFConfigure.getInstance().majorArea2Array));
            }
            // The course name needs no lookup array and is added whenever it is set.
            if (StringUtils.isNotEmpty(friend.getCoursename())) {
                educationStr = getValidMsg(educationStr, friend.getCoursename());
            }
            if (SFConfigure.getInstance().studylevelArray != null
                    && StringUtils.isNotEmpty(friend.getStudylevelid())) {
                educationStr =
                        getValidMsg(
                                educationStr,
                                StudyLevel.getStudyLevelNameBySid(friend.getStudylevelid(),
                                        SFConfigure.getInstance().studylevelArray));
            }
        } else {
            if (SFConfigure.getInstance().middleSchoolArray != null
                    && StringUtils.isNotEmpty(friend.getMiddleschool())) {
                // When the id equals Predefine.otherId, the stored middle school name is used as
                // it stands instead of a lookup in middleSchoolArray.
                if (friend.getMiddleschool().equals(Predefine.otherId)) {
                    educationStr = getValidMsg(educationStr, friend.getMiddleschoolname());
                } else {
                    educationStr = getValidMsg(
                            educationStr,
                            MiddleSchool.getMiddleSchoolNameBySid(friend.getMiddleschool(),
                                    SFConfigure.getInstance().middleSchoolArray));
                }
            }
        }

        // An empty result leaves the text view as it was instead of clearing it.
        if (StringUtils.isNotEmpty(educationStr)) {
            txtViewEducation.setText(educationStr);
        }
    }
}
