/*
 * A sticker record whose Lombok-generated accessors sit beside helpers that work out local file
 * names and locations from its ID and image path.
 */
package sources.main.imageEdit.entity;

import android.os.Environment;

import java.io.File;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

import sources.main.utils.ContextUtils;
import sources.main.utils.FileUtils;

@Data
public class ImageSticker {
    private String Type;

    private int ID;
    private String Name;
    private String Name_en;
    private String  Name_pt;
    private int CategoryID;
    private int AuthorID;
    private String Image;
    private int Order;
    private String LastModified;

    public File getLocalImageWebp() {
        File catData = ContextUtils.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Under app-specific external pictures storage; ID 42 gives 42.webp.
        return new File(catData, getImageWebpeName());
    }
    public File getLocalCategoryeWebp() {
        File catData = ContextUtils.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The c prefix keeps the category file apart from the sticker file in one folder, so ID 42
        // gives c42.webp.
        return new File(catData, getImageCategoryeWebpeName());
    }

    public String getImageCategoryeWebpeName() {
        return "c" + getID() + ".webp";
    }
    public String getImageWebpeName() {
        return getID() + ".webp";
    }

    public String getImageFileName() {
        // Keeps the text after the last slash, so a/b/s.png gives s.png.
        return StringUtils.substringAfterLast(Image, "/");
    }

    public File getLocalImageFile() {
        return new File(FileUtils.getStickerFolder(), getImageFileName());
    }

}
