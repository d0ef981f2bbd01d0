/*
 * A mutable record for one image frame, kept with hand-written getters and setters and no other
 * logic. It holds a default, English and Portuguese variant of the name and the category, plus the
 * image, thumbnail, order and last-modified values, all stored exactly as given. Two local path
 * fields sit beside these and are only filled in through their setters.
 */
package sources.main.imageEdit.entity;

public class ImageFrame {
    /**
     * Unset fields keep Java defaults, so strings read back as null and ID and Order as 0.
     */
    private String Type;

    private int ID;
    private String Name;
    /**
     * Each localized variant is independent; setting one never changes the others.
     */
    private String Name_en;
    private String Name_pt;
    private String Category;
    private String Category_en;
    private String Category_pt;
    private String Image;
    /**
     * Held as given, with no range or uniqueness check, so equal or negative values are allowed.
     */
    private int Order;
    /**
     * Kept as a String, never parsed or compared here, so its format is whatever the caller
     * stores.
     */
    private String LastModified;
    private String Thumbnail;
    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getName_en() {
        return Name_en;
    }

    public void setName_en(String name_en) {
        Name_en = name_en;
    }

    public String getName_pt() {
        return Name_pt;
    }

    public void setName_pt(String name_pt) {
        Name_pt = name_pt;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getCategory_en() {
        return Category_en;
    }

    public void setCategory_en(String category_en) {
        Category_en = category_en;
    }

    public String getCategory_pt() {
        return Category_pt;
    }

    public void setCategory_pt(String category_pt) {
        Category_pt = category_pt;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

    public String getLastModified() {
        return LastModified;
    }

    public void setLastModified(String lastModified) {
        LastModified = lastModified;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        Thumbnail = thumbnail;
    }

    /**
     * Separate from Image and Thumbnail and never derived from them; a caller has to set these
     * after placing files.
     */
    private String imagePath;
    private String previewPath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }
}
