/*
 * Binds a list of friend requests to rows that show a nickname, a rounded avatar and accept/reject
 * controls whose look depends on each request's approved string. getView reuses a row through the
 * ViewHolder kept in its tag, fills in the name, then calls setBtnStatus and loadUsrImage on that
 * holder. setBtnStatus picks one of three looks: pending for a null, empty or "false" value, a
 * grey approved label for "1", and a grey rejected label for "-1". Accept and reject clicks on a
 * pending row go to the one ApproveRejectButtonListener set through the setter, with the row
 * position and true or false. The list passed to the constructor is kept as given and read on
 * every call.
 */
package sources.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import sources.main.R;
import sources.main.entity.FriendRequest;

public class FriendRequestAdapter extends BaseAdapter {
	/**
	 * Null until setApproveRejectButtonListener is called; clicks made before then are dropped.
	 */
	ApproveRejectButtonListener actionBtnListener; 
    private Context context;
    private ArrayList<FriendRequest> dsResults;
    private LayoutInflater inflater;
    ImageLoader imageLoader;
    /**
     * Corner radius for the avatar, in pixels; loadUsrImage truncates it to an int, so 12.7f
     * becomes 12.
     */
    float imgRoundPx;
    
    /**
     * Holds the row's child views, found once when a row is inflated, so a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder 
    {
        public TextView txtViewName;
        public Button btnAction;
        public Button btnAccept;
        public Button btnReject;
        public ImageView imgViewUser;
    }
    
    public interface ApproveRejectButtonListener {
    	/**
    	 * position is the adapter position of the clicked row; isApproved is true for accept and
    	 * false for reject.
    	 */
    	public void onButtonClickListner(int position, boolean isApproved);
    }
    
    public void setApproveRejectButtonListener(ApproveRejectButtonListener callback) {
        this.actionBtnListener = callback;
    }
    
    public FriendRequestAdapter(Context context, ArrayList<FriendRequest> dsResults, ImageLoader imageLoader, float imgRoundPx) 
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dsResults = dsResults;
        this.imageLoader = imageLoader;
        this.imgRoundPx = imgRoundPx;
    }

    @Override
	public int getCount() {
        // The row count follows the list's current size, so items added to the shared list show up
        // on the next layout pass.
        return dsResults.size();
    }
	
    @Override
    public Object getItem(int position) {
        return dsResults.get(position);
    }
	
    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change when items are inserted or removed before a
        // row.
        return position;    
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
    	View itemView = null;
        FriendRequestAdapter.ViewHolder holder = null;
        
        // A null convertView means the list has no row to recycle, so one is inflated and its
        // holder is stored in the tag; otherwise the holder comes back from that tag.
        if (convertView == null) 
        {
            holder = new FriendRequestAdapter.ViewHolder();
            itemView = inflater.inflate(R.layout.adapter_friend_item, null);
            
            holder.txtViewName = (TextView)itemView.findViewById(R.id.txtViewName);
            holder.btnAction = (Button)itemView.findViewById(R.id.btnAction);
            holder.btnAccept = (Button)itemView.findViewById(R.id.btnAccept);
            holder.btnReject = (Button)itemView.findViewById(R.id.btnReject);
            holder.imgViewUser = (ImageView)itemView.findViewById(R.id.imgViewUser);
            
            itemView.setTag(holder) ;
        } 
        else 
        {
            holder = (FriendRequestAdapter.ViewHolder) convertView.getTag();
            itemView = convertView;
        }
        
        // position must be within the list, or get throws IndexOutOfBoundsException.
        FriendRequest drResult = dsResults.get(position);
        holder.txtViewName.setText(drResult.getNickname());
        
        setBtnStatus(holder, drResult, position);
        loadUsrImage(holder, drResult);
        
        return itemView;
    }

    /**
     * Every branch sets every button it shows, because a recycled row still has the state of the
     * item it showed before. Any other non-empty value, such as "0", matches no branch and leaves
     * the buttons as they were.
     */
    private void setBtnStatus(ViewHolder holder, FriendRequest drResult, final int position) {
    	holder.btnAction.setFocusable(false);
    	
    	// isNotEmpty is null-safe, so a null value goes to the else branch and the row shows as
    	// pending.
    	if (StringUtils.isNotEmpty(drResult.getApproved())) {
    		if (drResult.getApproved().equals("false")) {
    			showSelectionBtn(holder);
    		}
    		else if (drResult.getApproved().equals("1")) {
    			// accepted
    			holder.btnAction.setVisibility(View.GONE);
    			holder.btnAccept.setVisibility(View.VISIBLE);
    			
    			holder.btnAccept.setClickable(false);
    			holder.btnAccept.setText(R.string.friend_approved);
    			holder.btnAccept.setTextColor(Color.GRAY);
    			holder.btnAccept.setBackgroundColor(Color.TRANSPARENT);
    			
    			holder.btnReject.setVisibility(View.GONE);
    		}
    		else if (drResult.getApproved().equals("-1")) {
    			// rejected
    			holder.btnAction.setVisibility(View.GONE);
    			holder.btnAccept.setVisibility(View.GONE);
    			holder.btnReject.setVisibility(View.VISIBLE);
    			
    			holder.btnReject.setClickable(false);
    			holder.btnReject.setText(R.string.friend_rejected);
    			holder.btnReject.setTextColor(Color.GRAY);
    			holder.btnReject.setBackgroundColor(Color.TRANSPARENT);
    		}
    	}
    	else {
    		showSelectionBtn(holder);
    	}
    	
    	// Listeners are attached in every state, including approved and rejected;
    	// setOnClickListener makes the view clickable again, overriding the setClickable(false)
    	// calls above, so the grey label of a decided request passes no click on.
    	final boolean decided = StringUtils.equalsAny(drResult.getApproved(), "1", "-1");
    	// New listeners are made on each bind and capture this bind's position; a row recycled
    	// from position 3 to position 7 reports 7.
    	holder.btnAccept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// decided was taken from this item when the row was bound, so a later change to
				// the item has no effect until the row is bound again.
				if (actionBtnListener!=null && !decided)
					actionBtnListener.onButtonClickListner(position, true);				
			}
		});
    	
    	holder.btnReject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (actionBtnListener!=null && !decided)
					actionBtnListener.onButtonClickListner(position, false);				
			}
		});
    }
    
    /**
     * Puts back the white-on-action and black-on-reject backgrounds, which the approved and
     * rejected looks replace with a transparent color.
     */
    private void showSelectionBtn(ViewHolder holder) {
		// pending request: show approve and reject buttons
		holder.btnAction.setVisibility(View.GONE);
		
		holder.btnAccept.setVisibility(View.VISIBLE);
		holder.btnAccept.setVisibility(View.VISIBLE);
		
		holder.btnAccept.setClickable(false);
		holder.btnAccept.setText(R.string.friend_approve);
		holder.btnAccept.setTextColor(Color.WHITE);
		holder.btnAccept.setBackgroundResource(R.drawable.action_corners_bg);
		
		holder.btnReject.setVisibility(View.VISIBLE);
		holder.btnReject.setVisibility(View.VISIBLE);
		holder.btnReject.setClickable(false);
		holder.btnReject.setText(R.string.friend_reject);
		holder.btnReject.setTextColor(Color.BLACK);
		holder.btnReject.setBackgroundResource(R.drawable.reject_corners_bg);
	}

	/**
	 * When the item has an image, builds rounded display options on each call, with img_user shown
	 * while loading and on failure, caching in memory and on disk, and RGB_565 bitmaps at 2 bytes
	 * per pixel instead of the 4 of ARGB_8888.
	 */
	private void loadUsrImage(ViewHolder holder, final FriendRequest drResult) {
    	if (StringUtils.isNotEmpty(drResult.getImage())) { 	
	    	DisplayImageOptions imgOptions  = new DisplayImageOptions.Builder()
	    	.displayer(new RoundedBitmapDisplayer((int)imgRoundPx))
			.showImageOnLoading(R.drawable.img_user)
			.showImageOnFail(R.drawable.img_user)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	    	
	    	imageLoader.displayImage(drResult.getImage(), holder.imgViewUser, imgOptions);
    	}
    	else {
    		// A recycled row may still be loading the previous person's avatar.
    		imageLoader.cancelDisplayTask(holder.imgViewUser);
    		// The placeholder is set directly because no load runs for an item without an image.
    		holder.imgViewUser.setImageResource(R.drawable.img_user);
    	}
    }

}
