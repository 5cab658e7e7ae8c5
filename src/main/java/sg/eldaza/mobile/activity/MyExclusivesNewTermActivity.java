/*
 * Lets the user type one self-defined term, either as a new term or as an edit of an existing one,
 * depending on the extras the caller passes. In edit mode the caller supplies the term to prefill
 * and its list position. Pressing Done wraps the text in a new CeaFormTermPO and returns it as the
 * result, either under "newTerm" or under "termPo" together with the position. Every click closes
 * the screen, and RESULT_OK is set only for non-empty text.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import sg.eldaza.mobile.domain.CeaFormTermPO;

public class MyExclusivesNewTermActivity extends BaseActivity implements View.OnClickListener {
    private EditText newTermEditText;
    private CeaFormTermPO currentTermPo;
    private int positionOfTermPoInList;

    private static final String PARAM_ADD_TERM_PO = "isAddTermPo";
    private static final String PARAM_TERM_PO_POSITION_IN_LIST = "termPoPositionInList";
    private static final String PARAM_TERM_PO = "termPo";
    private static final String PARAM_UPDATE_EXISTING_TERM_PO = "updateExistingTermPo";

    private boolean isAddingNewTermPo = false;
    private boolean isUpdatingExistingTermPo = false;
    private Button doneButton;
    protected TextView titleTextView;

    @Override
    int getRootLayout() {
        return R.layout.my_exclusives_add_new_term_layout;
    }

    @Override
    void getParametersFromIntent() {
        isAddingNewTermPo = getIntent().getBooleanExtra(PARAM_ADD_TERM_PO, false);
        // -1 marks that no position was passed; onClick sends update data only when a real
        // position is present.
        positionOfTermPoInList = getIntent().getIntExtra(PARAM_TERM_PO_POSITION_IN_LIST, -1);
        isUpdatingExistingTermPo = getIntent().getBooleanExtra(PARAM_UPDATE_EXISTING_TERM_PO, false);
        if (isUpdatingExistingTermPo) {
            // The term is read only in update mode, and setViews uses it only in that same mode.
            currentTermPo = getIntent().getParcelableExtra(PARAM_TERM_PO);
        }
    }

    @Override
    void setViews() {
        newTermEditText = (EditText) findViewById(R.id.EditTextNewTerm);
        titleTextView = (TextView) findViewById(R.id.textView_titleGlobal);
        titleTextView.setText("Self-Defined Terms");

        if (isUpdatingExistingTermPo) {
            newTermEditText.setText(currentTermPo.getTerm());
        }

        doneButton = (Button) findViewById(R.id.ButtonDone);
        doneButton.setOnClickListener(this);

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // This intent only carries the result extras back to the caller; setResult does not start
        // the named activity.
        Intent intent = new Intent(getApplicationContext(), MyExclusivesAdditionalTermsActivity.class);
        int id = v.getId();
        switch (id) {
            case R.id.ButtonDone:
                String userCreatedTerm = newTermEditText.getText().toString();
                // With empty text no result is set, so the caller receives Android's default
                // RESULT_CANCELED.
                if (userCreatedTerm.length() > 0) {
                    CeaFormTermPO newTermPo = new CeaFormTermPO();
                    newTermPo.setTerm(userCreatedTerm);
                    if (isAddingNewTermPo) {
                        intent.putExtra("newTerm", newTermPo);
                    } else if (isUpdatingExistingTermPo && positionOfTermPoInList != -1) {
                        // The returned term object holds only the edited text; no other field is
                        // copied from currentTermPo.
                        intent.putExtra(PARAM_TERM_PO, newTermPo);
                        intent.putExtra(PARAM_TERM_PO_POSITION_IN_LIST, positionOfTermPoInList);
                    }

                    setResult(RESULT_OK, intent);
                }
                break;
            default:
                break;
        }
        // Runs for every click, including empty input, so the screen always closes.
        finish();
    }
}
