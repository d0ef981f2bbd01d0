/*
 * Binds friend suggestions, stored as FriendRequest entries, to the same row layout used for
 * requests, with one invite button in place of accept and reject. getView hides accept and reject
 * on every bind, then setBtnAction shows either a grey invited label for an approved value of "0"
 * or a white invite button for any other value, null included. A click on the invite button
 * reaches the ActionButtonListener, with the row position, only when the item was not invited at
 * bind time. Avatars load through the shared ImageLoader with a rounded placeholder.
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

public class FriendSuggestAdapter extends BaseAdapter {
	
	/**
	 * Null until setActionButtonListener is called; clicks made before then are dropped.
	 */
	ActionButtonListener actionBtnListener; 
    private Context context;
    private ArrayList<FriendRequest> dsResults;
    private LayoutInflater inflater;
    ImageLoader imageLoader;
    float imgRoundPx;
    
    static class ViewHolder 
    {
        public TextView txtViewName;
        public Button btnAction;
        public Button btnAccept;
        public Button btnReject;
        public ImageView imgViewUser;
    }
    
    public interface ActionButtonListener {
    	/**
    	 * position is the adapter position of the row whose invite button was clicked.
    	 */
    	public void onButtonClickListner(int position);
    }
    
    public void setActionButtonListener(ActionButtonListener callback) {
        this.actionBtnListener = callback;
    }
    
    public FriendSuggestAdapter(Context context, ArrayList<FriendRequest> dsResults, ImageLoader imageLoader, float imgRoundPx) 
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dsResults = dsResults;
        this.imageLoader = imageLoader;
        this.imgRoundPx = imgRoundPx;
    }

    @Override
	public int getCount() {
        // The list is read live, so its current size is the row count.
        return dsResults.size();
    }
	
    @Override
    public Object getItem(int position) {
        return dsResults.get(position);
    }
	
    @Override
    public long getItemId(int position) {
        // Ids equal positions and are not stable when the list changes.
        return position;    
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
    	View itemView = null;
        ViewHolder holder = null;
        
        if (convertView == null) 
        {
            holder = new ViewHolder();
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
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }
        
        FriendRequest drResult = dsResults.get(position);
        holder.txtViewName.setText(drResult.getNickname());
        // The layout is shared with the request list, so accept and reject are hidden on every
        // bind, whatever the row showed before.
        holder.btnAccept.setVisibility(View.GONE);
        holder.btnReject.setVisibility(View.GONE);
        
        setBtnAction(holder, drResult, position);
        loadUsrImage(holder, drResult);
        
        return itemView;
    }
    
    /**
     * Only btnAction is shown here; its text, color and background are reset in both branches so a
     * recycled row loses its old look.
     */
    private void setBtnAction(ViewHolder holder, FriendRequest drResult, final int position) {
    	holder.btnAction.setFocusable(false);
    	
    	// For example, "0" gives the invited label, while null, "" and "1" all give the invite
    	// button.
    	if (StringUtils.isNotEmpty(drResult.getApproved()) && drResult.getApproved().equals("0")) {
    		// The click listener set below makes the view clickable again; it passes no click on
    		// for an invited label.
    		holder.btnAction.setClickable(false);	
	    		holder.btnAction.setText(R.string.friend_invited);
	    		holder.btnAction.setTextColor(Color.GRAY);
	    		holder.btnAction.setBackgroundColor(Color.TRANSPARENT);
    	}
    	else {
    		holder.btnAction.setClickable(true);
    		// Visibility is only set in this branch; an invited row keeps whatever visibility it
    		// had.
    		holder.btnAction.setVisibility(View.VISIBLE);
    		holder.btnAction.setText(R.string.friend_invite);
    		holder.btnAction.setTextColor(Color.WHITE);
    		holder.btnAction.setBackgroundResource(R.drawable.action_corners_bg);
    	}
    	
    	// Same test as the branch above, written null-safe and captured for the listener built on
    	// this bind.
    	final boolean invited = StringUtils.equals(drResult.getApproved(), "0");
    	holder.btnAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A listener is set even on invited rows, so the invited flag, not clickability,
				// stops the callback.
				if (actionBtnListener!=null && !invited)
					actionBtnListener.onButtonClickListner(position);
				
			}
		});
    }

	/**
	 * Same image handling as for requests: options with a rounded displayer truncated to an int
	 * radius, img_user while loading and on failure, and memory and disk caching.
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
    		// Resets a recycled row to the placeholder when this item has no image.
    		holder.imgViewUser.setImageResource(R.drawable.img_user);
    	}
    }

}
