package sources.main.entity;

import sources.main.global.SFObject;

/**
 * A row of Friend/Request or Friend/Suggest. Field names are the server's JSON keys.
 */
public class FriendRequest extends SFObject {
    private String username;
    private String nickname;
    private String Image;
    /**
     * Request state as the adapters read it: "false" pending, "1" approved, "-1" rejected; "0"
     * once an invitation has been sent, "" when none.
     */
    private String approved;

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

    public void setApproved(String approved) {
        this.approved = approved;
    }
}
