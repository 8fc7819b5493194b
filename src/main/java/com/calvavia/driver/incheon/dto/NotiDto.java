/*
 * Holds one notice record with Lombok accessors, except that the regdate getter returns formatted
 * text rather than the stored seconds. equals, hashCode and toString all read regdate through that
 * getter, so they work on the formatted text and never on the raw number. Two notices whose
 * regdate seconds differ can therefore still be equal and hash alike.
 */
package com.calvavia.driver.incheon.dto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lombok.Data;

@Data
public class NotiDto {

	private byte				result			= 0;
	private byte				dresult			= 0;
	private byte				ntype				= 0;
	private	int					id					= 0;
	private int					sid					= 0;
	
	private	int					regdate			= 0;
	private String			title				= "";
	private	String			conts				= "";

	// regdate is a unix time in seconds, exposed as formatted text
	public String getRegdate() {
		// The pattern holds month, day, hour and minute but no year or seconds, and it uses the
		// default locale and time zone, so the text can differ between devices.
		SimpleDateFormat sdf = new SimpleDateFormat("MM\uc6d4 dd\uc77c HH\uc2dc mm\ubd84", Locale.getDefault());
		// Multiplying by 1000L widens to long before scaling, so a value such as 1,700,000,000
		// seconds becomes 1,700,000,000,000 ms without int overflow.
		return sdf.format(new Date(regdate*1000L));
	}

	protected boolean canEqual(Object o) {
		return o instanceof NotiDto;
	}

	// equality and hash use the formatted regdate text
	@Override
	public boolean equals(Object o) {
		if(o == this) return true;
		if(!(o instanceof NotiDto)) return false;
		NotiDto other = (NotiDto)o;
		// Asking the other object's canEqual lets a subclass that overrides it refuse equality
		// with a plain NotiDto, which keeps equals symmetric.
		if(!other.canEqual(this)) return false;
		if(getResult() != other.getResult()) return false;
		if(getDresult() != other.getDresult()) return false;
		if(getNtype() != other.getNtype()) return false;
		if(getId() != other.getId()) return false;
		if(getSid() != other.getSid()) return false;
		// Because the compared text has no year or seconds, regdates in the same minute, or a
		// whole number of years apart, compare as equal here.
		String thisRegdate = getRegdate();
		String otherRegdate = other.getRegdate();
		if(thisRegdate == null ? otherRegdate != null : !thisRegdate.equals(otherRegdate)) return false;
		String thisTitle = getTitle();
		String otherTitle = other.getTitle();
		if(thisTitle == null ? otherTitle != null : !thisTitle.equals(otherTitle)) return false;
		String thisConts = getConts();
		String otherConts = other.getConts();
		if(thisConts == null ? otherConts != null : !thisConts.equals(otherConts)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Each field is folded in by multiplying the running hash by 59 and adding the field's
		// value, and a null string would add 43; int overflow simply wraps around.
		int hash = ((((getResult() + 59) * 59 + getDresult()) * 59 + getNtype()) * 59 + getId()) * 59 + getSid();
		String thisRegdate = getRegdate();
		hash = hash * 59 + (thisRegdate == null ? 43 : thisRegdate.hashCode());
		String thisTitle = getTitle();
		hash = hash * 59 + (thisTitle == null ? 43 : thisTitle.hashCode());
		String thisConts = getConts();
		return hash * 59 + (thisConts != null ? thisConts.hashCode() : 43);
	}

	@Override
	public String toString() {
		return "NotiDto(result=" + getResult() + ", dresult=" + getDresult() + ", ntype=" + getNtype()
				+ ", id=" + getId() + ", sid=" + getSid() + ", regdate=" + getRegdate() + ", title=" + getTitle()
				+ ", conts=" + getConts() + ")";
	}
}
