/*
 * Posts the given email and the username of the first locally stored User as form fields to the
 * server's mergeaccount path on a background thread. The constructor obtains the user DAO up
 * front. doInBackground reads the user, builds a URL-encoded POST, sends it and logs any non-200
 * status or exception. It returns null on every path, so callers get no result back.
 */
package de.callalin.lndw_app.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import de.callalin.lndw.R;
import de.callalin.lndw_app.db.objects.DatabaseHelper;
import de.callalin.lndw_app.db.objects.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the desired email address together with the registration id of this mobile device to the server's merge
 * account endpoint.
 */
public class MergeConfirmationSender extends AsyncTask<Void, Void, Void> {

	/**
	 * Used only to read the server address string resource when the request URL is built.
	 */
	private Context context;
	private String email;
	private Dao<User, String> userDao;


	/**
	 * Throws SQLException when the user DAO cannot be obtained, so the task is never created in
	 * that case.
	 */
	public MergeConfirmationSender(Context context, String email) throws SQLException {
		this.context = context;
		this.email = email;
		userDao = DatabaseHelper.getInstance(context).getUserDao();
	}

	@Override
	protected Void doInBackground(Void... params) {

		User user = null;

		try {
			// Only the first row is used; its username is sent below as the "registrationid" form
			// field.
			List<User> users = userDao.queryForAll();
			if (users != null && users.size() > 0) {
				user = users.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// No stored user, or a failed query, means nothing is sent.
		if (user == null) {
			return null;
		}

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost postRequest = new HttpPost(context.getString(R.string.SERVER_IP) + "/lndw/mobile/mergeaccount");

		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("email", this.email));
		postParameters.add(new BasicNameValuePair("registrationid", user.getUsername()));

		try {
			// If encoding fails the error is only logged and execution still continues to the
			// request.
			postRequest.setEntity(new UrlEncodedFormEntity(postParameters));
		} catch (UnsupportedEncodingException e) {
			android.util.Log.e("ENCODING", e.toString());
		}

		// Execute HTTP Post Request
		HttpResponse response = null;

        try {
			response = httpclient.execute(postRequest);

            StatusLine sl = response.getStatusLine();
            // A status other than 200 is only logged; it is not retried or reported to the caller.
            if(sl.getStatusCode() != HttpStatus.SC_OK) {
				android.util.Log.e("HTTP", response.toString());
            }

		} catch (ClientProtocolException e) {
				android.util.Log.e("CLIENT_PROTOCOL", e.toString());
		} catch (IOException e) {
			android.util.Log.e("IO", e.toString());
		}
		// Frees the connection, whether or not the request went through.
		httpclient.getConnectionManager().shutdown();

		return null;
	}
}
