/*
 * Shows mixed search results in a list view, using the news row layout for every result. Each
 * result is an SFObject, and getView picks the title and date by testing whether it is a GovNews,
 * InfoLink or Event. For the first two, the title is read through SFHelper.getObjectLocaleValue
 * with a field name. refreshDS swaps in a new result list and triggers a redraw. Rows are recycled
 * through a holder tag, and odd rows are shaded.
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
import sources.main.entity.Event;
import sources.main.entity.GovNews;
import sources.main.entity.InfoLink;
import sources.main.global.SFObject;
import sources.main.utility.SFHelper;

public class SearchAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SFObject> dsItems;

    public SearchAdapter(Context context, ArrayList<SFObject> dsItems) {
        this.context = context;
        this.inflater =  LayoutInflater.from(context);
        this.dsItems = dsItems;
    }

    /**
     * Replaces the list wholesale rather than merging. notifyDataSetChanged makes the list call
     * getCount and getView again against the new data.
     */
    public void refreshDS(ArrayList<SFObject> dsItems) {
        this.dsItems = dsItems;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dsItems.size();
    }

    @Override
    public Object getItem(int pos) {
        return dsItems.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup arg2)
    {
        getItemViewType(pos);
        final ViewHolder vHolder;
        // Without a recycled row, the layout is inflated and its three child views are cached in a
        // holder set as the tag, so rebinding skips findViewById.
        if (view == null)
        {
            vHolder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_news_list_item, null);
            vHolder.txtViewTitle = (TextView) view.findViewById(R.id.txtViewTitle);
            vHolder.txtViewDate = (TextView) view.findViewById(R.id.txtViewDate);
            vHolder.ll = (LinearLayout) view.findViewById(R.id.news_layout);
            view.setTag(vHolder);
        }
        else
        {
            vHolder = (ViewHolder) view.getTag();
        }

        SFObject item = dsItems.get(pos);
        // A result of any other SFObject type matches no branch, so a recycled row keeps the title
        // and date it showed before.
        if (item instanceof GovNews) {
            GovNews govNews = (GovNews)item;
            vHolder.txtViewTitle.setText(SFHelper.getObjectLocaleValue(govNews, "newsTitle"));
            vHolder.txtViewDate.setText(govNews.getNewsDate());
        }
        else if (item instanceof InfoLink) {
            InfoLink infoLink = (InfoLink) item;
            vHolder.txtViewTitle.setText(SFHelper.getObjectLocaleValue(infoLink, "infoDesc"));
            vHolder.txtViewDate.setText(infoLink.getPostTime());
        }
        else if (item instanceof Event) {
            Event event = (Event) item;
            vHolder.txtViewTitle.setText(event.getName());
            vHolder.txtViewDate.setText(event.getDateUpdate());
        }

        // Alternates shading by position: index 1 gets listSMBGColor and index 2 gets white.
        // Setting a colour in both branches resets recycled rows.
        if (pos % 2 == 1)
        {
            vHolder.ll.setBackgroundColor(context.getResources().getColor(R.color.listSMBGColor));
        }
        else
        {
            vHolder.ll.setBackgroundColor(Color.WHITE);
        }

        return view;
    }

    static class ViewHolder
    {
        public TextView txtViewTitle;
        public TextView txtViewDate;
        public LinearLayout ll;
    }
}
