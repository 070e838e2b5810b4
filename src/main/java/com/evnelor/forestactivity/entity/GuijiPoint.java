/*
 * Serializable holder for one track point, with longitude and latitude stored as doubles.
 */
package com.evnelor.forestactivity.entity;

import java.io.Serializable;

/**
 * 轨迹点：经度、纬度
 */
public class GuijiPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	private double jingdu;// 经度
	private double weidu;// 纬度

	public double getJingdu() {
		return jingdu;
	}

	public void setJingdu(double jingdu) {
		this.jingdu = jingdu;
	}

	public double getWeidu() {
		return weidu;
	}

	public void setWeidu(double weidu) {
		this.weidu = weidu;
	}
}
