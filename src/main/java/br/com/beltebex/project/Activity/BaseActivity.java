package br.com.beltebex.project.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Screen with its layout from getLayoutResource() and an up button in the action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
