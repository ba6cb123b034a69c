package br.com.beltebex.project.Activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The notifications; opened by the notification push.
 */
public class NotificationsActivity extends AppCompatActivity {
}
