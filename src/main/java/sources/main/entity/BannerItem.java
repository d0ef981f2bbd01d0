/*
 * Holds one banner entry: an int ID plus a name, image URL and link URL, each in three variants
 * (no suffix, _en and _pt), with plain getters and setters. Two further fields, imageUrlForLan and
 * urlForLan, are set independently of the variant fields; nothing here fills them from the others,
 * so a caller must set them itself.
 */
package sources.main.entity;

public class BannerItem
{
    /**
     * Returns null until setImageUrlForLan is called; it does not fall back to ImageURL or its
     * variants.
     */
    public String getImageUrlForLan() {
        return imageUrlForLan;
    }

    public void setImageUrlForLan(String imageUrlForLan) {
        this.imageUrlForLan = imageUrlForLan;
    }

    public String getUrlForLan() {
        return urlForLan;
    }

    public void setUrlForLan(String urlForLan) {
        this.urlForLan = urlForLan;
    }

    /**
     * ID is a primitive int, so a banner whose ID was never set reports 0 rather than null.
     */
    private int    ID;
    private String Name;
    private String Name_en;
    private String Name_pt;
    private String ImageURL;
    private String ImageURL_en;
    private String ImageURL_pt;
    private String URL;
    private String URL_en;
    private String URL_pt;
    private String imageUrlForLan;
    private String urlForLan;

    public int getID()
    {
        return ID;
    }

    public void setID(int ID)
    {
        this.ID = ID;
    }

    /**
     * Declared to return Object although Name is a String, so callers must cast or call toString
     * to use the result as text.
     */
    public Object getName()
    {
        return Name;
    }

    public void setName(String Name)
    {
        this.Name = Name;
    }

    public String getName_en()
    {
        return Name_en;
    }

    public void setName_en(String Name_en)
    {
        this.Name_en = Name_en;
    }

    public String getName_pt()
    {
        return Name_pt;
    }

    public void setName_pt(String Name_pt)
    {
        this.Name_pt = Name_pt;
    }

    public String getImageURL()
    {
        return ImageURL;
    }

    public void setImageURL(String ImageURL)
    {
        this.ImageURL = ImageURL;
    }

    public String getImageURL_en()
    {
        return ImageURL_en;
    }

    public void setImageURL_en(String ImageURL_en)
    {
        this.ImageURL_en = ImageURL_en;
    }

    public String getImageURL_pt()
    {
        return ImageURL_pt;
    }

    public void setImageURL_pt(String ImageURL_pt)
    {
        this.ImageURL_pt = ImageURL_pt;
    }

    public String getURL()
    {
        return URL;
    }

    public void setURL(String URL)
    {
        this.URL = URL;
    }

    public String getURL_en()
    {
        return URL_en;
    }

    public void setURL_en(String URL_en)
    {
        this.URL_en = URL_en;
    }

    public String getURL_pt()
    {
        return URL_pt;
    }

    public void setURL_pt(String URL_pt)
    {
        this.URL_pt = URL_pt;
    }

}
