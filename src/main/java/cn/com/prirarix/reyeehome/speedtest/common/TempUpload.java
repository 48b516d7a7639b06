/*
 * Records one upload's start time, end time and byte size; clone gives a field-for-field copy.
 */
package cn.com.prirarix.reyeehome.speedtest.common;

public class TempUpload implements Cloneable {
	long startTime;
	int size;
	long endTime;
	

	@Override
	public TempUpload clone() {
		TempUpload o = null;
		try {
			o = (TempUpload) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
}
