/*
 * Application subclass whose public static fields carry one licence lookup's result;
 * LicenceActivity fills them before starting DLInfo.
 */
package com.garrilio.vehicleinfo;

import android.app.Application;

import com.garrilio.vehicleinfo.classes.DLTypesData;

import java.util.ArrayList;

public class LicenceHelper extends Application {

	public static String date_of_birth, gender, mobileNo, pinCode, licenceNo, 
	licenceStatus, issueDate, lastTransactedAt, fromDate, toDate, ownerName, fullAdd;
	
	public static ArrayList<DLTypesData> array_dl_types = new ArrayList<DLTypesData>();

}
