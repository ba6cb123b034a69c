/*
 * Builds Retrofit clients on one shared OkHttpClient and Gson, with a new Retrofit built on each
 * call. retrofit() reads and writes plain JSON. retrofit(rootClass) puts a converter in front of
 * Gson that, for exactly that class, unwraps answers from and wraps requests into an object keyed
 * by the class's @JsonRootName; other types fall through to Gson. getHeaders supplies the
 * Authorization header that signed-in calls pass in.
 */
package br.com.beltebex.project.Utils;

import android.content.Context;

import br.com.beltebex.project.POJO.Authentication;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the REST API's clients. The server's address is the setting "api.url" (a system
 * property), by default a server on this machine.
 */
public class ServiceGenerator {
    /**
     * One client is shared by every Retrofit built here, so connections and threads are pooled
     * once.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    private static Retrofit.Builder builder() {
        return new Retrofit.Builder().client(CLIENT)
                .baseUrl(System.getProperty("api.url", "http://127.0.0.1:8080/"));
    }

    public static Retrofit retrofit() {
        return builder().addConverterFactory(GsonConverterFactory.create(GSON)).build();
    }

    /**
     * As retrofit(), but the JSON of rootClass is read and written inside an object under its
     * @JsonRootName, such as {"user": {...}} for Usuario.
     */
    public static Retrofit retrofit(final Class<?> rootClass) {
        // rootClass must carry @JsonRootName; without it getAnnotation gives null and this line
        // throws.
        final String root = rootClass.getAnnotation(JsonRootName.class).value();
        final MediaType json = MediaType.parse("application/json; charset=UTF-8");
        return builder().addConverterFactory(new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                // Returning null hands any other type, such as List<Usuario>, to the Gson factory
                // added after this one.
                if (type != rootClass) return null;
                // Reads the whole body as a JsonObject, takes the member named root and maps it to
                // rootClass. A body without that key gives null.
                return (Converter<ResponseBody, Object>) body ->
                        GSON.fromJson(GSON.fromJson(body.charStream(), JsonObject.class).get(root), rootClass);
            }

            @Override
            public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                if (type != rootClass) return null;
                // Wraps the value as the single member under root, so a request body becomes
                // {root: value}.
                return (Converter<Object, RequestBody>) value -> {
                    JsonObject object = new JsonObject();
                    object.add(root, GSON.toJsonTree(value));
                    return RequestBody.create(json, object.toString());
                };
            }
        }).addConverterFactory(GsonConverterFactory.create(GSON)).build();
    }

    /**
     * The kept session's token; no header when nobody is signed in.
     */
    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        Authentication session = UsuarioUtils.getUsuarioAutenticado(context);
        // A session token abc is sent as the header value "Token abc".
        if (session != null && session.token != null) headers.put("Authorization", "Token " + session.token);
        return headers;
    }
}
