/*
 * Shows a panel of share targets and sends the shared title and link to Facebook, Google+,
 * Twitter, Weibo, WeChat or WhatsApp. onCreate first reads the title and URL from the launching
 * intent and sets up each SDK client in initDataSource, then wires each row's click to its share
 * method in initUserInterface. Wherever text is sent, it is the title, " - ", then the URL. Most
 * targets choose an image form or a text-only form depending on whether shareImage or shareImgUri
 * is non-null. SDK results return through onActivityResult, which feeds the Facebook callback
 * manager and the Weibo SSO handler, and through onNewIntent, which feeds the Weibo share handler.
 */
package sources.main.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.inject.internal.util.Nullable;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.activity.SFBasicActivity;

/**
 * RoboGuice inflates activity_share and injects the rows below. The activity also serves as the
 * Weibo share callback and as the Google API client's connection listener, so those SDKs report
 * back into its own methods.
 */
@ContentView(R.layout.activity_share)
public class ShareActivity extends SFBasicActivity implements WbShareCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{

    /**
     * The exit animation is overridden right after super.finish(), so the panel slides up out of
     * view instead of using the default transition.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.push_empty, R.anim.push_up_out);
    }

    @Nullable
    @InjectView(R.id.facebook)
    LinearLayout facebook;

    @Nullable
    @InjectView(R.id.googleplus)
    LinearLayout googleplus;

    @Nullable
    @InjectView(R.id.twitter)
    LinearLayout twitter;

    @Nullable
    @InjectView(R.id.weibo)
    LinearLayout weibo;

    @Nullable
    @InjectView(R.id.wechat)
    LinearLayout wechat;

    @Nullable
    @InjectView(R.id.whatsapp)
    LinearLayout whatsapp;

    @Nullable
    @InjectView(R.id.txtViewCancel)
    TextView txtViewCancel;

    /**
     * Created and registered in initWeibo. Besides sending posts, it receives Weibo's result
     * intents in onNewIntent.
     */
    private WbShareHandler shareHandler;
    /**
     * Loaded from AccessTokenKeeper in initWeibo and replaced after a successful authorization.
     * shareToWeibo decides between sharing and authorizing by whether this session is valid.
     */
    private Oauth2AccessToken mAccessToken;

    /**
     * shareImage is read by Facebook, Weibo and WeChat's image branch. shareImgUri is read by
     * WhatsApp, Twitter and Google+. shareTitle and shareUrl come from intent extras, so a missing
     * extra leaves null and the concatenated text shows the word "null".
     */
    public Bitmap shareImage;
    public Uri shareImgUri;
    public String shareTitle;
    public String shareUrl;

    /**
     * Runs Weibo authorization. It needs activity results forwarded to it in onActivityResult to
     * complete.
     */
    private SsoHandler mSsoHandler;

    /**
     * RC_SIGN_IN is used both as the request code for the Google+ share intent and for the
     * connection-resolution intent, so results of both arrive under the same code.
     */
    private GoogleApiClient googleApiClient;
    private static final int RC_SIGN_IN = 0;

    /**
     * Set while a Google connection-resolution intent is running so that a second failure report
     * does not start another one.
     */
    private boolean mIntentInProgress;

    private IWXAPI iwxapi;

    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private static final int THUMB_SIZE = 100;
    private int mTargetScene = SendMessageToWX.Req.WXSceneTimeline;

    CallbackManager callbackManager;
    ShareDialog shareDialog;

    /**
     * Rebuilt on each WeChat link share; it holds only the URL of the latest request.
     */
    WXWebpageObject wxWebpageObject;

    /**
     * Completes a Weibo share that had to wait for login: on success it stores the token, shares
     * at once if the session is valid, then persists the token for later launches.
     */
    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // The token is stored and the share started on the UI thread, since sharing opens
            // Weibo's UI and shows toasts.
            ShareActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    if (mAccessToken.isSessionValid()) {
                        sendMessage(true, true);
                        AccessTokenKeeper.writeAccessToken(ShareActivity.this, mAccessToken);
                        Toast.makeText(ShareActivity.this,R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void cancel() {
            Toast.makeText(ShareActivity.this, R.string.weibosdk_demo_toast_auth_canceled,           Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            Toast.makeText(ShareActivity.this, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The data source runs first so the title, URL and SDK clients are ready before any row has a
     * listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initDataSource();
        initUserInterface();
    }

    @Override
    public void initUserInterface()
    {
        if(txtViewCancel != null){
            txtViewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareActivity.this.finish();
                }
            });
        }

        if(facebook != null){
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    shareToFacebook();
                }
            });
        }

        // A click builds a fresh Google API client, replacing the one from initDataSource;
        // shareToGooglePlus then connects that new client.
        if(googleplus != null){
            googleplus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    initGooglePlus();

                    shareToGooglePlus();
                }
            });
        }

        if(twitter != null){
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    shareToTwitter();
                }
            });
        }

        if(weibo != null){
            weibo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    shareToWeibo();
                }
            });
        }
        if(wechat != null){
            wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    shareToWeChat();
                }
            });
        }
        if(whatsapp != null){
            whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    shareToWhatsApp();
                }
            });
        }
    }

    /**
     * getStringExtra returns null when the caller did not supply the extra. Facebook is
     * initialised first among the SDKs.
     */
    @Override
    public void initDataSource()
    {
        shareTitle = getIntent().getStringExtra("shareTitle");
        shareUrl = getIntent().getStringExtra("shareUrl");

        initFacebook();
        initWeixin();
        initWeibo();
        initGooglePlus();
    }

    public void initGooglePlus(){

        // The client requests the Plus API with the login scope and reports connection success,
        // suspension and failure back to this activity.
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();
    }

    public void initWeibo(){

        // Reads the token saved by an earlier successful authorization, if any.
        mAccessToken = AccessTokenKeeper.readAccessToken(this);

        mSsoHandler = new SsoHandler(ShareActivity.this);

        shareHandler = new WbShareHandler(this);
        // The app is registered before any share, and the progress color is an opaque ARGB value.
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xff33b5e5);
    }

    public void initWeixin(){

        // The same app id is passed to the factory and to registerApp; the application context
        // keeps the API object from holding this activity.
        iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void initFacebook(){

        // The SDK is initialised before the callback manager and dialog are created, since both
        // rely on it.
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);
    }

    /**
     * Sends the text, and the image when shareImgUri is set, to WhatsApp only. Example: title
     * "Sale" and URL "u" give "Sale - u".
     */
    private void shareToWhatsApp(){

        PackageManager pm = getPackageManager();
        if(shareImgUri != null){

            try
            {
                final Intent intent     = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                final String text = shareTitle+" - "+shareUrl;
                // getPackageInfo throws NameNotFoundException when WhatsApp is not installed; the
                // catch below then shows the install message.
                PackageInfo info=pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                if(info == null)
                {
                    Toast.makeText(ShareActivity.this, getString(R.string.install_whatsapp), Toast.LENGTH_LONG).show();
                }
                else
                {
                    // setPackage narrows the chooser to WhatsApp's own activities.
                    intent.setPackage("com.whatsapp");

                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.putExtra(Intent.EXTRA_STREAM, shareImgUri);
                    startActivity(Intent.createChooser(intent, getString(R.string.share)));
                }
            }
            catch (Exception e)
            {
                Toast.makeText(ShareActivity.this, getString(R.string.install_whatsapp), Toast.LENGTH_LONG).show();
            }

        } else {

            try
            {
                final Intent intent     = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                final String text = shareTitle+" - "+shareUrl;
                PackageInfo info=pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                if(info == null)
                {
                    Toast.makeText(ShareActivity.this, getString(R.string.install_whatsapp), Toast.LENGTH_LONG).show();
                }
                else
                {
                    intent.setPackage("com.whatsapp");

                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(intent, getString(R.string.share)));
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Toast.makeText(ShareActivity.this, getString(R.string.install_whatsapp), Toast.LENGTH_LONG).show();
            }

        }


    }

    /**
     * Shares a photo with a caption when shareImage is set, otherwise a link. When
     * ShareDialog.canShow returns false for the chosen content type, nothing is shown and no
     * message appears.
     */
    private void shareToFacebook(){

        if(shareImage != null){

            if(ShareDialog.canShow(SharePhotoContent.class)){

                SharePhoto photo = new SharePhoto.Builder().setBitmap(shareImage).setCaption(shareTitle+" - "+shareUrl).build();

                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

                shareDialog.show(content);

                // The callback is registered on the dialog, but the result only arrives once
                // onActivityResult passes it through callbackManager.
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result)
                    {
                        Toast.makeText(ShareActivity.this,R.string.share_success,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {

                        Toast.makeText(ShareActivity.this,R.string.share_cancel,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException error) {

                        Toast.makeText(ShareActivity.this,R.string.share_fail,Toast.LENGTH_LONG).show();
                    }
                });
            }

        } else {

            // The link card combines a fixed preview image URL, an empty description, and the
            // content URL parsed from shareUrl.
            if(ShareDialog.canShow(ShareLinkContent.class)){

                ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(shareTitle+" - "+shareUrl).setContentDescription("").setImageUrl(Uri.parse("http://cdn.example/assets/share_icon.png")).setContentUrl(Uri.parse(shareUrl)).build();

                shareDialog.show(linkContent);

                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {

                        Toast.makeText(ShareActivity.this,R.string.share_success,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {

                        Toast.makeText(ShareActivity.this,R.string.share_cancel,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException error) {

                        Toast.makeText(ShareActivity.this,R.string.share_fail,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * With a valid stored token the post goes out at once; otherwise SSO authorization runs and
     * SelfWbAuthListener shares when it succeeds.
     */
    private void shareToWeibo(){

        if (mAccessToken.isSessionValid()) {

            sendMessage(true, true);

        } else {

            mSsoHandler.authorize(new SelfWbAuthListener());
        }
    }

    /**
     * Confirms WeChat is installed, then asks whether to send to a friend or to Moments before
     * building the request.
     */
    private void shareToWeChat(){

        PackageManager pm = getPackageManager();

        try
        {
            PackageInfo info=pm.getPackageInfo("com.tencent.mm", PackageManager.GET_META_DATA);
            if(info == null)
            {
                Toast.makeText(ShareActivity.this, getString(R.string.install_wechat), Toast.LENGTH_LONG).show();
            }
            else
            {
                final String[] items = new String[]{getString(R.string.wechat_share_friend),getString(R.string.wechat_share_moment)};

                AlertDialog.Builder builder = new AlertDialog.Builder(ShareActivity.this);
                // Item 0 is the friend chat and item 1 is Moments. Example: tapping index 1 makes
                // which != 0 true and selects WXSceneTimeline.
                builder.setTitle(R.string.share_wechat).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        int scene = which != 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                        try {
                            // A non-empty shareUrl sends a webpage card; otherwise shareImage is
                            // sent as an image message.
                            if(shareUrl != null && !shareUrl.equalsIgnoreCase("")){

                                wxWebpageObject = new WXWebpageObject();
                                wxWebpageObject.webpageUrl = shareUrl;

                                WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
                                msg.title = shareTitle+" - "+shareUrl;
                                msg.description = "";
                                // The thumbnail is the bundled share_icon scaled to 100x100
                                // pixels, then converted to bytes for the message.
                                Bitmap thumb = BitmapFactory.decodeResource(ShareActivity.this.getResources(), R.drawable.share_icon);
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
                                msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

                                SendMessageToWX.Req wxReq = new SendMessageToWX.Req();
                                wxReq.transaction = buildTransaction("webpage");
                                wxReq.message = msg;
                                wxReq.scene = scene;
                                iwxapi.sendReq(wxReq);
                            } else {

                                Bitmap myBitmap = shareImage;
                                WXImageObject imgObj = new WXImageObject(myBitmap);

                                WXMediaMessage msg = new WXMediaMessage();
                                msg.mediaObject = imgObj;
                                // In the image branch, shareImage itself is scaled to 100x100 for
                                // the thumbnail.
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(myBitmap, THUMB_SIZE, THUMB_SIZE, true);
                                msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

                                SendMessageToWX.Req wxReq = new SendMessageToWX.Req();
                                wxReq.transaction = buildTransaction("img");
                                wxReq.message = msg;
                                wxReq.scene = scene;
                                iwxapi.sendReq(wxReq);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                    }
                }).show();
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Toast.makeText(ShareActivity.this, getString(R.string.install_wechat), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tags each request with a type prefix and the current time in milliseconds, e.g. type "img"
     * and time 123 give "img123"; a null type leaves just the number.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Connects the client, then launches the PlusShare intent, attaching shareImgUri as a stream
     * when one is set.
     */
    private void shareToGooglePlus(){

        if(shareImgUri != null){

            googleApiClient.connect();

            Intent shareIntent = new PlusShare.Builder(this).setType("image/*").setText(shareTitle+" - "+shareUrl).setContentUrl(Uri.parse(shareUrl)).setStream(shareImgUri).getIntent();

            // Only the image branch catches a failed launch and asks the user to install the app;
            // the text branch below has no catch.
            try {
                startActivityForResult(shareIntent, RC_SIGN_IN);
            }catch (Exception e){
                Toast.makeText(ShareActivity.this, getString(R.string.please_install_gs),Toast.LENGTH_LONG).show();
            }
        } else {

            googleApiClient.connect();

            Intent shareIntent = new PlusShare.Builder(this).setType("text/plain").setText(shareTitle+" - "+shareUrl).setContentUrl(Uri.parse(shareUrl)).getIntent();

            startActivityForResult(shareIntent, RC_SIGN_IN);
        }
    }

    /**
     * Same structure as shareToWhatsApp but targets the Twitter app directly, without a chooser.
     * The image branch also logs the exception message.
     */
    private void shareToTwitter(){

        PackageManager pm = getPackageManager();
        if(shareImgUri != null){

            try
            {
                final Intent intent     = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                final String text = shareTitle+" - "+shareUrl;
                PackageInfo info=pm.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
                if(info == null)
                {
                    Toast.makeText(ShareActivity.this, getString(R.string.install_twitter), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    intent.setPackage("com.twitter.android");

                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.putExtra(Intent.EXTRA_STREAM, shareImgUri);
                    startActivity(intent);
                }
            }
            catch (Exception e)
            {
                Toast.makeText(ShareActivity.this, getString(R.string.install_twitter), Toast.LENGTH_SHORT).show();
                Log.e("share twitter error",e.getMessage());
            }

        } else {

            try
            {
                final Intent intent     = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                final String text = shareTitle+" - "+shareUrl;
                PackageInfo info=pm.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
                if(info == null)
                {
                    Toast.makeText(ShareActivity.this, getString(R.string.install_twitter), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    intent.setPackage("com.twitter.android");

                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(intent);
                }
            }
            catch (Exception e)
            {
                Toast.makeText(ShareActivity.this, getString(R.string.install_twitter), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * setIntent makes getIntent return the newest intent. doResultIntent lets Weibo turn the
     * returned intent into a call to one of the onWbShare callbacks. initDataSource is not run
     * again, so the title and URL keep their first values.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    /**
     * Reconnects right away after a suspension.
     */
    @Override
    public void onConnectionSuspended(int i) {

        googleApiClient.connect();
    }

    /**
     * Starts the resolution intent once if one exists. If it cannot be sent, the flag is reset and
     * the client reconnects. Failures without a resolution are left alone.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

        if (!mIntentInProgress && result.hasResolution()) {
            try {
                mIntentInProgress = true;
                startIntentSenderForResult(result.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                googleApiClient.connect();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Disconnects only a connected client when the activity leaves the foreground.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Adds the text when hasText is true, and the image whenever shareImage is non-null.
     */
    private void sendMessage(boolean hasText, boolean hasImage)
    {
        sendMultiMessage(hasText, hasImage);
    }

    private void sendMultiMessage(boolean hasText, boolean hasImage) {

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText) {
            weiboMessage.textObject = getTextObj();
        }
        if (shareImage != null) {
            weiboMessage.imageObject = getImageObj();
        }
        // Hands the assembled message to the Weibo share handler. The outcome returns through
        // onNewIntent and the onWbShare callbacks.
        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * Called through doResultIntent in onNewIntent; each outcome is shown only as a toast.
     */
    @Override
    public void onWbShareSuccess()
    {
        Toast.makeText(ShareActivity.this,R.string.share_success,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWbShareCancel() {

        Toast.makeText(ShareActivity.this,R.string.share_cancel,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWbShareFail() {
        Toast.makeText(this,
                getString(R.string.share_fail) + "Error Message: ",
                Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the shared text of title, " - " and URL that the Weibo text object uses.
     */
    private String getSharedText(){

        return shareTitle+" - "+shareUrl;
    }



    /**
     * The title is left empty and actionUrl carries shareUrl, so the post text and its link both
     * come from the intent extras.
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = getSharedText();
        textObject.title = "";
        textObject.actionUrl = shareUrl;
        return textObject;
    }

    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();

        imageObject.setImageObject(shareImage);
        return imageObject;
    }

    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "测试title";
        mediaObject.description = "测试描述";

        // 设置缩略图
        mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

        mediaObject.actionUrl = "http://news.sina.com.cn/c/2013-10-22/021928494669.shtml";
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }

    /**
     * Every result is given to both the Facebook callback manager and the Weibo SSO handler. This
     * completes both the Facebook dialog callbacks and Weibo authorization.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }
}
