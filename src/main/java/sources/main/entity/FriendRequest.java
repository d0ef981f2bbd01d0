package sources.main.entity;

/**
 * A row of Friend/Request or Friend/Suggest: the same fields as a friend, with approved read as
 * the adapters read it: "false" pending, "1" approved, "-1" rejected; "0" once an invitation has
 * been sent, "" when none.
 */
public class FriendRequest extends Friend {

    /**
     * Takes one of the codes listed above, e.g. "0" once an invitation has been sent.
     */
    public void setApproved(String approved) {
        this.approved = approved;
    }
}
