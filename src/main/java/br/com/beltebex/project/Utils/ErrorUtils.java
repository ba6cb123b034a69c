package br.com.beltebex.project.Utils;

import br.com.beltebex.project.POJO.APIError;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collections;

import retrofit2.Response;

public class ErrorUtils {

    /**
     * Reads the error body of an answer that was not successful.
     */
    public static APIError parseError(Response<?> response) {
        try {
            APIError error = new Gson().fromJson(response.errorBody().string(), APIError.class);
            if (error != null) return error;
        } catch (IOException | RuntimeException e) {
            // not the API's error body: the HTTP status stands for it below
        }
        APIError error = new APIError();
        error.errors = Collections.singletonList(response.code() + " " + response.message());
        return error;
    }
}
