/*
 * Home screen with four buttons, each starting one screen. A single click handler tells the
 * buttons apart by view id. Any id other than the first three opens the group chat, which gets the
 * kept user's team (MeuTime) as its AppBaseActivity parameter.
 */
package br.com.beltebex.project.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import br.com.beltebex.project.R;
import br.com.beltebex.project.POJO.Authentication;

/**
 * Home: opens the rankings, the team ranking, the participants and the team's group chat.
 */
public class FeedActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        // The activity itself listens to all four buttons, so onClick must route them by id.
        findViewById(R.id.bt_ranking).setOnClickListener(this);
        findViewById(R.id.bt_ranking_time).setOnClickListener(this);
        findViewById(R.id.bt_participantes).setOnClickListener(this);
        findViewById(R.id.bt_chat_global).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_ranking) {
            startActivity(new Intent(this, RankingTeamActivity.class));
        } else if (id == R.id.bt_ranking_time) {
            startActivity(new Intent(this, RankingInTeamActivity.class));
        } else if (id == R.id.bt_participantes) {
            startActivity(new Intent(this, ParticipantesActivity.class));
        } else {
            // The room is the kept Usuario's team, so this needs a kept Usuario, as LoginActivity
            // keeps one before it opens this screen.
            startActivity(new Intent(this, ChatGlobalActivity.class)
                    .putExtra(AppBaseActivity.PARAM, Authentication.getAuthenticated(this).MeuTime));
        }
    }
}
