package sources.main.entity;

import sources.main.global.SFObject;

/**
 * A row of the friend list (Friend/List). Field names are the server's JSON keys.
 */
public class Friend extends SFObject {
    private String username;
    private String nickname;
    /**
     * Capitalised to match the server key; renaming it changes which JSON key fills it.
     */
    private String Image;
    /**
     * "true" once the other side has accepted.
     */
    protected String approved;

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImage() {
        return Image;
    }

    public String getApproved() {
        return approved;
    }
}
