/*
 * Sends JSON POST requests to the mobile API on a worker thread and reports each result back as a
 * broadcast. A caller registers a receiver with registerAppReceiver, then starts the service with
 * an intent from newIntent naming the broadcast action, the API method and the JSON body.
 * onHandleIntent posts with the stored authorization code. On a 401 it signs in once more through
 * LoginRetry and repeats the call. The reply broadcast carries the HTTP status and the response
 * body, which is empty unless the final status was 200.
 */
package ca.calvivio.eatracker.android.util;

import android.app.Activity;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import ca.calvivio.eatracker.android.objects.User;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class RESTIntentService extends IntentService {
    public static final String API_URL = "https://www.nutrition-app.example/mobile-api/Service1.svc/";

    public static final String PARAM_ACTION = "ACTION";
    public static final String PARAM_AUTHORIZATION = "AUTHORIZATION";
    public static final String PARAM_METHOD_CALL = "METHOD_CALL";
    public static final String PARAM_METHOD_PAREMETERS = "METHOD_PAREMETERS";
    public static final String RESPONSE_RETURN = "RETURN";
    public static final String RESPONSE_STATUS_CODE = "STATUS_CODE";

    /**
     * IntentService handles queued intents one at a time on its own thread; the string names that
     * thread.
     */
    public RESTIntentService() {
        super("RESTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getStringExtra(PARAM_ACTION);
        // 0 stays the reported status when the request fails before any response, since every
        // exception below is swallowed.
        int responseCode = 0;
        String returnString = "";
        String url = apiUrl() + intent.getStringExtra(PARAM_METHOD_CALL);
        String parameters = intent.getStringExtra(PARAM_METHOD_PAREMETERS);

        try {
            SharedPreferences settings = getSharedPreferences(SharedPreferencesData.AUTHORIZATION, 0);

            URL restUrl = new URL(url);

            // The authorization code is whatever LoginRetry last stored, or empty before any
            // sign-in.
            HttpURLConnection connection = Post(restUrl, settings.getString(SharedPreferencesData.AUTHORIZATION_CODE, ""), parameters);

            responseCode = connection.getResponseCode();

            if (responseCode == 200){
                returnString = inputStreamToString(connection.getInputStream());
            }else if (responseCode == 401){
                // A 401 from Authenticate itself is not retried, since LoginRetry would only call
                // Authenticate again.
                if (!intent.getStringExtra(PARAM_METHOD_CALL).equals(EATrackerMobileAPI.Authenticate)) {
                    if (LoginRetry()) {
                        // Reading again from the same preferences picks up the code LoginRetry
                        // just committed. Only one retry is made, and a second 401 is reported as
                        // it is.
                        connection = Post(restUrl, settings.getString(SharedPreferencesData.AUTHORIZATION_CODE, ""), parameters);

                        responseCode = connection.getResponseCode();

                        if (responseCode == 200){
                            returnString = inputStreamToString(connection.getInputStream());
                        }
                    }
                }
            }

        }catch(Exception e){
        }

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(action);
        // A receiver's IntentFilter must also list CATEGORY_DEFAULT, since a broadcast matches
        // only filters that hold all of its categories.
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(RESPONSE_STATUS_CODE, responseCode);
        broadcastIntent.putExtra(RESPONSE_RETURN, returnString);
        sendBroadcast(broadcastIntent);
    }

    /**
     * API_URL, unless the system property eatracker.api_url points the app at another server.
     */
    private static String apiUrl(){
        return System.getProperty("eatracker.api_url", API_URL);
    }

    // Signs in again with the stored credentials and stores the new authorization code.
    private boolean LoginRetry(){
        SharedPreferences settings = getSharedPreferences(SharedPreferencesData.LOGIN, 0);

        User user = new User();
        user.email = settings.getString(SharedPreferencesData.LOGIN_EMAIL, "");
        user.password = settings.getString(SharedPreferencesData.LOGIN_PASSWORD, "");

        try {
            // Authenticate is posted with an empty authorization header and the user as JSON.
            HttpURLConnection connection = Post(new URL(apiUrl() + EATrackerMobileAPI.Authenticate), "", user.toJson());

            if (connection.getResponseCode() != 200)
                return false;

            SharedPreferences.Editor editor = getSharedPreferences(SharedPreferencesData.AUTHORIZATION, 0).edit();
            // The reply body is a quoted JSON string, so its double quotes are removed before the
            // code is stored.
            editor.putString(SharedPreferencesData.AUTHORIZATION_CODE, inputStreamToString(connection.getInputStream()).replace("\"", ""));
            return editor.commit();
        }catch(IOException e){
            return false;
        }
    }

    /**
     * readLine drops line breaks, so a body of a, a newline and b comes back as ab; bytes are
     * decoded with the platform default charset.
     */
    private String inputStreamToString(InputStream inputStream) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();

        String line;
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        while(( line = bufferedReader.readLine() ) != null ){
            stringBuilder.append(line);
        }
        bufferedReader.close();
        return stringBuilder.toString();
    }

    /**
     * Registers a receiver of this service's replies. On API 33 and later, RECEIVER_NOT_EXPORTED
     * keeps broadcasts from other apps from reaching it. Earlier versions have no such flag.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * The authorization code is not put in the intent; onHandleIntent reads it from preferences
     * when it runs.
     */
    public static Intent newIntent(Activity activity, String action, String methodCall, String parameters){
        Intent intent  = new Intent(activity, RESTIntentService.class);

        intent.putExtra(PARAM_ACTION, action);
        intent.putExtra(PARAM_METHOD_CALL, methodCall);
        intent.putExtra(PARAM_METHOD_PAREMETERS, parameters);

        return intent;
    }

    // Posts the parameters to the URL and returns the connection, ready for its response.
    private HttpURLConnection Post(URL restUrl, String authorizationCode, String parameters) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)restUrl.openConnection();
        connection.setRequestMethod("POST");

        // Request properties must be set before connect, because HttpURLConnection rejects them
        // once connected.
        connection = ConnectionSetup(connection, authorizationCode, parameters);

        connection.connect();

        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        // parameters must not be null; a null here throws and is reported as status 0.
        out.write(parameters.getBytes("UTF8"));
        out.flush();
        out.close();

        return connection;
    }

    private HttpURLConnection ConnectionSetup(HttpURLConnection connection, String authorizationCode, String parameters){
        connection.setDoOutput(true);
        // Redirects are not followed, so a 3xx comes back as its own status with an empty body.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty( "Authorization", authorizationCode);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty( "charset", "utf-8");
        // The body is sent as UTF-8, so the length is its byte count
        connection.setRequestProperty( "Content-Length", Integer.toString( parameters.getBytes(Charset.forName("UTF-8")).length));
        connection.setRequestProperty( "Smartphone-Platform", "Android");
        connection.setUseCaches( false );

        return connection;
    }
}
