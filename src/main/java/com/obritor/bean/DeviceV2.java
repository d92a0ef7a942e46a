/*
 * Holds a device's settings: the Setting block, a saveSetting string that is the only field here
 * mapped to a column, and PHB entries. Setting is a plain holder of strings, lists of strings, a
 * PHB list and a heart-rate limit. Only getUpgrade_time does more than return its field: it hides
 * a stored upgrade time once it is older than thirty minutes.
 */
package com.obritor.bean;

import com.obritor.support.utils.DateUtil;
import com.db.orm.annotation.Column;

import java.util.List;

public class DeviceV2 {
	public Setting setting;
	
	@Column(name="saveSetting")
	public String saveSetting;
	
	/**
	 * Each entry holds three strings fixed at construction, which the setters can later change,
	 * plus a bo flag that starts false. No no-argument constructor is declared.
	 */
	public static class PHB {
		private boolean bo;
		private String m;
		private String n;
		private String a;

		public boolean isBo() {
			return bo;
		}

		public PHB(String m, String n, String a) {
			this.m = m;
			this.n = n;
			this.a = a;
		}

		public void setBo(boolean bo) {
			this.bo = bo;
		}

		public String getM() {
			return m;
		}

		public String getN() {
			return n;
		}

		public String getA() {
			return a;
		}

		public void setM(String m) {
			this.m = m;
		}

		public void setN(String n) {
			this.n = n;
		}

		public void setA(String a) {
			this.a = a;
		}
	}

	public static class Setting {
		/**
		 * Some accessors use names that differ from their fields: VOLUMO reaches VOLUME, LOWBAT
		 * reaches BATVALUE, and Hrtstart reaches HRTSTART. Anything that maps properties by
		 * accessor name sees those names.
		 */
		private String STEPUPLOAD;
		private String VOLUME;
		private String FENCE;
		private String VERSION;
		private String BATVALUE;
		private String HRTSTART;
		private String UPLOAD;
		private String GSMANT;
		private String REMOVE;
		private String PEDO;
		private String LONGPRESSTIME;
		private String upgrade_time;
		private List<String> REMIND;
		private List<String> WALKTIME;
		private List<String> SILENCETIME;
		private List<PHB> PHB;
		private List<String> DRINKREMIND;
		private PeidaiRen.Limit_heart_rate HEARTSHOLD;

		/**
		 * Parses upgrade_time with the pattern "yyyy-MM-dd HH:mm:ss" and returns null once it is
		 * more than 1,800,000 ms (30 minutes) in the past. A time 31 minutes old gives a
		 * difference of 1,860,000 and so returns null, while a future time gives a negative
		 * difference and is returned. The stored field itself is never cleared.
		 */
		public String getUpgrade_time() {
			if (upgrade_time != null) {
				long time1 = System.currentTimeMillis();
				long time2 = DateUtil.getDateByFormat(upgrade_time, "yyyy-MM-dd HH:mm:ss").getTime();
				// The limit is 1000 * 60 * 30 milliseconds, and a difference of exactly that much
				// still returns the value.
				if (time1 - time2 > 1000 * 60 * 30)
					return null;
			}
			return upgrade_time;
		}

		public void setUpgrade_time(String upgrade_time) {
			this.upgrade_time = upgrade_time;
		}

		public String getSTEPUPLOAD() {
			return STEPUPLOAD;
		}

		public void setSTEPUPLOAD(String STEPUPLOAD) {
			this.STEPUPLOAD = STEPUPLOAD;
		}

		public String getVOLUMO() {
			return VOLUME;
		}

		public void setVOLUMO(String VOLUME) {
			this.VOLUME = VOLUME;
		}

		public String getFENCE() {
			return FENCE;
		}

		public void setFENCE(String FENCE) {
			this.FENCE = FENCE;
		}

		public String getVERSION() {
			return VERSION;
		}

		public List<String> getDRINKREMIND() {
			return DRINKREMIND;
		}

		public void setDRINKREMIND(List<String> DRINKREMIND) {
			this.DRINKREMIND = DRINKREMIND;
		}

		public void setVERSION(String VERSION) {
			this.VERSION = VERSION;
		}

		public void setLOWBAT(String LOWBAT) {
			this.BATVALUE = LOWBAT;
		}

		public void setREMIND(List<String> REMIND) {
			this.REMIND = REMIND;
		}

		public void setWALKTIME(List<String> WALKTIME) {
			this.WALKTIME = WALKTIME;
		}

		public void setSILENCETIME(List<String> SILENCETIME) {
			this.SILENCETIME = SILENCETIME;
		}

		public void setHrtstart(String hrtstart) {
			this.HRTSTART = hrtstart;
		}

		public void setUPLOAD(String UPLOAD) {
			this.UPLOAD = UPLOAD;
		}

		public void setGSMANT(String GSMANT) {
			this.GSMANT = GSMANT;
		}

		public void setREMOVE(String REMOVE) {
			this.REMOVE = REMOVE;
		}

		public void setPEDO(String PEDO) {
			this.PEDO = PEDO;
		}

		public void setLONGPRESSTIME(String LONGPRESSTIME) {
			this.LONGPRESSTIME = LONGPRESSTIME;
		}

		public void setPHB(List<PHB> PHB) {
			this.PHB = PHB;
		}

		public void setHEARTSHOLD(PeidaiRen.Limit_heart_rate HEARTSHOLD) {
			this.HEARTSHOLD = HEARTSHOLD;
		}

		public PeidaiRen.Limit_heart_rate getHEARTSHOLD() {
			return HEARTSHOLD;
		}

		public String getLOWBAT() {
			return BATVALUE;
		}

		public List<String> getREMIND() {
			return REMIND;
		}

		public List<String> getWALKTIME() {
			return WALKTIME;
		}

		public List<String> getSILENCETIME() {
			return SILENCETIME;
		}

		public String getHrtstart() {
			return HRTSTART;
		}

		public String getUPLOAD() {
			return UPLOAD;
		}

		public String getGSMANT() {
			return GSMANT;
		}

		public String getREMOVE() {
			return REMOVE;
		}

		public String getPEDO() {
			return PEDO;
		}

		public String getLONGPRESSTIME() {
			return LONGPRESSTIME;
		}

		public List<PHB> getPHB() {
			return PHB;
		}
	}
}
