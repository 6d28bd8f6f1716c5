/*
 * Searches for network printers on a background thread through BXLNetwork, then reports in
 * onPostExecute when nothing was found. doInBackground returns a set, or an empty set on failure,
 * and AsyncTask passes it to onPostExecute on the UI thread.
 */
package com.daltemex.printing.NativeModulesClasses.utils.BixolonUtils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.bxl.config.util.BXLNetwork;

import java.util.HashSet;
import java.util.Set;

import jpos.JposException;

public class SearchNetworkPrinter extends AsyncTask<Integer, Integer, Set<CharSequence>> {
	private Context context;
	private Activity activity;

	public SearchNetworkPrinter(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	protected void onPreExecute() {

	}

	@Override
	protected void onPostExecute(Set<CharSequence> result) {
		// A null result and an empty set both count as finding no printers.
		if (null == result || result.isEmpty()) {
			System.out.println("No Network Printers Found");
		} else {
			String[] printers = result.toArray(new String[result.size()]);
			for (int i = 0; (printers != null) && (i < printers.length); i++) {
			}
		}
	}

	@Override
	protected Set<CharSequence> doInBackground(Integer... params) {
		Set<CharSequence> result = null;

		try {
			result = BXLNetwork.getNetworkPrinters(activity, 2);
		} catch (NumberFormatException | JposException e) {
			result = new HashSet<CharSequence>();
		}

		return result;
	}

}
