package sources.main.utility;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

import sources.main.utils.ContextUtils;
import sources.main.utils.net.NetUtil;

public class SFImageUtil {

    /**
     * Downloads url in the background and saves it as the file named key in the app's files
     * directory, replacing any earlier copy. Failures are only logged.
     */
    public static void loadImgSaveToLocal(final String key, final String url) {
        // The call below blocks, so it runs on the shared worker pool; the caller returns at once
        // and never learns whether the save worked.
        ThreadUtils.execute(() -> {
            File file = new File(ContextUtils.getContext().getFilesDir(), key);
            Request request = new Request.Builder().url(url).build();
            try (Response response = NetUtil.getOkHttp().newCall(request).execute()) {
                // On a failed status the output file is never opened, so an earlier copy stays
                // intact.
                if (!response.isSuccessful()) {
                    Log.w("SFImageUtil", "HTTP " + response.code() + " for " + url);
                    return;
                }
                try (InputStream in = response.body().byteStream();
                     FileOutputStream out = new FileOutputStream(file)) {
                    IOUtils.copy(in, out);
                }
            } catch (Exception e) {
                Log.w("SFImageUtil", "cannot save " + url, e);
            }
        });
    }
}
