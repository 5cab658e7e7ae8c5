/*
 * Shows training schedules as rows with title, cost and status labels, and opens the details
 * screen for a row when it is tapped. getView reuses or inflates a row and fills it from the
 * schedule at that position. It then attaches a fresh click listener that carries that schedule in
 * the Intent started from the stored context.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.TrainingsDetailsActivity;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.MobileTrainingSchedulePO;

public class TrainingsAdapter extends BaseAdapter {
    private List<MobileTrainingSchedulePO> trainings;
    private Context context;

    public TrainingsAdapter(Context context, List<MobileTrainingSchedulePO> trainings) {
        this.context = context;
        this.trainings = trainings;
    }

    @Override
    public int getCount() {
        return trainings.size();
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
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.trainings_row, parent, false);
        }
        // Final so the click listener below can capture it; each bind captures the schedule for
        // the current position.
        final MobileTrainingSchedulePO po = trainings.get(position);
        TextView titleTV = ( TextView ) convertView.findViewById(R.id.TextView_TrainingTitle);
        titleTV.setText(po.getTitle());
        TextView priceTV = ( TextView ) convertView.findViewById(R.id.TextView_TrainingPrice);
        priceTV.setText(po.getCost());
        TextView registeredTV = ( TextView ) convertView.findViewById(R.id.TextView_Registered);
        // Visibility is set in both branches because a recycled row may still show a label from
        // its previous item.
        if(!StringUtil.isNullOrEmpty(po.getRegistered())){
            registeredTV.setVisibility(View.VISIBLE);
            registeredTV.setText(po.getRegistered());
        }else{
            registeredTV.setVisibility(View.GONE);
        }
        // attended status is only shown when not registered
        TextView attendedTV = ( TextView ) convertView.findViewById(R.id.TextView_Attended);
        // For example, an empty registered value with attended "Attended" shows only the attended
        // label, while any non-empty registered value hides it.
        if(StringUtil.isNullOrEmpty(po.getRegistered()) && !StringUtil.isNullOrEmpty(po.getAttended())){
            attendedTV.setVisibility(View.VISIBLE);
            attendedTV.setText(po.getAttended());
        }else{
            attendedTV.setVisibility(View.GONE);
        }
        // Replacing the listener on every bind keeps a recycled row from opening the training it
        // displayed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,TrainingsDetailsActivity.class);
                intent.putExtra("MobileTrainingSchedulePO", po);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
