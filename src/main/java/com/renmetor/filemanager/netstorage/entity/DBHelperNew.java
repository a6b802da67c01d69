/*
 * Stores network devices as objects in an embedded db4o file under the app's files directory,
 * through one static container that whichever method runs first opens. addNetDevice skips a device
 * whose name and connect type already match one on file, ignoring case, and after adding may evict
 * one record once more than five are stored. Lookups and deletes use query by example, so only
 * non-null, non-zero fields of the example must match. The remaining static methods forward to a
 * registered listener and do nothing, or return false, when none is set. db4o errors are printed
 * and swallowed, so callers get empty lists, null or no change.
 */
package com.renmetor.filemanager.netstorage.entity;

import android.content.Context;
import android.util.Log;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.ext.DatabaseClosedException;
import com.db4o.ext.Db4oIOException;
import com.db4o.ext.ObjectNotStorableException;
import com.renmetor.filemanager.util.FileSortHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DBHelperNew {
	/**
	 * Shared by every method; opened lazily on first use.
	 */
	public static ObjectContainer db = null;
	public static ListItemControllerListener mListener;
    public interface ListItemControllerListener{
    	public boolean checkHistory(NetDevice nd);
    	public void saveDevice(NetDevice nd);
    	public void updateOperTime(String pwd,String type,NetDevice nd);
    	public boolean checkInDB(NetDevice nd);
	}
	public static void addNetDevice(Context context, NetDevice nd) {
		// Reading the list first also opens the container, so the null check below finds it
		// already open.
		List<Object> nds = DBHelperNew.getNetDevices(context);
		Log.d("LPFDB", "---nds size is--"+nds.size());
		boolean isExist = false;
		if (db == null) {
			db = Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(),
					context.getFilesDir().getAbsolutePath() + "/.db4o.data");
		}
		if (db != null) {
			try {

				// With nothing on file the device is stored without any duplicate check.
				if (nds.size() == 0) {
					db.store(nd);
					db.commit();
					Log.d("LPFDB", "---sotraged device " + nd.getDeviceName()
							+ " for db is empty--");
				} else { // 检查设备是否已经注册
					for (Object obj : nds) {
						NetDevice ndevice = (NetDevice) obj;
						// The new device's name and connect type must be non-null here; a stored
						// device with a null name simply does not match.
						if (nd.getDeviceName().equalsIgnoreCase(
								ndevice.getDeviceName())
								&& nd.getConnectType().equalsIgnoreCase(
										ndevice.getConnectType())) {
							isExist = true;
							Log.d("LPFDB", "--- device " + ndevice.getDeviceName() + " is exist");
							break;
						}
					}
					if (!isExist) {
						db.store(nd);
						db.commit();
						Log.d("LPFDB", "---sotraged device " + nd.getDeviceName()
								+ " for it is not in db--");
						
						//检查是否超过5个设备,并且最近操作时间
						nds = DBHelperNew.getNetDevices(context);
						long minTime = 0;
						// Starts the search from the new device's stored time; if it cannot be
						// found, minTime is 0.
						NetDevice temp = getNetDevice(context,nd);
						if(temp != null){
							minTime = temp.getOperatTime();
						}
						
						NetDevice n = null;
						// Eviction runs only with six or more records and removes at most one per
						// call.
						if (nds != null && nds.size() > 5) {
							for (int i = 0; i < nds.size(); i++) {
								NetDevice tmp = (NetDevice) nds.get(i);
								// The first device other than the new one is taken regardless of
								// time; later ones replace it only if older than the current pick.
								// With the new one at 500 and others at 300, 100, 400 in list
								// order, picks go 300, then 100, and 100 is deleted.
								if (tmp != nd && (n == null || tmp.getOperatTime() < minTime)) {
									minTime = tmp.getOperatTime();
									n = tmp;
								}
							}
							if (n != null) {
								DBHelperNew.delete(context, n);
							}
							
						}
					}
				}
			} catch (DatabaseClosedException e) {
				e.printStackTrace();
			} catch (Db4oIOException de) {
				de.printStackTrace();
			} catch (ObjectNotStorableException de) {
				de.printStackTrace();
			}
		}
	}

	public static List<Object> getNetDevices(Context context) {
		if (db == null) {
			db = Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(),
					context.getFilesDir().getAbsolutePath() + "/.db4o.data");
		}
		List<Object> list = new ArrayList<Object>();
		if (db != null) {
			try {
				// A blank example has every field at its default, so all stored devices match; the
				// result is then sorted by the shared network comparator.
				ObjectSet<NetDevice> result = db.queryByExample(new NetDevice());
				if (result != null) {
					while (result.hasNext()) {
						NetDevice nd = result.next();
						list.add(nd);
					}
				}
				Collections.sort(list, FileSortHelper.mNetComparator);
			} catch (DatabaseClosedException e) {
				Log.d("LPFDB", "--- addNetDevice e = --" + e);
				e.printStackTrace();
			} catch (Db4oIOException de) {
				de.printStackTrace();
			} catch (ObjectNotStorableException de) {
				de.printStackTrace();
			}
		}

		return list;
	}

	public static NetDevice getNetDevice(Context context, NetDevice nd) {
		if (db == null) {
			db = Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(),
					context.getFilesDir().getAbsolutePath() + "/.db4o.data");
		}

			if (db != null && nd != null) {
				try {
					// Returns the first stored device matching every set field of nd, or null when
					// none matches or any error occurs.
					ObjectSet<NetDevice> result = db.queryByExample(nd);
					if (result != null) {
						if (result.hasNext()) {
							return result.next();
						}
					}

				} catch (DatabaseClosedException e) {
					Log.d("LPFDB", "--- addNetDevice e = --" + e);
					e.printStackTrace();
				} catch (Db4oIOException de) {
					de.printStackTrace();
				} catch (ObjectNotStorableException de) {
					de.printStackTrace();
				}catch(Exception de){
					de.printStackTrace();
				}catch(OutOfMemoryError e){
					e.printStackTrace();
				}
			}
		

		return null;
	}

	public static void update(Context context, NetDevice dev) {
		Log.d("LPFDB", "--- update ---");
		if (db == null) {
			db = Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(),
					context.getFilesDir().getAbsolutePath() + "/.db4o.data");
		}

		if (db != null) {
			try {
				NetDevice ndevice = null;
				// Matches on name and connect type only; the other null and zero fields act as
				// wildcards.
				ObjectSet<NetDevice> result = db.queryByExample(new NetDevice(dev.getDeviceName(), 
						null, null, null, null, null, dev.getConnectType(), 0, 0, null));
				if (result != null) {
					if (result.hasNext()){
						Log.d("LPFDB", "--- update NetDevice ---");
						ndevice = result.next();
						// Stamps the current time and copies name, user, password and DLNA device;
						// host, port, type and count stay as stored. With no match nothing is
						// stored.
						ndevice.setOperatTime(System.currentTimeMillis());
						ndevice.setDeviceName(dev.getDeviceName());
						ndevice.setDeviceUser(dev.getDeviceUser());
						ndevice.setDevicePassward(dev.getDevicePassward());
						ndevice.setDlnaDevice(dev.getDlnaDevice());
						db.store(ndevice);
						db.commit();
					}
				}
			} catch (DatabaseClosedException e) {
				e.printStackTrace();
			} catch (Db4oIOException de) {
				de.printStackTrace();
			} catch (ObjectNotStorableException de) {
				de.printStackTrace();
			}
		}
	}

	public static void delete(Context context, NetDevice nd) {
		Log.d("LPFDB", "---delete--");
		if (db == null) {
			db = Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(),
					context.getFilesDir().getAbsolutePath() + "/.db4o.data");
		}
		if (db != null) {
			try {
				// Only the first matching record is deleted.
				ObjectSet<NetDevice> result = db.queryByExample(nd);
				if (result != null) {
					if (result.hasNext()) {
						db.delete(result.next());
						db.commit();
					}
				}
			} catch (DatabaseClosedException e) {
				Log.d("LPFDB", "--- addNetDevice e = --" + e);
				e.printStackTrace();
			} catch (Db4oIOException de) {
				de.printStackTrace();
			} catch (ObjectNotStorableException de) {
				de.printStackTrace();
			}
		}

	}
	/**
	 * Returns false when no listener is registered.
	 */
	public static boolean checkInDB(NetDevice d){
		if(mListener!= null){
			return mListener.checkInDB(d);
		}
		return false;
	}
   public static void updateOperTime(String pwd,String type,NetDevice dev){
   if(mListener != null ){
    mListener.updateOperTime(pwd, type, dev);
    }
   }
   	public static void saveDevice(NetDevice d){
		if(mListener!= null){
			mListener.saveDevice(d);
		}
	}
	public static boolean checkHistory(NetDevice d){
		if(mListener != null){
			return mListener.checkHistory(d);
		}
		return false;
	}
	/**
	 * Replaces any earlier listener; the forwarding methods above use whichever is set at call
	 * time.
	 */
	public static void setListItemControllerListener(ListItemControllerListener l){
	mListener = l;	
	}
}
