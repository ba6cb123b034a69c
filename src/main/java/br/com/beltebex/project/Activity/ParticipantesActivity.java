/*
 * Participants screen: a layout whose container hosts the user list fragment.
 */
package br.com.beltebex.project.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.com.beltebex.project.R;
import br.com.beltebex.project.TabFragment.Usuarios_tab_Fragment;

/**
 * Participants: the search box (toolbar_searchview) above Usuarios_tab_Fragment.
 */
public class ParticipantesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participantes);
        // Only on a first creation: after a recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, Usuarios_tab_Fragment.newInstance()).commit();
        }
    }
}
