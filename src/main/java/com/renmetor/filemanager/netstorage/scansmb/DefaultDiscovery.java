package com.renmetor.filemanager.netstorage.scansmb;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renmetor.filemanager.netstorage.network.HostBean;
import com.renmetor.filemanager.netstorage.network.NetInfo;
import com.renmetor.filemanager.netstorage.network.RateControl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Finds SMB hosts by trying a TCP connect to each address in the range, running the probes on a
 * pool of 10 threads.
 */
public class DefaultDiscovery extends AbstractDiscovery {
	/*
	 *  This module scans port 139 and port 445 to find SMB hosts quickly
	 * 
	 */
	private final String TAG = "DefaultDiscovery";

	// Timing
	private boolean doRateControl;
	private RateControl mRateControl;

	// Stack
	private int pt_move = 2;
	
	//session thread pool
	private ExecutorService mPool;

	protected String ipAddr;
	
	protected int port_start = 0;
	protected int port_end = 0;
	protected int nb_port = 0;
	
	InetAddress smbhost = null;
	
	public static int SMBSUCCESS = 1;

    private static final int DPORTS[] = { 
        // Netbios port
        139, 
        // smb port
        445             
    };
    	
	public DefaultDiscovery(Context context, OnDiscoveryChangeListerer listener) {
		super(context, listener);
		mRateControl = new RateControl();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		doRateControl = settings.getBoolean("ratecontrol_enable", true);

	}

	protected Void doInBackground(Void... args) {
		
		mPool = Executors.newFixedThreadPool(10);
				
		// With ip inside the range, probes fan out from it to reach nearby hosts first. Example:
		// start 10, end 20, ip 15 launches 10, then 16, 15, 17, 14, 18, 13, 19, 12, 20, 11, which
		// covers all 11 addresses once.
		if (ip <= end && ip >= start) {

			/*
			 * Within range and center is given -> Start from the center, then
			 * alternate launching threads above and below it
			 */
			long pt_backward = ip;
			long pt_forward = ip + 1;
			long size_hosts = size - 1;

			launch(start);

			for (int i = 0; i < size_hosts; i++) {
				// At the low edge only forward steps remain, and past the high edge only backward
				// ones. Start is never launched again, because it was launched before the loop.
				if (pt_backward <= start) {
					pt_move = 2;
				} else if (pt_forward > end) {
					pt_move = 1;
				}
				if (pt_move == 1) {
					launch(pt_backward--);
					pt_move = 2;
				} else if (pt_move == 2) {
					launch(pt_forward++);
					pt_move = 1;
				}
			}

		} else {

			/*
			 * Outside provided range or center not set-> start launching
			 * threads from the beginning
			 */

			for (long i = start; i <= end; i++) {
				launch(i);
			}

		}		

    	// New tasks are refused from here on. awaitTermination blocks this background thread until
    	// every probe ends, for at most an hour.
    	mPool.shutdown();
		
    	/* Wait a while for existing tasks to terminate */
    	try {
    	   if (!mPool.awaitTermination(3600, TimeUnit.SECONDS)) {
    		   mPool.shutdownNow(); // Cancel currently executing tasks
    	       // Wait a while for tasks to respond to being cancelled
    	       mPool.awaitTermination(10, TimeUnit.SECONDS);
    	    }
    	} catch (InterruptedException ie) {
    	     // (Re-)Cancel if current thread also interrupted
    		mPool.shutdownNow();
    	     // Preserve interrupt status
    	     Thread.currentThread().interrupt();
    	}

		return null;
	}

    @Override
    protected void onCancelled() {

        if (mPool != null) {
            // shutdownNow interrupts running probes. Because launch checks isShutdown, the
            // dispatch loop then stops queuing new ones.
            synchronized (mPool) {
                mPool.shutdownNow();
            }
        }
        super.onCancelled();
    }
	
	private void launch(long i) {
		
		// This check keeps execute from being called on a pool that cancellation has already shut
		// down.
		if(!mPool.isShutdown()){
		mPool.execute(new CheckRunnable(
				NetInfo.getIpFromLongUnsigned(i)));
		}
	}

	private int getRate() {

		// Connect timeout in ms. It is RateControl's rate when rate control is on, otherwise the
		// timeout_discover preference with a default of 500. An unparsable value also gives 500.
		int rate = 1;

		if (doRateControl) {
			rate = mRateControl.rate;
		} else {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			try {
				rate = Integer.parseInt(settings.getString("timeout_discover",
						"500"));
			} catch (NumberFormatException nfe) {
				rate = 500;
			}
		}

		return rate;
	}

	private synchronized void publish(HostBean host) {
		hosts_done++;

		if (host == null) {
			// Misses are published as null so every address still yields one progress update, and
			// the receiving side drops the nulls.
			publishProgress((HostBean) null);
		} else {
			publishProgress(host);
		}

	}

	// try to connect TCP Port, if successful then smb service running
	private int SendSmbNegotiate(String ipAddr) {
		int smbResult = 0;
	    // Ports are tried in order and the first connect that succeeds ends the loop. Any failure,
	    // including a bad address, moves on to the next port.
	    for (int i = 0; i < DPORTS.length; i++) {
		    // a closed socket cannot be reused, so each port gets a new one
		    Socket s = new Socket();
			try {
				s.bind(null);
				s.connect(new InetSocketAddress(ipAddr, DPORTS[i]),
						getRate());
				smbResult = SMBSUCCESS;
				break;
			} catch (IOException e) {

			} catch (IllegalArgumentException e) {

			} finally {
				try {
					s.close();
				} catch (Exception e) {
				}
			}
		}
		return smbResult;
	}

	private class CheckRunnable implements Runnable {

		private String addr;	
		int ret = 0;

		CheckRunnable(String addr) {
			this.addr = addr;
		}

		public void run() {

			if (isCancelled()) {
				DefaultDiscovery.this.publish(null);
				return;
			}

			// check smb service
			HostBean host = new HostBean();
			// This records the timeout used for the probe, not a measured response time.
			host.responseTime = DefaultDiscovery.this.getRate();
			host.ipAddress = addr;
			
			ret = SendSmbNegotiate(this.addr);
			if (DefaultDiscovery.SMBSUCCESS == ret ) {
				DefaultDiscovery.this.publish(host);
			} else {
				DefaultDiscovery.this.publish(null);
			}

		}
	}

}
