/*
 * Forwards a tap on a training registration control to the hosting screen's registerTraining
 * method, passing the stored title, date-time and schedule id.
 */
package sg.eldaza.mobile.listener;

import android.content.Context;
import android.view.View;

import sg.eldaza.mobile.activity.SignUpSrxVipProgramActivity;
import sg.eldaza.mobile.activity.TrainingsDetailsActivity;

public class RegisterTrainingListener implements View.OnClickListener {
	private Context context;
	private String scheduleId;
	private String trainingTitle;
	private String trainingDateTime;

	public RegisterTrainingListener(Context context, String scheduleId,
			String trainingTitle, String trainingDateTime) {
		this.context = context;
		this.scheduleId = scheduleId;
		this.trainingTitle = trainingTitle;
		this.trainingDateTime = trainingDateTime;
	}

	@Override
	public void onClick(View v) {
		// Only these two activity types are handled; any other context makes the click do nothing.
		// The call passes title, date-time and then schedule id, an order different from the
		// constructor's.
		if(context instanceof TrainingsDetailsActivity){
			TrainingsDetailsActivity trainingDetailsActivity=(TrainingsDetailsActivity)context;
			trainingDetailsActivity.registerTraining(trainingTitle, trainingDateTime, scheduleId);
		}else if(context instanceof SignUpSrxVipProgramActivity){
			SignUpSrxVipProgramActivity signUpSrxVipProgramActivity=(SignUpSrxVipProgramActivity)context;
			signUpSrxVipProgramActivity.registerTraining(trainingTitle, trainingDateTime, scheduleId);
		}
	}
}
