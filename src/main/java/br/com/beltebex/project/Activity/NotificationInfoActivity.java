package br.com.beltebex.project.Activity;

import android.support.v7.app.AppCompatActivity;

/**
 * A product's information ("produtoId"); opened by the qrcode_info push.
 */
public class NotificationInfoActivity extends AppCompatActivity {
}
