/*
 * Holds an image entry with its own ID, an EventID and an Image value, all Strings; Event keeps a
 * list of these, and no check ties EventID to the Event holding it.
 */
package sources.main.entity;

import sources.main.global.SFObject;

public class EventImage extends SFObject {
    private String ID;
    private String EventID;
    private String Image;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getEventID() {
        return EventID;
    }

    public void setEventID(String eventID) {
        EventID = eventID;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }
}
