/*
 * Shows a list of circles in a dialog built once in the constructor, each row with a name and a
 * check box. Tapping a box reports the row, the circle and the new state to the listener, then
 * redraws the list. Each box's state is read back from circlesSelected, so a box stays checked
 * only if that list holds the circle after the listener returns.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.CirclePO;

public class CirclesPickerDialog {

    private Context context;
    private ActionsOnCircles listener;
    private List<CirclePO> circles;
    private List<CirclePO> circlesSelected;
    private BaseAdapter adapter;
    private AlertDialog dialog;

    public interface ActionsOnCircles {
        void onCircleSelected(int position, CirclePO circle, boolean isSelected);
    }

    public CirclesPickerDialog(Context context, List<CirclePO> circles, List<CirclePO> circlesSelected, ActionsOnCircles listener) {
        this.context = context;
        this.circles = circles;
        this.circlesSelected = circlesSelected;
        this.listener = listener;
        ListView listView = new ListView(context);
        adapter = new CirclesAdapter();
        listView.setAdapter(adapter);
        dialog = UIUtil.getAlertDialogBuilder(context)
                .setView(listView)
                .setNeutralButton(R.string.ok, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    private class CirclesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return circles.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a view is inflated only when none is passed in; the text,
            // listener and check state are set again on every call.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.circlespicker_dialog_row, null);
            }
            final CirclePO circle = circles.get(position);
            TextView textViewName = (TextView)convertView.findViewById(R.id.textView_name);
            textViewName.setText(circle.getName());
            CheckBox checkBoxSelected = (CheckBox) convertView.findViewById(R.id.checkBox_selected);
            // position and circle are captured on each bind, so a recycled row reports the item it
            // now shows.
            checkBoxSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCircleSelected(position, circle, ((CheckBox)v).isChecked());
                    adapter.notifyDataSetChanged();
                }
            });
            // setChecked does not fire the click listener, so restoring the state here does not
            // call the listener.
            checkBoxSelected.setChecked(circlesSelected.contains(circle));
            return convertView;
        }
    }

}
