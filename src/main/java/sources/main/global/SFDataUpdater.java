/*
 * Fetches the app's remote data (sticker categories, authors and images, search results,
 * categories and a version document) mostly by handing a request-and-parse lambda to
 * ThreadUtils.executeUI together with the caller's SimpleCallback. The three sticker lists are
 * joined in memory into categories and kept in the static cacheCategories. Sticker images are
 * downloaded, converted to WebP, recorded in StickerSPUtils under their image URL with their
 * last-modified value, and announced to the media store through AddToAlbum. Thin wrappers around a
 * shared AsyncHttpClient and a SyncHttpClient add Predefine.sb_API to request paths, and
 * getTotalPage and encodeURIComponent are standalone helpers.
 */
package sources.main.global;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.json.JSONArray;
import org.json.JSONException;

import sources.main.R;
import sources.main.entity.Category;
import sources.main.entity.Event;
import sources.main.entity.GovNews;
import sources.main.entity.InfoLink;
import sources.main.imageEdit.ImageUtils;
import sources.main.imageEdit.entity.ImageSticker;
import sources.main.imageEdit.entity.ImageStickerCategory;
import sources.main.imageEdit.entity.StickerAuthor;
import sources.main.utility.SFHelper;
import sources.main.utils.net.NetUtil;
import sources.main.utils.net.SimpleCallback;
import sources.main.utils.net.ThreadUtils;
import sources.main.utils.sp.StickerSPUtils;

public class SFDataUpdater {

    /**
     * Log tag used by download and post.
     */
    public static String TAG = "Student Blog";
    /**
     * One shared async client serves both get overloads and post, while syncPost uses the separate
     * SyncHttpClient below.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static SyncHttpClient syncClient = new SyncHttpClient();
    //緩存Sticker，不需常常重新请求
    static List<ImageStickerCategory> cacheCategories = new ArrayList<>();

    /**
     * Appends authorID to the detail URL and keeps only the first element of the Data array; an
     * empty array makes getJSONObject(0) throw inside the lambda.
     */
    public static void getStickerAuthor(String authorID, SimpleCallback simpleCallback) {
        ThreadUtils.executeUI(simpleCallback,
                () -> {
                    JSONObject jsonObject = JSONObject.parseObject(NetUtil.syncGet(NetUtil.STICKER_AUTHOR_DETAIL_URL + authorID));
                    return jsonObject.getJSONArray("Data").getJSONObject(0).toJavaObject(StickerAuthor.class);
                });
    }

    /**
     * Downloads the given categories one after another in a single task and returns null as the
     * result. IOException is caught per sticker in downloadImageStickerCategory, so one bad file
     * does not stop the rest.
     */
    public static void downloadAllSticker(SimpleCallback simpleCallback, List<ImageStickerCategory> imageStickerCategoryList, Activity activity) {
        ThreadUtils.executeUI(simpleCallback, () -> {
            for (ImageStickerCategory imageStickerCategory : imageStickerCategoryList) {
                downloadImageStickerCategory(imageStickerCategory,activity);
            }
            return null;
        });
    }

    /**
     * Returns the cached list when it is non-empty; otherwise it fetches stickers, categories and
     * authors, joins them and prunes the categories before returning the cache.
     */
    public static void getSticker(SimpleCallback simpleCallback, Activity activity) {
        ThreadUtils.executeUI(simpleCallback, () -> {
            // A cache that is still empty, whether never filled or pruned to nothing, makes every
            // call fetch all three lists again.
            if (CollectionUtils.isNotEmpty(cacheCategories)) return cacheCategories;
            List<ImageSticker> imageStickers = JSONObject.parseObject(NetUtil.syncGet(NetUtil.STICKER_LIST_URL)).getJSONArray("Data").toJavaList(ImageSticker.class);
            JSONObject stickerCategoryJson = JSONObject.parseObject(NetUtil.syncGet(NetUtil.STICKER_CATEGORY_LIST_URL));
            List<StickerAuthor> stickerAuthors = JSONObject.parseObject(NetUtil.syncGet(NetUtil.STICKER_AUTHOR_LIST_URL)).getJSONArray("Data").toJavaList(StickerAuthor.class);
            // Categories go into the cache only after all three lists have arrived, so a failed
            // request leaves the cache empty and the next call asks again.
            cacheCategories.addAll(stickerCategoryJson.getJSONArray("Data").toJavaList(ImageStickerCategory.class));

            // Matches stickers to categories by ID. Each match is appended and also replaces the
            // cover, so the cover ends up as the last matching sticker in list order, e.g.
            // stickers 5 and 8 both in category 2 leave sticker 8 as its cover.
            for (ImageStickerCategory category : cacheCategories) {
                for (ImageSticker sticker : imageStickers) {
                    if (category.getID() == sticker.getCategoryID()) {
                        category.getImageStickers().add(sticker);
                        //設置Cover Sticker
                        category.setImageSticker(sticker);
                    }
                }
            }

            // The null check skips categories that matched no sticker, and break keeps the first
            // author whose ID equals the cover sticker's AuthorID.
            for (ImageStickerCategory category : cacheCategories) {
                for (StickerAuthor stickerAuthor : stickerAuthors) {
                    if (category.getImageSticker() == null) continue;
                    if (category.getImageSticker().getAuthorID() == stickerAuthor.getID()) {
                        //設置Cover Sticker Author
                        category.setStickerAuthor(stickerAuthor);
                        break;
                    }
                }
            }
             // Removing through the iterator avoids the ConcurrentModificationException that list
             // removal inside a for-each would raise; afterwards every cached category has both a
             // cover and an author.
             Iterator<ImageStickerCategory> it = cacheCategories.iterator();
            while (it.hasNext()) {
                ImageStickerCategory category = it.next();
                if (category.getImageSticker() == null || category.getStickerAuthor() == null) {
                    it.remove();
                }
            }

            // Only the first remaining category's images are fetched eagerly, inside this task and
            // before the list is returned; the others are fetched through
            // downloadImageStickerCategory or downloadAllSticker.
            if (CollectionUtils.isNotEmpty(cacheCategories)) {
                downloadImageStickerCategory(cacheCategories.get(0),activity);
            }
            return cacheCategories;
        });
    }

    /**
     * Callback form: downloads inside the wrapped task and returns the same category object it was
     * given.
     */
    public static void downloadImageStickerCategory(ImageStickerCategory category, SimpleCallback callback,Activity activity) {
        ThreadUtils.executeUI(callback, () -> {
            downloadImageStickerCategory(category,activity);
            return category;
        });
    }

    /**
     * Skips a sticker only when both local files exist and the value saved for its image URL
     * equals its LastModified. In any other case it downloads, converts and saves again; a missing
     * saved value (null) differs from any non-null LastModified, so the first run always
     * downloads.
     */
    public static void downloadImageStickerCategory(ImageStickerCategory category,Activity activity) {
        for (ImageSticker sticker : category.getImageStickers()) {
            try {
                String lastModified = StickerSPUtils.newInstance().getString(sticker.getImage(), null);
                File originalImage = sticker.getLocalImageFile();
                File webP = sticker.getLocalImageWebp();
                if (originalImage.exists() && webP.exists()
                        && StringUtils.equals(sticker.getLastModified(), lastModified)) {
                    continue;
                }
                download(sticker.getImage(), sticker.getLocalImageFile());
                ImageUtils.convertStickerWebP(sticker.getLocalImageFile(), sticker.getLocalImageWebp());
                // The timestamp is saved only after download and conversion succeed, so an
                // IOException in either step leaves the old value and the sticker is retried next
                // time.
                StickerSPUtils.newInstance().save(sticker.getImage(), sticker.getLastModified());
                // originalImage was obtained before the download; AddToAlbum returns early if that
                // file does not exist.
                AddToAlbum(originalImage,activity);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 儲存的圖片吿加相簿
     * **/
    public static void AddToAlbum(File imagefile,Activity activity) {
        // A missing file is ignored; otherwise both notifications are posted to the UI thread of
        // the given activity.
        if(! imagefile.exists()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //round 1 - mediascanner
                try {
                    final String[] filePaths = {imagefile.getAbsolutePath()};
                    // When the scan completes, the uri it reports is rebroadcast as a
                    // media-scanner intent. Each round has its own catch, so a failure in the
                    // first still lets the second run.
                    MediaScannerConnection.scanFile(activity, filePaths, null, (path, uri) -> {
                        Intent lintent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        lintent.setData(uri);
                        activity.sendBroadcast(lintent);
                    });

                } catch (Exception ee) { ee.printStackTrace(); }

                //round 2 - fileProvider
                try{
                    // The authority comes from a string resource and has to match a FileProvider
                    // declared for the app, otherwise getUriForFile throws and the catch below
                    // logs it.
                    String authority =  activity.getString(R.string.provider_name);
                    Uri contentUri = FileProvider.getUriForFile(activity, authority, imagefile);
                    Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScannerIntent.setData(contentUri);
                    activity.sendBroadcast(mediaScannerIntent);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        });
    }

    /**
     * Blocking fetch through the OkHttp client from NetUtil that streams the body into file;
     * copyInputStreamToFile creates missing parent directories and overwrites existing content.
     */
    public static void download(String url, File file) throws IOException {
        Log.i(TAG, "url:" + url);
        Log.i(TAG, "file:" + file.getAbsolutePath());
        InputStream input = null;
        try {
            Request request = new Request.Builder().url(url).build();
            Response response = NetUtil.getOkHttp().newCall(request).execute();
            input = response.body().byteStream();
            FileUtils.copyInputStreamToFile(input, file);
            response.body().close();
        } catch (Exception e) {
            // The rethrow passes the failure on to the caller; downloadImageStickerCategory
            // catches it and skips conversion and saving for that sticker.
            throw e;
        } finally {
            // Runs whether or not the copy succeeded.
            IOUtils.closeQuietly(input);
        }
    }

    /**
     * 搜索
     */
    public static void getSearch(String keyword, List<String> categoryIDList, Date dateStart, SimpleCallback simpleCallback) {
        // Every filter is optional: a blank keyword, an empty ID list or a null date adds nothing
        // to the URL. E.g. keyword "a b" with IDs [1, 3] appends &Keyword=a%20b&CategoryID=1,3.
        ThreadUtils.executeUI(simpleCallback, () -> {
            String lang = SFConfigure.getObject("en-GB", "zh-TW", "pt");
            String url = Predefine.sb_API + "?m=Search&a=List" + "&ln=" + lang;
            if (StringUtils.isNotBlank(keyword)) {
                url += "&Keyword=" + encodeURIComponent(keyword);
            }

            if (CollectionUtils.isNotEmpty(categoryIDList)) {
                url += "&CategoryID=" + StringUtils.join(categoryIDList, ",");
            }
            if(dateStart != null) {
                // ISO_DATE_FORMAT writes only the date part, as yyyy-MM-dd.
                url += "&DateStart="+ DateFormatUtils.ISO_DATE_FORMAT.format(dateStart);
            }

            String data = NetUtil.getInstance().syncPostForm(url);
            ArrayList results = new ArrayList();
            org.json.JSONObject object = new org.json.JSONObject(data);
            JSONArray dataArray = object.getJSONArray("Data");
            // Each element's Type selects the entity class, and any other Type is skipped, so
            // results can hold fewer items than Data. Date fields are rewritten from
            // yyyy-MM-dd'T'HH:mm:ss to yyyy-MM-dd by SFHelper.parseDate.
            for (int i = 0; i < dataArray.length(); i++){
                org.json.JSONObject json = dataArray.getJSONObject(i);
                Gson gson = new Gson();

                // A missing Type key makes getString throw JSONException, which ends the whole
                // search rather than skipping one item.
                if(json.getString("Type").equals("GovNews")) {
                    GovNews govNews = gson.fromJson(json.toString(), new TypeToken<GovNews>(){}.getType());
                    govNews.setNewsDate(SFHelper.parseDate(govNews.getNewsDate(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
                    results.add(govNews);
                }else if(json.getString("Type").equals("InfoLink")){
                    InfoLink infoLink = gson.fromJson(json.toString(), new TypeToken<InfoLink>(){}.getType());
                    infoLink.setPostTime(SFHelper.parseDate(infoLink.getPostTime(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
                    results.add(infoLink);
                }else if(json.getString("Type").equals("Event")) {
                    Event event = gson.fromJson(json.toString(), new TypeToken<Event>(){}.getType());
                    // Event dates are optional, so each is reformatted only when present, whereas
                    // the GovNews and InfoLink dates go to parseDate without a null check.
                    if(event.getDateUpdate() != null){
                        event.setDateUpdate(SFHelper.parseDate(event.getDateUpdate(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
                    }
                    if(event.getDateStart() != null){
                        event.setDateStart(SFHelper.parseDate(event.getDateStart(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
                    }
                    if(event.getDateEnd() != null){
                        event.setDateEnd(SFHelper.parseDate(event.getDateEnd(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
                    }
                    results.add(event);
                }
            }
            return results;
        });
    }

    /**
     * 分類
     */
    public static void getCategory(SimpleCallback simpleCallback) {
        // Posts to the category endpoint and maps the Data array to Category objects.
        ThreadUtils.executeUI(simpleCallback, () -> {
            String url = Predefine.sb_API + "?m=Category&a=List";
            String data = NetUtil.getInstance().syncPostForm(url);
            return JSONObject.parseObject(data).getJSONArray("Data").toJavaList(Category.class);
        });
    }

    /**
     * 檢查App更新
     */
    public static void getVersionAPI(SimpleCallback simpleCallback) {
        ThreadUtils.executeUI(simpleCallback
                , () -> {
                    // Returns the whole version document as a JSONObject and leaves its fields to
                    // the callback.
                    String data = NetUtil.getInstance().syncPostForm("https://updates.example/doc/version.json");
                    return JSONObject.parseObject(data);
                });
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }

    /**
     * Sends params to the API base itself.
     */
    public static void get(RequestParams params, final AsyncHttpResponseHandler responseHandler) {
        get(Predefine.sb_API, params, responseHandler);
    }

    /**
     * Unlike get, which takes a full URL, this appends url to Predefine.sb_API, so url must be a
     * path or query suffix.
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        final String uri = Predefine.sb_API + url;
        Log.i(TAG, "post api: " + uri + "&" + params);
        client.post(uri, params, responseHandler);
    }



    /**
     * Counts pages only when Error is present and empty; ceil rounds a partial page up, e.g. Total
     * 45 with PerPage 10 gives 4.5 and so 5. Because org.json getString throws on a missing key, a
     * missing Error or Pages field ends in the catch and 0 is returned, as does a non-empty Error.
     */
    public static int getTotalPage(org.json.JSONObject jsonObject) {
        int totalPage = 0;
        try {
            if(jsonObject.getString("Error") != null && jsonObject.getString("Error").equals("")){
                org.json.JSONObject pageInfo = jsonObject.getJSONObject("Pages");
                totalPage = (int) Math.ceil(pageInfo.getDouble("Total") / pageInfo.getDouble("PerPage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return totalPage;
    }


    /**
     * SyncHttpClient runs the request and the handler on the calling thread.
     */
    public static void syncPost(String url, RequestParams params, ResponseHandlerInterface handlerInterface) {
        syncClient.post(Predefine.sb_API + url, params, handlerInterface);
    }

    /**
     * URLEncoder writes spaces as +, so each + is turned into %20; a literal plus was already
     * encoded as %2B and is not affected. A null input becomes an empty string.
     */
    public static String encodeURIComponent(String s) {
        String result = ((s == null) ? "" : s);
        try {
            result = URLEncoder.encode(result, "UTF-8");
        } catch (Exception e) { }

        return result
                .replaceAll("\\+", "%20");
    }

}
