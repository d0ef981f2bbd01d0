/*
 * Serializable category record with ID, parent PID, sort order and subscribed and deleted flags as
 * ints, and names in three variants. Lombok's @Data skips the accessors written here but still
 * supplies equals, hashCode and toString over all eight fields. getTName chooses a display name
 * through SFConfigure.
 */
package sources.main.entity;

import java.io.Serializable;

import lombok.Data;
import sources.main.global.SFConfigure;

@Data
public class Category implements Serializable {
    int isSubscribed;

    int ID;

    String Name;

    String Name_en;

    String Name_pt;

    int PID;

    int Order;

    int isDeleted;

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setIsSubscribed(int isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setName_en(String name_en) {
        Name_en = name_en;
    }

    public void setName_pt(String name_pt) {
        Name_pt = name_pt;
    }

    public void setOrder(int order) {
        Order = order;
    }

    public void setPID(int PID) {
        this.PID = PID;
    }

    public int getIsSubscribed() {
        return isSubscribed;
    }

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getName_en() {
        return Name_en;
    }
    public String getName_pt() {
        return Name_pt;
    }
    public int getPID() {
        return PID;
    }
    public int getOrder() {
        return Order;
    }
    public int getIsDeleted() {
        return isDeleted;
    }
    /**
     * Passes Name_en, Name and Name_pt in that order to SFConfigure.getObject and returns its
     * result unchanged; the selection rule lives there.
     */
    public String getTName() {
        return SFConfigure.getObject(Name_en,Name,Name_pt);
    }
}
