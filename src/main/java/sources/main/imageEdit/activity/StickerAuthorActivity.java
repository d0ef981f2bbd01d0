/*
 * Shows one sticker author's profile. onCreate binds the views, hides the right header button,
 * sets the title, and requests the author named by the "authorID" string extra through
 * SFDataUpdater.getStickerAuthor, with a progress dialog showing until onFinally. A non-null
 * response goes to fullView, which fills in the name, description and avatar and adds one row per
 * category of that author.
 */
package sources.main.imageEdit.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import sources.main.R;
import sources.main.base.BaseActivity;
import sources.main.global.SFDataUpdater;
import sources.main.imageEdit.entity.StickerAuthor;
import sources.main.utils.net.SimpleCallback;

public class StickerAuthorActivity extends BaseActivity {
    ImageButton btnLeft;
    TextView txtViewTitle;
    ImageButton btnRight;
    ImageView image;
    TextView author_name;
    TextView author_description;
    LinearLayout categorys_view;

    /**
     * Rows are appended to categorys_view without clearing it first. Each is inflated with
     * attachToRoot false, then added explicitly, and shows the category's image and name.
     */
    public void fullView(StickerAuthor stickerAuthor) {
        author_name.setText(stickerAuthor.getFitName());
        author_description.setText(stickerAuthor.getFitDescription());
        Glide.with(this).load(stickerAuthor.getFitImageURL()).into(image);
        // isNotEmpty is also false for a null list, so an author with no categories gets no rows.
        if (CollectionUtils.isNotEmpty(stickerAuthor.getCategoryList())) {
            List<StickerAuthor.CategoryListBean> categoryListBeans = stickerAuthor.getCategoryList();
            for (StickerAuthor.CategoryListBean categoryListBean : categoryListBeans) {
                View vChild = LayoutInflater.from(this).inflate(R.layout.activity_sticker_author_row, categorys_view, false);
                ImageView imageView = (ImageView) vChild.findViewById(R.id.image);
                TextView title = (TextView) vChild.findViewById(R.id.title);
                Glide.with(StickerAuthorActivity.this).load(categoryListBean.getImage()).into(imageView);
                title.setText(categoryListBean.getFitName());
                categorys_view.addView(vChild);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_author);

        btnLeft = (ImageButton) findViewById(R.id.btnLeft);
        txtViewTitle = (TextView) findViewById(R.id.txtViewTitle);
        btnRight = (ImageButton) findViewById(R.id.btnRight);
        image = (ImageView) findViewById(R.id.image);
        author_name = (TextView) findViewById(R.id.author_name);
        author_description = (TextView) findViewById(R.id.author_description);
        categorys_view = (LinearLayout) findViewById(R.id.categorys_view);

        btnRight.setVisibility(View.INVISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtViewTitle.setText(R.string.sticker_about_author);

        // The ID arrives as a String, which StickerActivity sets by concatenation, and is passed
        // on unchanged.
        String authorID = getIntent().getStringExtra("authorID");
        progressDialog.show();
        SFDataUpdater.getStickerAuthor(authorID, new SimpleCallback<StickerAuthor>(StickerAuthorActivity.this) {
            @Override
            public void onSuccess(String msg, StickerAuthor responseBody) {
                // A null body leaves the name, description, image and category list blank.
                if (responseBody != null) {
                    fullView(responseBody);
                }
            }

            @Override
            public void onFinally() {
                progressDialog.dismiss();
            }
        });

    }
}
