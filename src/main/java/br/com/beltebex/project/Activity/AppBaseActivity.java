package br.com.beltebex.project.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import br.com.beltebex.project.R;

/**
 * Screen that gets its parameter (mParam) from the extra PARAM of its Intent and shows or hides
 * its progress_bar.
 */
public abstract class AppBaseActivity extends AppCompatActivity {
    public static final String PARAM = "param";

    protected String mParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParam = getIntent().getStringExtra(PARAM);
    }

    public void ShowProgressBar() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    public void HiddenProgressBar() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }
}
