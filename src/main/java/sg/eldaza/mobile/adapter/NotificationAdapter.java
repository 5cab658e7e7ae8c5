/*
 * Shows project notifications as rows with the project name, the agency in parentheses when
 * present, a message coloured by the notification type, and the sent date. filter narrows the
 * visible list by a lowercase substring match over those fields. It rebuilds from a copy taken in
 * the constructor, while clearing and refilling the list the caller passed in.
 */
package sg.eldaza.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.ProjectNotificationPO;

@SuppressLint("ViewHolder")
public class NotificationAdapter extends BaseAdapter {

    private Context context;
    private List<ProjectNotificationPO> notifications;
    /**
     * Snapshot of the notifications at construction; filter always rebuilds from this copy, so
     * items added to the caller's list later are not part of it.
     */
    private ArrayList<ProjectNotificationPO> temparraylist = new ArrayList<ProjectNotificationPO>();

    public NotificationAdapter(Context context,
            List<ProjectNotificationPO> notifications) {
        this.context = context;
        this.notifications = notifications;
        this.temparraylist.addAll(notifications);
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProjectNotificationPO notiPO = notifications.get(position);

        ViewHolder viewholder;
        // Rows are inflated only when none is recycled, with their text views cached in a
        // ViewHolder tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater
                    .inflate(R.layout.notification_row, parent, false);
            viewholder = new ViewHolder();

            viewholder.projectName = (TextView) convertView
                    .findViewById(R.id.Prjocetname_textView);
            viewholder.message = (TextView) convertView
                    .findViewById(R.id.Message_textView);
            viewholder.dateSent = (TextView) convertView
                    .findViewById(R.id.DateSent_textView);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        String agencyname = notiPO.getAgencyName();
        viewholder.projectName.setText(notiPO.getProjectName() + "("
                + agencyname + ")");

        // The branch decides the final text: project "P" with agency "G" shows "P(G)", while a
        // null or empty agency shows just "P".
        if (agencyname == null || agencyname.equals("")
                || agencyname.equals(null)) {
            viewholder.projectName.setText(notiPO.getProjectName());
        } else {
            viewholder.projectName.setText(notiPO.getProjectName() + "("
                    + agencyname + ")");
        }
        viewholder.message.setText(notiPO.getMessage());

        // Type "R" colours the message orange, "S" red and "A" green, while null or empty gives
        // black; any other code sets no colour, so the recycled row keeps its previous one.
        String state = notiPO.getType();
        System.out.println("state" + state);
        if (state == null || state.equals("") || state.equals(null)) {
            viewholder.message.setTextColor(context.getResources().getColor(
                    R.color.black));
        } else if (state.equals("R")) {
            viewholder.message.setTextColor(context.getResources().getColor(
                    R.color.notiOrange));

        } else if (state.equals("S")) {
            viewholder.message.setTextColor(context.getResources().getColor(
                    R.color.red));
        } else if (state.equals("A")) {
            viewholder.message.setTextColor(context.getResources().getColor(
                    R.color.notiGreen));
        }

        viewholder.dateSent.setText(notiPO.getDateSent());
        return convertView;

    }

    /**
     * Lowercases the query in the default locale. An empty query restores every snapshot item, and
     * otherwise keeps items whose project name, agency name (when not null), message or sent date
     * contains it; for example "tow" keeps a project named "North Tower". The list cleared and
     * refilled is the caller's own list.
     */
    public void filter(String charText) {
        String s = charText.toLowerCase(Locale.getDefault());
        notifications.clear();
        if (s.length() == 0) {

            notifications.addAll(temparraylist);

        } else {
            for (ProjectNotificationPO noti : temparraylist) {
                if (noti.getProjectName()
                        .toLowerCase(Locale.getDefault())
                        .contains(s)
                        || (noti.getAgencyName() != null && noti.getAgencyName()
                                .toLowerCase(Locale.getDefault())
                                .contains(s))
                        || noti.getMessage()
                                .toLowerCase(Locale.getDefault())
                                .contains(s)
                        || noti.getDateSent()
                                .toLowerCase(Locale.getDefault())
                                .contains(s)) {
                    notifications.add(noti);
                }
            }

        }
        // Redraws the list from the refilled notifications.
        notifyDataSetChanged();
    }

    /**
     * Caches a row's text views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private TextView projectName;
        private TextView agencyName;
        private TextView encryptedProjectId;
        private TextView message;
        private TextView dateSent;
    }
}
