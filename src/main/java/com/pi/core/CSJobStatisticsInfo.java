/*
 * Serializable record of the printer model, pages printed and job id for one job.
 */
package com.pi.core;

import java.io.Serializable;

public class CSJobStatisticsInfo implements Serializable {
	public String printerModel = "";
	public int numOfPagesprinted;
	public String jobId = "";
	private static final long serialVersionUID = 1L;
}
