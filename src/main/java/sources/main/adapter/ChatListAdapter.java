/*
 * Lists chat records, one row per ChatRecord, showing the other party's name and avatar with the
 * record's message and send date and time. getView recycles rows through a ViewHolder tag and uses
 * isSelfIsSender to decide which side of the record is the other party. It passes that party's
 * avatar URL to loadUsrImage, which either starts an asynchronous load through the shared
 * ImageLoader or cancels any pending load and resets the view to the default drawable.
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

public class ChatListAdapter extends BaseAdapter
{
    static class ViewHolder
    {
        public TextView txtViewName;
        public TextView txtViewDesc;
        public TextView txtViewDate;
        public ImageView imgViewUser;
    }

	private Context context;
    private LayoutInflater inflater;
	private ArrayList<ChatRecord> dsChats;

    /**
     * The loader is shared and supplied by the caller. imgRoundPx is the avatar corner radius,
     * truncated to an int when used.
     */
    ImageLoader imageLoader;
    float imgRoundPx;

	public ChatListAdapter(Context aContext, ArrayList<ChatRecord> items, ImageLoader imgLoader, float roundPx)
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
	 * Every bound field is rewritten on each call, so a recycled row shows only the current
	 * record.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null root, the layout parameters on the row layout's root are not applied
            // against the parent.
            convertView = inflater.inflate(R.layout.adapter_chat_list_item, null);
            viewHolder.txtViewName = (TextView)convertView.findViewById(R.id.txtViewName);
            viewHolder.txtViewDesc = (TextView)convertView.findViewById(R.id.txtViewDesc);
            viewHolder.txtViewDate = (TextView)convertView.findViewById(R.id.txtViewDate);
            viewHolder.imgViewUser = (ImageView)convertView.findViewById(R.id.imgViewUser);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        ChatRecord chat = dsChats.get(position);
        String strUrl ;
        // When the current user sent the message, the row names and pictures the receiver;
        // otherwise it shows the sender.
        if(chat.isSelfIsSender())
        {
            strUrl = chat.getReceiverImage();
            viewHolder.txtViewName.setText(chat.getReceivernickname());
        }
        else
        {
            strUrl = chat.getSenderImage();
            viewHolder.txtViewName.setText(chat.getSendernickname());
        }
        loadUsrImage(viewHolder.imgViewUser, strUrl);

        viewHolder.txtViewDesc.setText(chat.getMsg());
        viewHolder.txtViewDate.setText(chat.getSendDateStr() + "\n" + chat.getSendTimeStr());

        return convertView;
	}

    /**
     * A non-empty URL starts an asynchronous load with these options: corners rounded by the
     * truncated radius, the default drawable while loading and on failure, memory and disk
     * caching, and RGB_565 decoding.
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
            // A recycled row may still be loading the previous person's avatar.
            imageLoader.cancelDisplayTask(img);
            img.setImageResource(R.drawable.img_user);
        }
    }
}
