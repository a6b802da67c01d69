/*
 * Base for a background scan over an IP range. setNetwork must be called before execute, because
 * onPreExecute computes the host count from start and end. Subclasses scan in doInBackground and
 * publish hosts. Found hosts reach the listener on the UI thread, followed by displayHost at a
 * normal end or onCancelled after a cancel.
 */
package com.renmetor.filemanager.netstorage.scansmb;

import android.content.Context;
import android.os.AsyncTask;

import com.renmetor.filemanager.netstorage.network.HostBean;

public abstract class AbstractDiscovery extends AsyncTask<Void, HostBean, Void>{
	private final String TAG = "AbstractDiscovery";

	protected Context mContext;

	private OnDiscoveryChangeListerer mListener;

	/**
	 * First IP address in the range
	 */
	protected long start = 0;

	/**
	 * Last IP address in the range
	 */
	protected long end = 0;

	/**
	 * IP address around which we should scan
	 */
	protected long ip;

	/**
	 * Number of IP hosts to check
	 */
	protected long size = 0;

	protected int hosts_done = 0;

	public AbstractDiscovery(Context context,
			OnDiscoveryChangeListerer listerer) {
		mContext = context;
		mListener = listerer;
	}

	public void setNetwork(long ip, long start, long end) {
		this.ip = ip;
		this.start = start;
		this.end = end;
	}

	@Override
	protected void onPreExecute() {
		// The count is inclusive: a range from 10 to 20 gives 11 hosts.
		size = (int) (end - start + 1);
	}

	protected void onProgressUpdate(HostBean... host) {

		if (isCancelled()) {
			return;
		}
		
		// Null items are skipped, so only found hosts reach addHost.
		if (host[0] != null && mListener != null) {
			mListener.addHost(host[0]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if (mListener != null) {
			mListener.displayHost();
		}
	}

	@Override
	protected void onCancelled() {

		if (mListener != null) {
			mListener.onCancelled();
		}

		super.onCancelled();
	}

	@Override
	protected abstract Void doInBackground(Void... params);

	public interface OnDiscoveryChangeListerer {
		public abstract void addHost(HostBean host);

		public abstract void displayHost();

		void onCancelled();

	}

}
