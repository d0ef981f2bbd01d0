/*
 * Shows government news and info-link entries, both held as GovNews, as title-and-date rows with
 * alternating background colors. getView recycles rows through a ViewHolder in the view tag, then
 * picks fields by the entry's type: "GovNews" uses the localized newsTitle and the news date, and
 * "InfoLink" uses the localized infoDesc and the post time. Odd positions get the listSMBGColor
 * background and even positions get white.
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
import sources.main.entity.GovNews;
import sources.main.utility.SFHelper;

public class GovNewsAdapter extends BaseAdapter{
	
	/**
	 * Kept by reference; the row count and contents follow later changes to this list.
	 */
	private ArrayList<GovNews> dsgovNewses;
	private Context context;
	private LayoutInflater inflater;
	
	public GovNewsAdapter(Context context, ArrayList<GovNews> dsgovNewses) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.dsgovNewses = dsgovNewses;
	}
	
	@Override
	public int getCount() {
		return dsgovNewses.size();
	}
	
	@Override
	public Object getItem(int position) {
		return dsgovNewses.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;	
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		View itemView = null;
		ViewHolder holder = null;
		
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
		
		GovNews _govNews = dsgovNewses.get(position);
		// Empty defaults mean an entry of any other type shows blank text, which also clears a
		// recycled row.
		String sTile = "";
		String sDate = "";
		
		String newsType = _govNews.getType();
		// A switch on a String throws NullPointerException when getType returns null.
		switch (newsType) {
		case "GovNews":
			// The field name is passed as a string, so it has to match what SFHelper looks up on
			// the entry.
			sTile = SFHelper.getObjectLocaleValue(_govNews, "newsTitle");
			sDate = _govNews.getNewsDate();
			break;
		case "InfoLink":
			sTile = SFHelper.getObjectLocaleValue(_govNews, "infoDesc");
			sDate = _govNews.getPostTime();
			break;
		}

		holder.txtViewTitle.setText(sTile);
		holder.txtViewDate.setText(sDate);
		
		// Set on every bind so a recycled row never keeps its old color; position 3 is tinted and
		// position 4 is white.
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
