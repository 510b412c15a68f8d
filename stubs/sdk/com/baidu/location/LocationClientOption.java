package com.baidu.location;

/**
 * Stand-in for the old Baidu Location SDK's LocationClientOption. The stand-in client reports the
 * host's position whatever is set here, so the settings are only kept.
 */
public class LocationClientOption {

	public boolean openGps;
	public String coorType;
	public String serviceName;
	public boolean poiExtraInfo;
	public String addrType;
	public int poiNumber;
	public boolean disableCache;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}
}
