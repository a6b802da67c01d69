/*
 * Holds one storage target: its path, display name, total and usable space, and a flag that adds a
 * warning icon.
 */
package com.renmetor.download;

public class DiskInfo {
    public String diskPath;//磁盘路径
    public String name;//显示名字
    public long totalSpace;  //空间总容量
    public long usableSpace; //可用空间
    public boolean isTip = false; //是否提示

    @Override
    public String toString() {
        return "DiskInfo [diskPath=" + diskPath + ", name=" + name + ", totalSpace=" + totalSpace + ", usableSpace="
                + usableSpace + "]";
    }
}
