/*
 * Supplies comparators for sorting listings from local storage, SMB, FTP and UPnP sources by name,
 * size or date, plus a separate comparator that orders network devices by most recent operation
 * time. A single shared instance holds one comparator per SortMethod and the currently chosen
 * method, so setSortMethog changes what getComparator() returns for every caller. Each list
 * comparator first separates directories from files and only then calls its doCompare for two
 * items of the same kind.
 */
package com.renmetor.filemanager.util;

import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.netstorage.entity.FTPFileWraper;
import com.renmetor.filemanager.netstorage.entity.NetDevice;
import com.renmetor.filemanager.netstorage.entity.SmbFileWraper;
import com.renmetor.filemanager.netstorage.network.Item;
import com.renmetor.filemanager.netstorage.network.UpnpUtil;

import it.sauronsoftware.ftp4j.FTPFile;

import java.util.Comparator;
import java.util.HashMap;

public class FileSortHelper {
	private static final FileSortHelper mFileSortHelper = new FileSortHelper();

	private HashMap<SortMethod, Comparator> mComparatorList = new HashMap<SortMethod, Comparator>();

	/**
	 * Orders NetDevice objects by descending operation time, so the most recently used device
	 * comes first; if either argument is not a NetDevice the pair compares as equal.
	 */
	public static Comparator mNetComparator = new Comparator() {

		@Override
		public int compare(Object object1, Object object2) {
			NetDevice f1 = null;
			NetDevice f2 = null;
			if( object1 instanceof NetDevice){
				f1 = (NetDevice) object1;
			}
			if( object2 instanceof NetDevice){
				f2 = (NetDevice)object2;
			}
			int result = 0;
			if(f1 != null && f2 != null){
				if(f1.getOperatTime() > f2.getOperatTime() ){
					result = -1;	
				} else if(f1.getOperatTime() != f2.getOperatTime()) {
					result =  1;
				}
			}
			return result;
		}
	};
			
	public enum SortMethod {
		name, size, date,
	};

	/**
	 * Left at false in this class, so directories sort before files; true would put files first.
	 */
	private boolean mFileFirst;
	private SortMethod mSort = SortMethod.name;

	private FileSortHelper() {
		mComparatorList.put(SortMethod.name, cmpName);
		mComparatorList.put(SortMethod.size, cmpSize);
		mComparatorList.put(SortMethod.date, cmpDate);
	}

	public static FileSortHelper getInstance() {
		return mFileSortHelper;
	}

	public void setSortMethog(SortMethod s) {
		mSort = s;
	}

	/**
	 * Returns the comparator for the method last set with setSortMethog, name by default.
	 */
	public Comparator getComparator() {
		return getComparator(mSort);
	}

	public Comparator getComparator(SortMethod s) {
		return mComparatorList.get(s);
	}
	
	private abstract class FileComparator implements Comparator<Object> {

		@Override
		public int compare(Object object1, Object object2) {
			int result = 0;//比较结果为0
			if (object1 instanceof FileInfo) {
				FileInfo f1 = (FileInfo) object1;
				FileInfo f2 = (FileInfo)object2;
				if (f1.isDir() == f2.isDir()) {
					result = doCompare(object1, object2);
				} else {
					if (mFileFirst) {				
						result = f1.isDir() ? 1 : -1;
					} else {
						result = f1.isDir() ? -1 : 1;
					}
				}
			} else if (object1 instanceof SmbFileWraper) {
				SmbFileWraper f1 = (SmbFileWraper) object1;
				SmbFileWraper f2 = (SmbFileWraper)object2;
				if (f1.isDirctory() == f2.isDirctory()) {
					result = doCompare(object1, object2);
				} else {
					if (mFileFirst) {				
						result = f1.isDirctory() ? 1 : -1;
					} else {
						result = f1.isDirctory() ? -1 : 1;
					}
				}

			}else if (object1 instanceof FTPFile) {
				FTPFile f1 = (FTPFile) object1;
				FTPFile f2 = (FTPFile)object2;
				boolean f1IsDir = false;
				boolean f2IsDir = false;
				// FTPFile has no directory flag, so its type field is compared against
				// TYPE_DIRECTORY.
				if(f1.getType() == FTPFile.TYPE_DIRECTORY){
					f1IsDir = true;
				}
				if(f2.getType() == FTPFile.TYPE_DIRECTORY){
					f2IsDir = true;
				}
				if (f1IsDir == f2IsDir) {
					result = doCompare(object1, object2);
				} else {
					if (mFileFirst) {				
						result = f1.getType() == FTPFile.TYPE_DIRECTORY ? 1 : -1;
					} else {
						result = f1.getType() == FTPFile.TYPE_DIRECTORY ? -1 : 1;
					}
				}

			}		else if (object1 instanceof FTPFileWraper) {
				FTPFileWraper f1 = (FTPFileWraper) object1;
				FTPFileWraper f2 = (FTPFileWraper)object2;
				if (f1.isDirctory() == f2.isDirctory()) {
					result = doCompare(object1, object2);
				} else {
					if (mFileFirst) {				
						result = f1.isDirctory() ? 1 : -1;
					} else {
						result = f1.isDirctory() ? -1 : 1;
					}
				}

			}
			
			else {
				Item f1 = (Item) object1;
				Item f2 = (Item)object2;
				if (UpnpUtil.isFolder(f1) == UpnpUtil.isFolder(f2)) {
					result = doCompare(object1, object2);
				} else {
					if (mFileFirst) {				
						result = UpnpUtil.isFolder(f1) ? 1 : -1;
					} else {
						result = UpnpUtil.isFolder(f1) ? -1 : 1;
					}
				}

			}

			return result;
		}

		protected abstract int doCompare(Object object1, Object object2);
	}

	/**
	 * Case-insensitive, so "readme" and "README" compare equal and "b" follows "A".
	 */
	public int compareName(String v1, String v2) {
		return v1.compareToIgnoreCase(v2);
	}

	/**
	 * sort by name
	 */
	private Comparator cmpName = new FileComparator() {

		public int doCompare(Object object1, Object object2) {
			int v = 0;
			if (object1 instanceof FileInfo) {
				FileInfo f1 = (FileInfo) object1;
				FileInfo f2 = (FileInfo)object2;
				v = compareName(f1.fileName, f2.fileName);
			} else if(object1 instanceof SmbFileWraper) {
				SmbFileWraper f1 = (SmbFileWraper) object1;
				SmbFileWraper f2 = (SmbFileWraper)object2;
				v = compareName(f1.getName(), f2.getName());
			} else if(object1 instanceof FTPFile) {
				FTPFile f1 = (FTPFile) object1;
				FTPFile f2 = (FTPFile)object2;
				v = compareName(f1.getName(), f2.getName());
			}else if(object1 instanceof FTPFileWraper) {
				FTPFileWraper f1 = (FTPFileWraper) object1;
				FTPFileWraper f2 = (FTPFileWraper)object2;
				v = compareName(f1.getName(), f2.getName());
			} else {
				Item f1 = (Item) object1;
				Item f2 = (Item)object2;
				v = compareName(f1.getTitle(), f2.getTitle());
			}
			return v;
		}
	};

	/**
	 * sort by size
	 */
	private Comparator cmpSize = new FileComparator() {

		public int doCompare(Object object1, Object object2) {
			// Sizes sort ascending. The difference is reduced to its sign rather than cast to int,
			// because a cast could flip the sign for gaps beyond the int range.
			int v = -1;
			if (object1 instanceof FileInfo) {
				FileInfo f1 = (FileInfo) object1;
				FileInfo f2 = (FileInfo)object2;
				v = longToCompareInt(f1.fileSize - f2.fileSize);
			} else if(object1 instanceof SmbFileWraper) {
				SmbFileWraper f1 = (SmbFileWraper) object1;
				SmbFileWraper f2 = (SmbFileWraper)object2;
				v = longToCompareInt(f1.getSize() - f2.getSize());
			}else if(object1 instanceof FTPFile) {
				FTPFile f1 = (FTPFile) object1;
				FTPFile f2 = (FTPFile)object2;
				v = longToCompareInt(f1.getSize() - f2.getSize());
			}else if(object1 instanceof FTPFileWraper) {
				FTPFileWraper f1 = (FTPFileWraper) object1;
				FTPFileWraper f2 = (FTPFileWraper)object2;
				v = longToCompareInt(f1.getSize() - f2.getSize());
			} 
			else {
				Item f1 = (Item) object1;
				Item f2 = (Item)object2;
				v = longToCompareInt(f1.getSize() - f2.getSize());
			}
	
			return v;
		}
	};

	/**
	 * sort by time
	 */
	private Comparator cmpDate = new FileComparator() {

		public int doCompare(Object object1, Object object2) {
			int v = 0;
			if (object1 instanceof FileInfo) {
				FileInfo f1 = (FileInfo) object1;
				FileInfo f2 = (FileInfo)object2;
				// Local files compare f2 against f1, so the newest file comes first, while UPnP
				// Items below compare f1 against f2 and sort oldest first. SMB and FTP entries
				// compare equal on date and keep only the directory grouping.
				v = longToCompareInt(f2.modifiedDate - f1.modifiedDate);
			}  else if (object1 instanceof Item) {
				Item f1 = (Item) object1;
				Item f2 = (Item)object2;
				v = longToCompareInt(f1.getDate() - f2.getDate());
			}

			return v;
		}
	};

	/**
	 * Returns only the sign of a long difference. For instance, 3,000,000,000 minus 0 becomes 1,
	 * whereas casting that difference to int would give a negative number.
	 */
	private int longToCompareInt(long result) {
		return result > 0 ? 1 : result < 0 ? -1 : 0;
	}
}
