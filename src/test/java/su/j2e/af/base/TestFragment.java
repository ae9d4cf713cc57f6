/*
 * Gives the tests a concrete AbsBaseFragment. Its constructor registers a Statable for the state
 * field; onCreateView builds a small form in code and hands its three inputs to saver when one is
 * set. Two overridden callbacks record what they receive.
 */
package su.j2e.af.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import su.j2e.af.ui.PersistSaver;

/**
 * An app's fragment as the tests use it: a small form, a saved value, a count of measures, and
 * the answer to its own permission request.
 */
public class TestFragment extends AbsBaseFragment {
    /**
     * Set by a test before the view is created; when null, no inputs are registered.
     */
    public PersistSaver saver;
    public EditText name;
    public CheckBox agree;
    public RadioGroup choice;
    /**
     * Saved and restored by the Statable that the constructor registers.
     */
    public String state;
    /**
     * Counts onViewMeasured calls.
     */
    public int measured;
    /**
     * Holds "requestCode permission grantResult", built from the first entries only.
     */
    public String permAnswer;

    public TestFragment() {
        // Registered in the constructor, so a recreated instance already holds the Statable before
        // any restore.
        add(new Statable() {
            @Override
            public void saveState(Bundle bundle) {
                bundle.putString("state", state);
            }

            @Override
            public void restoreState(Bundle bundle) {
                // A Bundle without the key gives null.
                state = bundle.getString("state");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        name = new EditText(context);
        agree = new CheckBox(context);
        choice = new RadioGroup(context);
        // Starts the inputs at non-default values, so a restored value can be told apart from a
        // fresh one.
        name.setText("-");
        agree.setChecked(true);
        // Fixed ids 1 and 2 let the RadioGroup report which button is checked.
        for (int id = 1; id <= 2; id++) {
            RadioButton button = new RadioButton(context);
            button.setId(id);
            choice.addView(button);
        }
        root.addView(name);
        root.addView(agree);
        root.addView(choice);
        // saver.add returns the saver, so the calls chain; each input is stored under its own key.
        if (saver != null) {
            saver.add("name", name).add("agree", agree).add("choice", choice);
        }
        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty permission or grant arrays would throw ArrayIndexOutOfBoundsException here.
        permAnswer = requestCode + " " + permissions[0] + " " + grantResults[0];
    }

    @Override
    protected void onViewMeasured(View root) {
        measured++;
    }
}
