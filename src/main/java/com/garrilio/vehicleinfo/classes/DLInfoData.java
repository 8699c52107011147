/*
 * Mutable holder of licence string fields, each starting empty, plus a list of DLTypesData
 * entries.
 */
package com.garrilio.vehicleinfo.classes;

import java.util.ArrayList;

public class DLInfoData
{
	
	public String licenceNo,licenceStatus,issueDate,lastTransactedAt,fromDate,toDate,ownerName,fullAdd;
	/**
	 * Null until setDLTypesData runs, because the constructor leaves it unset; the setter stores
	 * the given list reference as is.
	 */
	public ArrayList<DLTypesData> array_dl_types;
	
	public DLInfoData()
	{
		licenceNo = "";
		licenceStatus = "";
		issueDate = "";
		lastTransactedAt = "";
		fromDate = "";
		toDate = "";
		ownerName = "";
		fullAdd = "";
	}
	
	public ArrayList<DLTypesData> getDLTypesData()
	{
		return array_dl_types;
	}
	
	public void setDLTypesData(ArrayList<DLTypesData> arrayData)
	{
		array_dl_types = arrayData;
	}
	
}
