/*
 * Shows a list of friends, one row per Friend, with nickname, avatar and an action button whose
 * state follows the approval flag. Rows are recycled through a ViewHolder tag, and every bound
 * property is reset on each call. The accept and reject buttons are hidden, and the action button
 * is shown only for friends that are not approved. The avatar is loaded through the shared
 * ImageLoader or replaced by the default drawable after cancelling any pending load.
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
import sources.main.entity.Friend;

public class FriendAdapter extends BaseAdapter
{
	static class ViewHolder {
		public TextView txtViewName;
		public Button btnAction;
		public Button btnAccept;
		public Button btnReject;
		public ImageView imgViewUser;
	}

	private Context context;
    private LayoutInflater inflater;
	private ArrayList<Friend> dsFriends;

	/**
	 * The loader is shared and supplied by the caller. imgRoundPx is the avatar corner radius,
	 * truncated to an int when used.
	 */
	ImageLoader imageLoader;
	float imgRoundPx;

	public FriendAdapter(Context aContext, ArrayList<Friend> all, ImageLoader imgLoader, float roundPx)
	{
        context = aContext;
        inflater = LayoutInflater.from(context);
        dsFriends = all;

		imageLoader = imgLoader;
		imgRoundPx = roundPx;
	}

	public int getCount()
	{
		return dsFriends.size();
	}

	public Object getItem(int position)
	{
		return dsFriends.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.adapter_friend_item, null);
			viewHolder.txtViewName = (TextView)convertView.findViewById(R.id.txtViewName);
			viewHolder.btnAction = (Button)convertView.findViewById(R.id.btnAction);
			viewHolder.btnAccept = (Button)convertView.findViewById(R.id.btnAccept);
			viewHolder.btnReject = (Button)convertView.findViewById(R.id.btnReject);
			viewHolder.imgViewUser = (ImageView)convertView.findViewById(R.id.imgViewUser);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		Friend f = dsFriends.get(position);

		viewHolder.txtViewName.setText(f.getNickname());

		// The accept and reject buttons are GONE on every row this adapter binds, so they take no
		// space.
		viewHolder.btnAccept.setVisibility(View.GONE);
		viewHolder.btnReject.setVisibility(View.GONE);

        // A focusable button inside a ListView row takes focus from the row and stops item clicks
        // from reaching it.
        viewHolder.btnAction.setFocusable(false);

		// Only the exact string "true" counts as approved. Null, empty, "TRUE" or "false" all show
		// the gray waiting label. INVISIBLE still keeps the button's layout space.
		if(StringUtils.isNotEmpty(f.getApproved()) && f.getApproved().equals("true")) {
			viewHolder.btnAction.setVisibility(View.INVISIBLE);
		}
		else {
			viewHolder.btnAction.setVisibility(View.VISIBLE);
			viewHolder.btnAction.setText(R.string.friend_wait_approve);
			viewHolder.btnAction.setTextColor(Color.GRAY);
			viewHolder.btnAction.setBackgroundColor(Color.TRANSPARENT);
		}

		// These are the same options the chat adapters use: radius truncated to an int, the
		// default drawable while loading and on failure, memory and disk cache, and RGB_565
		// decoding.
		if(StringUtils.isNotEmpty(f.getImage())) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.displayer(new RoundedBitmapDisplayer((int)imgRoundPx))
					.showImageOnLoading(R.drawable.img_user)
					.showImageOnFail(R.drawable.img_user)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			imageLoader.displayImage(f.getImage(), viewHolder.imgViewUser, options);
		}
		else {
			// A recycled row may still be loading the previous friend's avatar.
			imageLoader.cancelDisplayTask(viewHolder.imgViewUser);
			viewHolder.imgViewUser.setImageResource(R.drawable.img_user);
		}

		return convertView;
	}
}
