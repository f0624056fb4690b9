/*
 * Ends the user's session. logOut clears the local login flag and the stored session row, asks the
 * server to drop the token when the network is up, shows a farewell Snackbar and then replaces the
 * current activity with the login screen.
 */
package com.zalrelor.kuultext.other;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.zalrelor.kuultext.activity.LoginActivity;

import org.json.JSONObject;

public class Logout {
    Activity activity;
    String id;
    SessionManager session;
    SQLiteHandler db;

    Functions f=new Functions();

    public Logout(Activity activity,String id,SessionManager session,SQLiteHandler db){
        this.session=session;
        this.activity=activity;
        this.id=id;
        this.db=db;
    }

    public void logOut() {
        String message = "Hope to see you again";

        // Local state is cleared before any network work, so the device counts as logged out even
        // when offline or when the server call fails.
        session.setLogin(false);
        db.deleteSession();

        //Delete user session
        if(f.networkAvailable(activity))
            new deleteUserToken().execute();

        //Display message
        Snackbar snackbar=Snackbar.make(activity.getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG).setAction("Action", null);
        snackbar.show();

        Intent i = new Intent(activity, LoginActivity.class);
        activity.startActivity(i);
        activity.finish();
    }

    private class deleteUserToken extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params){
            // Sends the id given to the constructor; onPostExecute is empty, so the reply is
            // ignored.
            return f.deleteUserToken(id);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(JSONObject json){
        }
    }
}
