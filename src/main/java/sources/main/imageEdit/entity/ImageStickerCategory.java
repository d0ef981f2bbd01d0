/*
 * A sticker category with localized names and URLs that also carries its stickers and author.
 */
package sources.main.imageEdit.entity;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import sources.main.global.SFConfigure;

@Data
public class ImageStickerCategory {
    private int ID;
    private String Name;
    private String Name_en;
    private String Name_pt;
    private String URL;
    private String URL_en;
    private String URL_pt;
    ImageSticker imageSticker = null;
    List<ImageSticker> imageStickers = new ArrayList<>();
    StickerAuthor stickerAuthor =null;


    public String getFitName() {
        // Passes the English, default and Portuguese names in that order.
        return SFConfigure.getObject(Name_en, Name, Name_pt);
    }
    public String getIdentifier() {
        // ID 7 gives StudentBlog7.
        return "StudentBlog" + ID;
    }


}
