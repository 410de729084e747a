/*
 * Sets up an unlock pattern in two passes: the first drawing is kept, the second must match it,
 * and a match is stored through GlobalPrefs as a string. The step field names the current state,
 * and updateView applies it to the label and the pattern view. A mismatch marks the drawing wrong,
 * clears it after a one-second pause and waits for another confirmation attempt against the same
 * first pattern.
 */
package com.aldaRel.ipc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaRel.ipc.BaseFragment;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.preference.GlobalPrefs;
import com.aldaRel.ipc.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

public class FragmentGesturePass extends BaseFragment
        implements LockPatternView.OnPatternListener {

    private LockPatternView lockPatternView;
    private TextView tv_lock_confirm;
    /**
     * Set before each updateView call, which reads it to pick what the screen shows.
     */
    private int step;
    private final static int STEP_1 = 1;
    private final static int STEP_2 = 2;
    private final static int STEP_3 = 3;
    private final static int STEP_4 = 4;
    /**
     * Null until the first pattern is drawn; kept through mismatches, so each retry is compared
     * with that first drawing.
     */
    private List<LockPatternView.Cell> choosePattern;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_lock_setup, container, false);
        this.tv_lock_confirm = (TextView) view.findViewById(R.id.tv_lock_confirm);
        this.lockPatternView = (LockPatternView) view.findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);
        // Starting in STEP_1 clears any kept pattern, so each new view begins the setup from
        // scratch.
        step = STEP_1;
        updateView();
        return view;
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (choosePattern == null) {
            // The first drawing is copied into a list of its own, and the screen moves to the
            // confirmation step.
            choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
            step = STEP_2;
            updateView();
        } else {
            // List.equals compares size and then each cell in order, so the same cells drawn in a
            // different order count as a mismatch.
            if (choosePattern.equals(pattern)) {
                step = STEP_3;
            } else {
                step = STEP_4;
            }
            updateView();
        }
    }

    private void updateView() {
        switch (step) {
            case STEP_1:
                choosePattern = null;
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                break;
            case STEP_2:
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                tv_lock_confirm.setText("Confirm");
                break;
            case STEP_3:
                tv_lock_confirm.setText("Set Success");
                lockPatternView.clearPattern();
                // Input is disabled after a match, so no further drawings reach onPatternDetected
                // and the stored code is not overwritten here.
                lockPatternView.disableInput();
                // choosePattern holds the first drawing, which at this step equals the
                // confirmation drawing.
                GlobalPrefs.getPreferences(context).putPassCode(LockPatternView.patternToString(choosePattern));
                break;
            case STEP_4:
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                tv_lock_confirm.setText("Re--Confirm");
                lockPatternView.enableInput();
                // The wrong-pattern display stays for about one second on a background thread;
                // clearing is posted back through runOnUiThread because the pattern view is
                // touched there.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        context.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                lockPatternView.clearPattern();
                            }
                        });
                    }
                }).start();
                break;
        }
    }
}
