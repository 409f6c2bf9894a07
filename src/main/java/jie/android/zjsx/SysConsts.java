/*
 * Shared constants; VERSION is sent as the current version in the startup requests.
 */
package jie.android.zjsx;

public interface SysConsts {

	public boolean DEBUG = false;
	public String  VERSION = "1.5.171013";
	public String  WEIKE_TYPE_PLAY = "2";
}
