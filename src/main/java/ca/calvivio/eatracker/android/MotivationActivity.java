package ca.calvivio.eatracker.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ca.calvivio.eatracker.android.objects.ETQuery;
import ca.calvivio.eatracker.android.objects.ETUserMotivation;
import ca.calvivio.eatracker.android.util.BackgroundHelper;
import ca.calvivio.eatracker.android.util.LanguageHelper;
import ca.calvivio.eatracker.android.util.NetworkConnectivity;
import ca.calvivio.eatracker.android.util.RESTHelper;
import ca.calvivio.eatracker.android.util.RESTIntentService;
import ca.calvivio.eatracker.android.util.SharedPreferencesData;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Changes the background that BackgroundHelper shows: none, the stock image, a photo from the
 * gallery, or one of the user's image motivations. The choice is saved and the screen closes.
 */
public class MotivationActivity extends FragmentActivity {
    private static final int OPTION_NONE = 0;
    private static final int OPTION_STOCK = 1;
    private static final int OPTION_GALLERY = 2;
    private static final int PICK_GALLERY_IMAGE = 1;
    private static final String RETURN_VALUE = "RETURN_VALUE";

    private GetMotivationReceiver getMotivationReceiver;
    private ArrayList<ETUserMotivation> imageMotivations = new ArrayList<ETUserMotivation>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motivation);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.background_options))));
        ListView listView = (ListView) findViewById(R.id.listview_motivation);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickBackground(position);
            }
        });

        getMotivationReceiver = new GetMotivationReceiver();

        ETQuery query = new ETQuery();
        query.language = LanguageHelper.GetLanguage(getResources().getConfiguration().locale.getLanguage());
        startService(RESTIntentService.newIntent(this, GetMotivationReceiver.ACTION_GET_MOTIVATION, "GetUserMotivation", query.toJson()));
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(GetMotivationReceiver.ACTION_GET_MOTIVATION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(getMotivationReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(getMotivationReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ETUserMotivation[] motivations = RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETUserMotivation[].class);
        for (ETUserMotivation motivation : motivations) {
            if (motivation.user_motivation_type) {
                imageMotivations.add(motivation);
                adapter.add(motivation.user_motivation_text);
            }
        }
    }

    private void pickBackground(int position) {
        SharedPreferences.Editor editor = getSharedPreferences(SharedPreferencesData.BACKGROUND, 0).edit();
        switch (position) {
            case OPTION_NONE:
                editor.putString(SharedPreferencesData.BACKGROUND_TYPE, SharedPreferencesData.BACKGROUND_TYPE_NONE);
                break;
            case OPTION_STOCK:
                editor.putString(SharedPreferencesData.BACKGROUND_TYPE, SharedPreferencesData.BACKGROUND_TYPE_STOCK);
                editor.putInt(SharedPreferencesData.BACKGROUND_DATA, R.drawable.bg_img_01);
                break;
            case OPTION_GALLERY:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_GALLERY_IMAGE);
                return;
            default:
                editor.putString(SharedPreferencesData.BACKGROUND_TYPE, SharedPreferencesData.BACKGROUND_TYPE_MOTIVATION);
                editor.putString(SharedPreferencesData.BACKGROUND_DATA,
                        BackgroundHelper.GetMotivationURL(imageMotivations.get(position - OPTION_GALLERY - 1).user_motivation_id));
                break;
        }
        editor.commit();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_GALLERY_IMAGE || resultCode != RESULT_OK || data == null)
            return;

        // BackgroundHelper decodes a file, so the picked image is saved as its file path.
        Uri uri = data.getData();
        String path = uri.getPath();
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            cursor.close();
        }

        SharedPreferences.Editor editor = getSharedPreferences(SharedPreferencesData.BACKGROUND, 0).edit();
        editor.putString(SharedPreferencesData.BACKGROUND_TYPE, SharedPreferencesData.BACKGROUND_TYPE_GALLERY);
        editor.putString(SharedPreferencesData.BACKGROUND_DATA, path);
        editor.commit();
        finish();
    }

    public class GetMotivationReceiver extends BroadcastReceiver {
        public static final String ACTION_GET_MOTIVATION = "ca.calvivio.eatracker.android.MotivationActivity.GetMotivationReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            int statusCode = intent.getIntExtra("STATUS_CODE", 0);
            if (statusCode == 200) {
                Intent activityIntent = new Intent(context, MotivationActivity.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activityIntent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));
                context.startActivity(activityIntent);
            } else if (!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
                new NetworkConnectivity.ConnectionErrorFragment().show(getSupportFragmentManager(), "ConnectionError");
            }
        }
    }
}
