/*
 * Lets the user browse sticker categories and pick one sticker image, then returns that image's
 * local file path to the caller. onCreate wires up the buttons and asks SFDataUpdater.getSticker
 * for the category list. On a non-empty result the first category becomes selectStickerCategory,
 * the list feeds a horizontal RecyclerView through StickerCategoryAdapter, and fullStickerView
 * fills the GridLayout with that category's stickers. Tapping a category downloads it and redraws
 * the grid. The buttons act on the current selection: they open its author, download it, or
 * convert its icon to WebP and register it as a pack with an external app. selectStickerCategory
 * and selectCategoryView are shared by the adapter and every listener.
 */
package sources.main.imageEdit.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import sources.main.R;
import sources.main.base.BaseActivity;
import sources.main.global.SFDataUpdater;
import sources.main.imageEdit.ImageUtils;
import sources.main.imageEdit.entity.ImageSticker;
import sources.main.imageEdit.entity.ImageStickerCategory;
import sources.main.imageEdit.shareSticker.StickerContentProvider;
import sources.main.imageEdit.shareSticker.WhitelistCheck;
import sources.main.utils.ScreenUtils;
import sources.main.utils.net.SimpleCallback;

public class StickerActivity extends BaseActivity {

    RecyclerView categoryList;
    GridLayout stickerList;
    TextView category_title;
    ImageView close;
    /**
     * Row view that currently carries the selected background. The adapter seeds it with a bound
     * row, and the category click handler replaces it with the tapped row.
     */
    View selectCategoryView = null;
    /**
     * Stays null until the first successful load, and the author, add and add-pack paths return
     * early while it is null.
     */
    ImageStickerCategory selectStickerCategory = null;
    TextView download;
    TextView see_author;
    TextView add_to_whatsapp;

    /**
     * The adapter keeps this same list, so the list must be filled before initStickerCategoryView
     * creates the adapter.
     */
    private List<ImageStickerCategory> imageStickerCategories = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        categoryList = (RecyclerView) findViewById(R.id.categoryList);
        stickerList = (GridLayout) findViewById(R.id.stickerList);
        category_title = (TextView) findViewById(R.id.category_title);
        close = (ImageView) findViewById(R.id.close);
        see_author = (TextView) findViewById(R.id.see_author);
        add_to_whatsapp = (TextView) findViewById(R.id.add_to_whatsapp);


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        see_author = (TextView) findViewById(R.id.see_author);
        see_author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectStickerCategory == null) {
                    return;
                }

                Intent intent = new Intent();
                // The ID is turned into a String by concatenation, and StickerAuthorActivity reads
                // it back with getStringExtra under the same "authorID" key.
                intent.putExtra("authorID", "" + selectStickerCategory.getImageSticker().getAuthorID());
                intent.setClass(StickerActivity.this, StickerAuthorActivity.class);
                startActivity(intent);
            }
        });


        download = (TextView) findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until the category list has loaded. After that, the selected
                // category is downloaded with the dialog showing, and onFinally dismisses it.
                if (CollectionUtils.isNotEmpty(imageStickerCategories)) {
                    progressDialog.show();
                    if (selectStickerCategory != null) {
                        SFDataUpdater.downloadImageStickerCategory(selectStickerCategory, new SimpleCallback<ImageStickerCategory>(StickerActivity.this) {
                            @Override
                            public void onSuccess(String msg, ImageStickerCategory responseBody) {
                                Toast.makeText(StickerActivity.this, getString(R.string.download_to_album), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFinally() {
                                progressDialog.dismiss();
                            }
                        }, StickerActivity.this);
                    }
                }
            }
        });

        //显示加载中
        progressDialog.show();
        // Initial load. A null or empty response leaves the list and grid blank, and onFinally
        // dismisses the dialog in either case.
        SFDataUpdater.getSticker(new SimpleCallback<List<ImageStickerCategory>>(StickerActivity.this) {
            @Override
            public void onSuccess(String msg, List<ImageStickerCategory> responseBody) {
                if (CollectionUtils.isNotEmpty(responseBody)) {
                    // The first category is selected before the adapter is built, so
                    // onBindViewHolder can highlight its row by ID. Its stickers are drawn at
                    // once, without a call to downloadImageStickerCategory.
                    selectStickerCategory = responseBody.get(0);
                    imageStickerCategories.addAll(responseBody);
                    initStickerCategoryView();
                    fullStickerView(responseBody.get(0));
                }
            }

            @Override
            public void onFinally() {
                progressDialog.dismiss();
            }
        }, StickerActivity.this);

        add_to_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectStickerCategory == null) {
                    return;
                }
                try {
                    // The category icon is written as a 96×96 WebP to the sticker's
                    // getLocalCategoryeWebp file before the pack is registered with
                    // StickerContentProvider. If the conversion throws IOException, only the stack
                    // trace is printed, and neither the registration nor addPack runs.
                    ImageUtils.convertCategoryWebP(selectStickerCategory.getImageSticker().getLocalImageFile(), selectStickerCategory.getImageSticker().getLocalCategoryeWebp());
                    StickerContentProvider.addStickerPack(selectStickerCategory);
                    addPack();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hands the pack to the external app. If the package named by CONSUMER_WHATSAPP_PACKAGE_NAME
     * is not installed, an error toast is shown and nothing is launched. If the pack is already
     * whitelisted there, a toast reports it as added. Otherwise an enable-pack intent is sent to
     * that package.
     */
    private void addPack() {
        if (selectStickerCategory == null) {
            return;
        }
        try {
            if (!WhitelistCheck.isWhatsAppConsumerAppInstalled(this.getPackageManager())) {
                Toast.makeText(StickerActivity.this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(StickerActivity.this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }

        if (WhitelistCheck.isStickerPackWhitelistedInWhatsAppConsumer(this, selectStickerCategory.getIdentifier())) {
            Toast.makeText(StickerActivity.this, R.string.tips_sticker_pack_added, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            if (!WhitelistCheck.isWhatsAppConsumerAppInstalled(this.getPackageManager())) {
                Toast.makeText(StickerActivity.this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
                return;
            }

            // The pack is identified by the category's identifier and labelled with its English
            // name.
            launchIntentToAddPackToSpecificPackage(selectStickerCategory.getIdentifier(), selectStickerCategory.getName_en(), WhitelistCheck.CONSUMER_WHATSAPP_PACKAGE_NAME);


        } catch (Exception e) {
            Toast.makeText(StickerActivity.this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }

    }
    /**
     * setPackage limits delivery to the given package. If that package has no activity for the
     * action, startActivity throws ActivityNotFoundException and an error toast is shown instead.
     */
    private void launchIntentToAddPackToSpecificPackage(String identifier, String stickerPackName, String whatsappPackageName) {
        Intent intent = createIntentToAddStickerPack(identifier, stickerPackName);
        intent.setPackage(whatsappPackageName);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(StickerActivity.this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Builds the enable-pack intent from the three extra keys declared below: the pack id, the
     * fixed content-provider authority string, and the display name.
     */
    private Intent createIntentToAddStickerPack(String identifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra(EXTRA_STICKER_PACK_ID, identifier);
        intent.putExtra(EXTRA_STICKER_PACK_AUTHORITY, "sources.main.stickercontentprovider");
        intent.putExtra(EXTRA_STICKER_PACK_NAME, stickerPackName);
        return intent;
    }

    public static final String EXTRA_STICKER_PACK_ID = "sticker_pack_id";
    public static final String EXTRA_STICKER_PACK_AUTHORITY = "sticker_pack_authority";
    public static final String EXTRA_STICKER_PACK_NAME = "sticker_pack_name";

    /**
     * The click listener is shared by every row. It moves the highlight from the previous row to
     * the tapped one, reads the category from the row's tag, and downloads that category with the
     * dialog showing. On success it redraws the grid from the downloaded category.
     */
    private void initStickerCategoryView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryList.setLayoutManager(layoutManager);
        StickerCategoryAdapter adapter = new StickerCategoryAdapter(this, imageStickerCategories, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectCategoryView != null) {
                    selectCategoryView.setBackgroundResource(R.drawable.bg_sticker_category_normal);
                }
                view.setBackgroundResource(R.drawable.bg_sticker_category_selected);
                selectCategoryView = view;
                // onBindViewHolder set this tag to the row's category.
                selectStickerCategory = (ImageStickerCategory) view.getTag();
                progressDialog.show();
                SFDataUpdater.downloadImageStickerCategory(selectStickerCategory, new SimpleCallback<ImageStickerCategory>(StickerActivity.this) {
                    @Override
                    public void onSuccess(String msg, ImageStickerCategory responseBody) {
                        fullStickerView(responseBody);
                    }

                    @Override
                    public void onFinally() {
                        progressDialog.dismiss();
                    }
                }, StickerActivity.this);
            }
        });
        categoryList.setAdapter(adapter);
    }

    /**
     * Replaces the grid contents with one cell per sticker in the given category, each showing the
     * sticker's local image file. It then shows the category's name as the title.
     */
    final void fullStickerView(ImageStickerCategory imageStickerCategory) {
        if (stickerList.getChildCount() != 0) {
            stickerList.removeAllViews();
        }
        // Four cells fit across the screen, and the cast truncates. A 1080-pixel-wide screen gives
        // 270-pixel square cells, and a 1081-pixel screen also gives 270.
        int width = (int) (ScreenUtils.widthPixels / 4f);
        List<ImageSticker> imageStickers = imageStickerCategory.getImageStickers();
        for (int i = 0; i < imageStickers.size(); i++) {
            final ImageSticker imageSticker = imageStickers.get(i);
            View vChild = LayoutInflater.from(this).inflate(R.layout.activity_sticker_row, stickerList, false);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
            vChild.setLayoutParams(params);
            ImageView image = (ImageView) vChild.findViewById(R.id.image);
            stickerList.addView(vChild);
            Glide.with(StickerActivity.this).load(imageSticker.getLocalImageFile().getAbsolutePath()).into(image);
            ((View) image.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The result is set with the intent before its extra is added, but the same
                    // object is delivered when the activity finishes, so the extra is included.
                    setResult(RESULT_OK, intent);
                    intent.putExtra("filepath", imageSticker.getLocalImageFile().getAbsolutePath());
                    finish();
                }
            });
        }
        category_title.setText(imageStickerCategory.getFitName());
    }

    /**
     * Binds each category to a row that shows its icon. The category is stored as the row's tag so
     * the shared click listener can read it back.
     */
    class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.ViewHolder> {
        private List<ImageStickerCategory> stickerCategories;
        Context context;
        View.OnClickListener clickListener;

        public StickerCategoryAdapter(Context context, List<ImageStickerCategory> stickerCategories, View.OnClickListener clickListener) {
            this.stickerCategories = stickerCategories;
            this.context = context;
            this.clickListener = clickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_sticker_category_row, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final ImageStickerCategory category = stickerCategories.get(position);
            Glide.with(context).load(category.getImageSticker().getImage()).into(holder.image);
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setTag(category);
            // Rows are highlighted by comparing category IDs, not positions, so a rebound row
            // shows the selected background only if it holds the selected category.
            if (selectStickerCategory != null && selectStickerCategory.getID() == category.getID()) {
                holder.itemView.setBackgroundResource(R.drawable.bg_sticker_category_selected);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.bg_sticker_category_normal);
            }
            // Only the first row bound while selectCategoryView is null is recorded, so the first
            // category click clears that row's highlight.
            if (selectCategoryView == null) {
                selectCategoryView = holder.itemView;
            }
        }

        @Override
        public int getItemCount() {
            return stickerCategories.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Glide's in-memory image cache when the screen is destroyed, releasing the sticker
        // images it loaded.
        Glide.get(this).clearMemory();
    }
}
