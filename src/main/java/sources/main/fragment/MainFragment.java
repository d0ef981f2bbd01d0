/*
 * Home screen with a search bar and four buttons. onViewCreated inflates the layout, hides one
 * text view and wires the click handlers. Search, calendar and focus each start their own
 * activity. Me and Setting call methods on the host, so the host must be a MainActivity. Each
 * onResume shows or hides a red dot from a stored state.
 */
package sources.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import sources.main.R;
import sources.main.activity.CalendarActivity;
import sources.main.activity.FocusActivity;
import sources.main.activity.MainActivity;
import sources.main.activity.SearchActivity;
import sources.main.global.SFConfigure;
import sources.main.utility.SFHelper;

public class MainFragment extends Fragment {
    ////////////////////////////////////////////////////////
    //          LifeCirlce
    ////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater
                .inflate(R.layout.fragment_main_bak, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // view 可以通过getView获得
        txtViewMe = (TextView)view.findViewById(R.id.txtViewMe);
        txtViewMe2 = (TextView)view.findViewById(R.id.txtViewMe2);
        // Hides whichever view SFConfigure.getObject returns for these three arguments.
        SFConfigure.getObject(txtViewMe2,txtViewMe2,txtViewMe).setVisibility(View.INVISIBLE);
        initView();
        // Runs here rather than in onCreateView because it looks views up through getView(), which
        // is set only once onCreateView has returned.
        initUserInterface();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initUserInterface(){

        initMainButtons();
    }

    ////////////////////////////////////////////////////////
    //             Helpful Function
    ////////////////////////////////////////////////////////

    ImageButton btnSearch, btnCalendar, btnFocus, btnMe, btnSetting;
    LinearLayout llSearchBar;
    EditText editTxtKeys;
    TextView txtViewMe;
    TextView txtViewMe2;
    ImageView iv_red_point;

    private void initView(){
    }

    private void initMainButtons(){
        // Bound here and read in onResume, which runs after onViewCreated, so the field is set by
        // then.
        iv_red_point = (ImageView) getView().findViewById(R.id.iv_red_point);
        llSearchBar = (LinearLayout)getView().findViewById(R.id.llSearchBar);
        // The whole search bar row is clickable and opens SearchActivity.
        llSearchBar.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SearchActivity.class);
            startActivity(intent);
        });

        btnCalendar = (ImageButton)getView().findViewById(R.id.btnCalendar);
        btnCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CalendarActivity.class);
                startActivity(intent);
            }
        });

        btnFocus = (ImageButton)getView().findViewById(R.id.btnFocus);
        btnFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FocusActivity.class);
                startActivity(intent);
            }
        });

        btnMe = (ImageButton)getView().findViewById(R.id.btnMe);
        // Casts the host to MainActivity; any other host activity throws ClassCastException.
        btnMe.setOnClickListener(view -> {
            ((MainActivity)getActivity()).showImageEdit();
        });

        btnSetting = (ImageButton)getView().findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).showSecondaryMenu();
            }
        });

    }

    ////////////////////////////////////////////////////////
    //                     Override
    ////////////////////////////////////////////////////////
    @Override
    public void onResume() {
        super.onResume();
        // Only the value "show" in any letter case makes the dot visible; any other value makes it
        // GONE, which also frees its space. Checking on each resume picks up changes made while
        // other screens were open.
        if (SFHelper.getRedPointState(getActivity()).equalsIgnoreCase("show")){
            iv_red_point.setVisibility(View.VISIBLE);
        }else{
            iv_red_point.setVisibility(View.GONE);
        }
    }
}
