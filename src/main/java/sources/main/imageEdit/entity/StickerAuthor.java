/*
 * Describes a sticker author and the categories listed under that author, each field coming in
 * default, English and Portuguese variants.
 */
package sources.main.imageEdit.entity;

import java.util.List;

import lombok.Data;

import sources.main.global.SFConfigure;

@Data
public class StickerAuthor {

    private int ID;
    private String Name;
    private String Name_en;
    private String Name_pt;
    private String Description;
    private String Description_en;
    private String Description_pt;
    private String ImageURL;
    private String ImageURL_en;
    private String ImageURL_pt;
    private List<CategoryListBean> CategoryList;

    public String getFitName() {
        // The same English, default, Portuguese argument order holds for all three getFit methods.
        return SFConfigure.getObject(Name_en, Name, Name_pt);
    }

    public String getFitDescription() {
        return SFConfigure.getObject(Description_en,Description,Description_pt);
    }

    public String getFitImageURL() {
        return SFConfigure.getObject(ImageURL_en,ImageURL,ImageURL_pt);
    }

    @Data
    public static class CategoryListBean {

        private int ID;
        private String Name;
        private String Name_en;
        private String Name_pt;
        private String Image;

        public String getFitName() {
            // Chooses the same way as the outer getFitName.
            return SFConfigure.getObject(Name_en, Name, Name_pt);
        }
    }
}
