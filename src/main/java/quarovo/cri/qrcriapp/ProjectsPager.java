package quarovo.cri.qrcriapp;

import android.os.Bundle;

import quarovo.cri.qrcriapp.base.BaseActivity;

/**
 * Drawer screen that shows the Projects fragment (all projects, with filters) above the
 * MyProjects fragment (the user's projects). Both fragments report errors and warnings through
 * the showErrorInfo / showWarningInfo methods inherited from BaseActivity.
 */
public class ProjectsPager extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.projects_pager);
        toolbar_title.setText("Proiecte");

        // After a recreation the fragment manager restores both fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.projects_frame, new Projects())
                    .add(R.id.myprojects_frame, new MyProjects())
                    .commit();
        }
    }
}
