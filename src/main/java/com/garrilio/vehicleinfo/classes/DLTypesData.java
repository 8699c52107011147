/*
 * Three public string fields per licence type entry, each initialised empty.
 */
package com.garrilio.vehicleinfo.classes;

public class DLTypesData
{	
	public String LicenceType,Desc,IssueDate;
	
	public DLTypesData()
	{
		LicenceType = "";
		Desc = "";
		IssueDate = "";
	}
}
