/*
 * Lists the sessions of one training, each given as a list of strings, and decides for each row
 * whether to offer registration. getView reads fixed positions from that list: 0 is the date and
 * time, 1 and 2 are joined as the venue, 3 is places left, 4 goes with the training title to the
 * register listener, 5 goes to the map listener, and 6 is the registered status. A row therefore
 * needs at least seven entries. The training object supplies only the title.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.MobileTrainingSchedulePO;
import sg.eldaza.mobile.listener.GoogleMapOnClickListener;
import sg.eldaza.mobile.listener.RegisterTrainingListener;

public class TrainingsDetailsScheduleAdapter extends BaseAdapter {
    private List<List<String>> schedules;
    private Context context;
    private MobileTrainingSchedulePO trainingSchedulePO;
    public TrainingsDetailsScheduleAdapter(Context context, List<List<String>> schedules, MobileTrainingSchedulePO trainingSchedulePO) {
        this.context = context;
        this.schedules = schedules;
        this.trainingSchedulePO = trainingSchedulePO;
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.trainings_details_schedule_row, parent, false);
        }

        List<String> schedule = schedules.get(position);
        TextView dateTimeTV = (TextView)convertView.findViewById(R.id.TextViewDateTime);
        dateTimeTV.setText(schedule.get(0));
        TextView venueTV = (TextView)convertView.findViewById(R.id.TextViewVenue);
        venueTV.setText(schedule.get(1) + schedule.get(2));
        TextView placesLeftTV = (TextView)convertView.findViewById(R.id.TextViewPlacesLeft);
        placesLeftTV.setText(schedule.get(3) + " places left.");

        TextView registeredTV = ( TextView ) convertView.findViewById(R.id.TextViewRegistered);
        // A non-empty index 6 means the user is registered; the same check also hides the register
        // button below.
        if(!StringUtil.isNullOrEmpty(schedule.get(6))){
            registeredTV.setVisibility(View.VISIBLE);
            registeredTV.setText(schedule.get(6));
        }else{
            registeredTV.setVisibility(View.GONE);
        }

        ImageView mapImage = (ImageView)convertView.findViewById(R.id.ImageViewGoogleMap);
        mapImage.setOnClickListener(new GoogleMapOnClickListener(context, schedule.get(5), ""));
        // A non-numeric places-left value is swallowed and leaves 0, so the row then shows as
        // full.
        int placesLeft = 0;
        try {
            placesLeft = Integer.parseInt(schedule.get(3));
        } catch (Exception e) {
        }

        Button registerButton = (Button)convertView.findViewById(R.id.ButtonRegister);
        Button fullButton = (Button)convertView.findViewById(R.id.ButtonFull);

        // Register shows only when the user is not registered and places are above zero; full
        // shows whenever places are zero or below, so the two never show together. For example,
        // "5" with an empty index 6 shows register, "0" shows full, and "5" with a registered
        // status hides both.
        registerButton.setVisibility(StringUtil.isNullOrEmpty(schedule.get(6)) && placesLeft > 0 ? View.VISIBLE:View.GONE);
        fullButton.setVisibility(placesLeft <= 0 ? View.VISIBLE:View.GONE);

        // Set on every bind so a recycled row registers for the session it now shows.
        registerButton.setOnClickListener(new RegisterTrainingListener(context, schedule.get(4), trainingSchedulePO.getTitle(), schedule.get(0)));
        return convertView;
    }
}
