/*
 * Fills the local database with event data in the background, choosing at construction time
 * between a first-start import from bundled assets and a refresh from the server. The first-start
 * path empties the tables, parses bundled JSON into a Database and inserts it via DatabaseBuilder.
 * It then fetches the map file and copies a bundled SQLite file into the app's databases
 * directory, all behind a non-cancelable progress dialog. The other path downloads the same
 * Database shape with RestTemplate. onPostExecute dismisses the dialog, releases the database
 * helper taken in the constructor and notifies any thread waiting on the task object.
 */
package de.callalin.lndw_app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.callalin.lndw.R;
import de.callalin.lndw_app.db.objects.DatabaseHelper;
import de.callalin.lndw_app.dto.Database;
import de.callalin.lndw_app.map.MapCreationService;
import de.callalin.lndw_app.services.UserService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class DataInitilizerTask extends AsyncTask<Void, Integer, Object> implements Serializable {
    private static final long serialVersionUID = 1L;
    private ProgressDialog dialog;
    /**
     * Set in the constructor and read by doInBackground and onPreExecute; onPostExecute sets it to
     * false under the task's lock before notifying.
     */
    public boolean isFirstStart = true;
    private Context context;
    private Context applicationContext;
    private DatabaseHelper databaseHelper;

    public DataInitilizerTask(Context context) {
        this.context = context;
        // isFirstStart() also stores the current version code, so a second task built in the same
        // version takes the server path.
        this.isFirstStart = isFirstStart();
        this.applicationContext = context.getApplicationContext();
        // Acquired here and released in onPostExecute.
        this.databaseHelper = OpenHelperManager.getHelper(applicationContext, DatabaseHelper.class);
    }

    @Override
    protected Object doInBackground(Void... params) {

        ResourceAccessException resourceAccessException = null;
        if (isFirstStart) {
            try {
                // A failure to empty the tables is only printed; the import still proceeds.
                databaseHelper.emptyTablesForUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            ObjectMapper objectMapper = new ObjectMapper();
            Database database;

            try {
                // Parses the bundled asset data/database as JSON into a Database; a failure in
                // parsing or inserting is printed, and the map and file-copy steps still run.
                database = objectMapper
                        .readValue(applicationContext.getAssets()
                                .open("data/database"), Database.class
                        );
                new DatabaseBuilder(applicationContext).insertEventsIntoDatabase(database);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // If fetching the map throws IOException, storeDB is skipped.
                MapCreationService.getMapFile(context);
                storeDB(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Create a new RestTemplate instance
            RestTemplate restTemplate = new RestTemplate();

            // Add the Jackson message converter
            List<HttpMessageConverter<?>> messageConverters = restTemplate.getMessageConverters();
            // Adds the Jackson converter to the template's existing converters so the JSON
            // response can be read as a Database.
            messageConverters.add(new MappingJacksonHttpMessageConverter());
            restTemplate.setMessageConverters(messageConverters);

            try {
                // Make the HTTP GET request, marshaling the response to a Database
                Database database = restTemplate
                        .getForObject(applicationContext.getString(R.string.Server_IP),
                                Database.class);
                // Runs only when the download succeeded; a failed insert falls into the catches
                // below.
                new DatabaseBuilder(applicationContext).insertEventsIntoDatabase(database);
            } catch (ResourceAccessException rae) {
                resourceAccessException = rae;
            } catch (HttpClientErrorException httpEx) {
            } catch (SQLException ex) {
            } catch (Exception e) {
            }

        }

        // Null unless fetching or inserting the server data threw ResourceAccessException (the
        // server is unreachable); other failures are swallowed.
        return resourceAccessException;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The helper taken in the constructor is no longer needed.
        OpenHelperManager.releaseHelper();

        // onPostExecute runs on the main thread; a thread blocked in wait() on this task wakes
        // here and sees isFirstStart as false.
        synchronized (this) {
            isFirstStart = false;
            this.notify();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown only for the first-start import.
        if (isFirstStart) {
            startSpinner(context);
        }
    }

    public void startSpinner(Context activity) {
        dialog = new ProgressDialog(activity);
        // Not cancelable, so the user cannot dismiss it before onPostExecute does.
        dialog.setCancelable(false);
        dialog.setMessage(activity.getString(R.string.initializing));
        dialog.show();
    }

    private boolean isFirstStart() {
        // Stays -1 if the package lookup fails; that value is then compared and stored like any
        // other.
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences sPref;
        sPref = context.getSharedPreferences("firstStart", Context.MODE_PRIVATE);
        try {
            // Any active saved appointment makes this false without touching the stored version,
            // so the tables are never emptied while the user has appointments.
            if (UserService.getInstance(context).getAppointmentsForUser().size() != 0) return false;
            // Equal stored and current codes mean this version was already initialized. Example:
            // stored 4, current 5 gives true and stores 5; the next check returns false.
            if (sPref.getInt("versionCode", 0) == versionCode) return false;
        } catch (SQLException e) {
            // On a SQLException the remaining checks are skipped and the method falls through to
            // treat this as a first start.
            e.printStackTrace();
        }
        // commit writes synchronously, so the marker is stored before the task runs.
        sPref.edit().putInt("versionCode", versionCode).commit();

        return true;
    }

    private static void storeDB(Context context) throws IOException {
        InputStream in = context.getAssets().open("db/lndw.db");
        // The databases directory sits beside the files directory in the app's data directory;
        // mkdir creates it when missing.
        File databases = new File(context.getFilesDir().getParent(), "databases/");
        if (!databases.exists()) {
            databases.mkdir();
        }
        // FileOutputStream replaces any existing lndw.db.
        File dbFile = new File(databases.getAbsolutePath(), "lndw.db");
        OutputStream out = new FileOutputStream(dbFile);

        BufferedInputStream bis = new BufferedInputStream(in);
        BufferedOutputStream bos = new BufferedOutputStream(out);
        try {
            // Copies one byte at a time through the buffered streams until read returns -1 at the
            // end of the asset.
            for (int i = bis.read(); i != -1; i = bis.read()) {
                bos.write(i);
            }
            bis.close();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
