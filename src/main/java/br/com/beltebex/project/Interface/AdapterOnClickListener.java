package br.com.beltebex.project.Interface;

import android.view.View;

/**
 * Click on a list row, or on a view inside it, with the row's position.
 */
public interface AdapterOnClickListener {
    void onAdapterOnClickListener(View v, int position);
}
