/*
 * Blocking HTTP access to the sticker endpoints, all sharing one OkHttp client. The URL constants
 * are built once, when the class loads, from Predefine.sb_API. syncGet is static; syncPostForm is
 * reached through getInstance. Both build a Request and pass it to execute, which returns the
 * response body as a string or throws IOException. getOkHttp exposes the same client, and
 * SFImageUtil uses it to download images, so the timeouts set here apply to those downloads too.
 */
package sources.main.utils.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import sources.main.global.Predefine;

/**
 * Blocking HTTP calls through one shared OkHttp client. Call them off the main thread.
 */
public class NetUtil {

    public static final String STICKER_LIST_URL = Predefine.sb_API + "?m=Sticker&a=List&os=android";
    public static final String STICKER_CATEGORY_LIST_URL = Predefine.sb_API + "?m=StickerCategory&a=List&os=android";
    public static final String STICKER_AUTHOR_LIST_URL = Predefine.sb_API + "?m=StickerAuthor&a=List&os=android";
    /**
     * The author's ID is appended by the caller.
     */
    public static final String STICKER_AUTHOR_DETAIL_URL = Predefine.sb_API + "?m=StickerAuthor&a=Select&os=android&ID=";

    /**
     * Sharing one client lets every call reuse its connection pool and timeouts: up to 20 s to
     * connect and 30 s between reads.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Exists only because syncPostForm is an instance method; the class keeps no per-instance
     * state.
     */
    private static final NetUtil instance = new NetUtil();

    public static NetUtil getInstance() {
        return instance;
    }

    public static OkHttpClient getOkHttp() {
        return okHttpClient;
    }

    public static String syncGet(String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        return execute(request);
    }

    /**
     * POSTs an empty form; the parameters travel in the URL's query string.
     */
    public String syncPostForm(String url) throws IOException {
        Request request = new Request.Builder().url(url).post(new FormBody.Builder().build()).build();
        return execute(request);
    }

    /**
     * isSuccessful covers codes 200–299, so a 404 becomes IOException("HTTP 404 <url>").
     * try-with-resources closes the response on both paths, after string() has read the whole body
     * into memory.
     */
    private static String execute(Request request) throws IOException {
        try (Response response = okHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            return response.body().string();
        }
    }
}
