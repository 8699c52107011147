/*
 * Holds one licence entry's type, description and issue date as strings, each starting empty so
 * the no-argument constructor yields blank values rather than nulls. The fields are
 * package-private, so code in this package can read them without the getters.
 */
package com.garrilio.vehicleinfo;

public class ServerData  {
    String LicenceType="";
    String Desc="";
    String IssueDate="";

    public  ServerData(){


    }

    public ServerData(String LicenceType, String Desc, String IssueDate) {
        this.LicenceType=LicenceType;
        this.Desc=Desc;
        this.IssueDate=IssueDate;

    }

    public String getLicenceType() {
        return LicenceType;
    }

    public void setLicenceType(String LicenceType) {
        this.LicenceType = LicenceType;
    }
    public String getDesc() {
        return Desc;
    }

    public void setDesc(String Desc) {
        this.Desc = Desc;
    }
    public String getIssueDate() {
        return IssueDate;
    }

    public void setIssueDate(String IssueDate) {
        this.IssueDate = IssueDate;
    }


}
