/*
 * Shows the new_bb_mode layout and keeps scene views in a seventeen-slot array, of which initViews
 * fills only the first; the other lifecycle hooks are empty.
 */
package com.lantelor.toylite.ui.new_bb_mode;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.base.BaseActivity;

public class SceneActivity extends BaseActivity {

    private SceneView[] sv = new SceneView[17];

    @Override
    protected void initLayout() {
        setContentView(R.layout.new_bb_mode);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews() {
        sv[0] = (SceneView)findViewById(R.id.sceneView0);

    }

    @Override
    protected void loadData() {

    }
}
