/*
 * A background task that does no work: startTask runs it, doInBackground returns null and
 * onPostExecute does nothing.
 */
package fr.telvovio.keyboardfile.utils;

import android.os.AsyncTask;

public class KFAsyncTask extends AsyncTask<Void, Void, Void> {

	public void startTask() {
		execute();
	}

	@Override
	protected Void doInBackground(Void... voids) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
	}
}
