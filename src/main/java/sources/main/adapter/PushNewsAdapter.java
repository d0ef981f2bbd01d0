/*
 * Feeds a list view with push notification entries, one row per element of the list given to the
 * constructor. getView inflates the news row layout, caches its child views in a holder stored as
 * the view's tag, fills in title and date, and shades odd rows.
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

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import sources.main.R;
import sources.main.entity.PushNews;

public class PushNewsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
    private ArrayList<PushNews> pushNewsArrayList;
	public PushNewsAdapter(Context context, ArrayList<PushNews> pushNewsArrayList) {
		this.context = context;
		this.inflater =  LayoutInflater.from(context);
		this.pushNewsArrayList = pushNewsArrayList;
	}	
	
	@Override
	public int getCount() {
		return pushNewsArrayList.size();
	}

	@Override
	public Object getItem(int pos) {
		return pushNewsArrayList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return pos;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup arg2) {
		final ViewHolder vHolder;
		// A null view means there is no recycled row, so the layout is inflated and its children
		// are looked up once; later binds read them back from the tag.
		if(view == null){
			vHolder = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_news_list_item, null);
			vHolder.txtViewTitle = (TextView)view.findViewById(R.id.txtViewTitle);
			vHolder.txtViewDate = (TextView)view.findViewById(R.id.txtViewDate);
			vHolder.ll = (LinearLayout)view.findViewById(R.id.news_layout);
			view.setTag(vHolder);
		} else
			vHolder = (ViewHolder)view.getTag();
		
		final PushNews pushNews = pushNewsArrayList.get(pos);
		// Falls back to the content when the title is null or empty, so an entry without a title
		// still shows text.
		String title = pushNews.getTitle()!=null && !pushNews.getTitle().equalsIgnoreCase("") ? pushNews.getTitle(): pushNews.getContent();
		String date = pushNews.getSendTime();
		vHolder.txtViewTitle.setText(title);
		vHolder.txtViewDate.setText(date);
		// Position 3 is odd and gets listSMBGColor, while position 4 gets white. Both branches set
		// a colour, so a recycled row never keeps its previous shade.
		if (pos % 2 == 1)
        {
            vHolder.ll.setBackgroundColor(ContextCompat.getColor(context, R.color.listSMBGColor));
        }
		else
        {
            vHolder.ll.setBackgroundColor(Color.WHITE);
        }
		return view;
	}
	static class ViewHolder 	{
		public TextView txtViewTitle;
		public TextView txtViewDate;
        public LinearLayout ll;
	}
}
