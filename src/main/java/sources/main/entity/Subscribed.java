/*
 * Holds one Gson-mapped subscription entry with plain accessors: a name in three fields, a key, an
 * id and a subscribed flag.
 */
package sources.main.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import sources.main.global.SFObject;

public class Subscribed extends SFObject {
    /**
     * Name has no language suffix while Name_en and Name_pt do. Each field maps only to the exact
     * key written in its annotation.
     */
    @SerializedName("Name")
    @Expose
    private String Name;
    @SerializedName("Name_en")
    @Expose
    private String Name_en;
    @SerializedName("Name_pt")
    @Expose
    private String Name_pt;
    @SerializedName("Key")
    @Expose
    private String Key;
    /**
     * An int rather than a boolean, so the JSON must carry a number here. Nothing in this class
     * limits it to 0 or 1.
     */
    @SerializedName("isSubscribed")
    @Expose
    private int isSubscribed;
    @SerializedName("ID")
    @Expose
    private int ID;

    public int getIsSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(int isSubscribed) {
        this.isSubscribed = isSubscribed;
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

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }
}
