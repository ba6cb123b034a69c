package br.com.beltebex.project.Activity;

import android.support.v7.app.AppCompatActivity;

/**
 * A quiz ("quiz_id"); opened by the quiz push.
 */
public class QuizActivity extends AppCompatActivity {
}
