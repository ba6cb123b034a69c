/*
 * Gson target for the API's error body, with helpers that join its lines for display.
 */
package br.com.beltebex.project.POJO;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The API's error body: {"errors": ["..."]}.
 */
public class APIError {
    @SerializedName(value = "errors")
    public List<String> errors;

    public String getError() {
        // A body without "errors" gives empty text; the lines ["a","b"] give "a", a newline, then
        // "b".
        return errors == null ? "" : TextUtils.join("\n", errors);
    }

    public void ShowErrors(Activity activity) {
        Toast.makeText(activity, getError(), Toast.LENGTH_LONG).show();
    }
}
