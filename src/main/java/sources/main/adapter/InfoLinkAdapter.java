/*
 * Shows info links as title-and-date rows in the same layout as the news list, with the title from
 * the localized infoDesc and the date from the post time. Rows are recycled through a ViewHolder
 * kept in the view tag, and the background alternates between listSMBGColor on odd positions and
 * white on even ones.
 */
package sources.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sources.main.R;
import sources.main.entity.InfoLink;
import sources.main.utility.SFHelper;

public class InfoLinkAdapter extends BaseAdapter{
	
	/**
	 * Kept by reference, so later changes to the list show after the adapter is refreshed.
	 */
	private ArrayList<InfoLink> dsInfoLinks;
	private Context context;
	private LayoutInflater inflater;
	
	public InfoLinkAdapter(Context context, ArrayList<InfoLink> dsInfoLinks){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.dsInfoLinks = dsInfoLinks;
	}
	
	@Override
	public int getCount() {
		return dsInfoLinks.size();
	}
	
	@Override
	public Object getItem(int position) {
		return dsInfoLinks.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when earlier entries are removed.
		return position;	
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		View itemView = null;
		ViewHolder holder = null;
		
		// Inflates and tags a new row only when there is none to recycle; a recycled row brings
		// back its holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			itemView = inflater.inflate(R.layout.adapter_news_list_item, null);
			holder.txtViewTitle = (TextView)itemView.findViewById(R.id.txtViewTitle);
			holder.txtViewDate = (TextView)itemView.findViewById(R.id.txtViewDate);
			holder.ll = (LinearLayout)itemView.findViewById(R.id.news_layout);
			
			itemView.setTag(holder) ;
		} else {
			holder = (ViewHolder) convertView.getTag();
			itemView = convertView;
		}
		
		InfoLink _infoLink = dsInfoLinks.get(position);
		// "infoDesc" names the field SFHelper reads on the link to get the title in the current
		// locale.
		String sTitle = SFHelper.getObjectLocaleValue(_infoLink, "infoDesc");
		String sDate = _infoLink.getPostTime();

		holder.txtViewTitle.setText(sTitle);
		holder.txtViewDate.setText(sDate);
		
		// Both colors are set on each bind, so a recycled row never keeps the shade of its old
		// position; position 1 is tinted and position 2 is white.
		if (position % 2 == 1)
			holder.ll.setBackgroundColor(context.getResources().getColor(R.color.listSMBGColor));
		else
			holder.ll.setBackgroundColor(Color.WHITE);
		
		return itemView;
	}
	
	static class ViewHolder {
		public TextView txtViewTitle;
		public TextView txtViewDate;
		public LinearLayout ll;
	}
}
