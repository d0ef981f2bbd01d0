/*
 * Renders a conversation one row per ChatRecord. Records sent by the current user use the
 * right_item layout and all others use the left_item layout. getView inflates a new row and
 * ViewHolder on every call, then fills in the message text and the send date and time. It passes
 * the sender's avatar URL to loadUsrImage, which routes it through the shared Universal Image
 * Loader instance supplied by the caller.
 */
package sources.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import sources.main.R;
import sources.main.entity.ChatRecord;

public class ChatDetailAdapter extends BaseAdapter
{
    static class ViewHolder
    {
        public TextView txtViewDesc;
        public ImageView imgViewUser;
        public TextView txtViewDate;
    }

	private Context context;
    private LayoutInflater inflater;
	private ArrayList<ChatRecord> dsChats;

    /**
     * The loader is shared and supplied by the caller. imgRoundPx is the avatar corner radius,
     * truncated to whole pixels when used.
     */
    ImageLoader imageLoader;
    float imgRoundPx;

	public ChatDetailAdapter(Context aContext, ArrayList<ChatRecord> items, ImageLoader imgLoader, float roundPx)
	{
        context = aContext;
        inflater = LayoutInflater.from(context);
        dsChats = items;

        imageLoader = imgLoader;
        imgRoundPx = roundPx;
	}

	public int getCount()
	{
		return dsChats.size();
	}

	public Object getItem(int position)
	{
		return dsChats.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * convertView is not used, so a row inflated for one side is never rebound as the other side's
	 * layout.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
    {
        ChatRecord chat = dsChats.get(position);
        View itemView;
        if(chat.isSelfIsSender()) {
            itemView = inflater.inflate(R.layout.adapter_chat_detail_right_item, parent, false);
            chat.getSendDateStr();
            chat.getSendTimeStr();
        }
        else {
            itemView = inflater.inflate(R.layout.adapter_chat_detail_left_item, parent, false);
            chat.getReceiveDateStr();
            chat.getReceiveTimeStr();
        }

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txtViewDesc = (TextView)itemView.findViewById(R.id.txtViewDesc);
        viewHolder.txtViewDate = (TextView)itemView.findViewById(R.id.txtViewDate);
        viewHolder.imgViewUser = (ImageView)itemView.findViewById(R.id.imgViewUser);
        itemView.setTag(viewHolder);

        loadUsrImage(viewHolder.imgViewUser, chat.getSenderImage());

        viewHolder.txtViewDesc.setText(chat.getMsg());
        // Date and time are stacked on two lines. The send values are shown whichever side the
        // record is on.
        viewHolder.txtViewDate.setText(chat.getSendDateStr() + "\n" + chat.getSendTimeStr());

        return itemView;
	}

    /**
     * An empty or null URL shows the default user drawable directly. Otherwise the loader shows
     * that drawable while loading and on failure, caches in memory and on disk, and decodes as
     * RGB_565 (two bytes per pixel, no alpha). It also rounds the corners, so a radius of 8.7f
     * becomes 8.
     */
    private void loadUsrImage(ImageView img, String url)
    {
        if(StringUtils.isNotEmpty(url)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer((int)imgRoundPx))
                    .showImageOnLoading(R.drawable.img_user)
                    .showImageOnFail(R.drawable.img_user)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            imageLoader.displayImage(url, img, options);
        }
        else {
            img.setImageResource(R.drawable.img_user);
        }
    }
}
