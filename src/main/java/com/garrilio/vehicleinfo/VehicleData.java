/*
 * Groups nine registration fields of one vehicle as public strings, all set by the single
 * constructor. Every parameter is a String, so arguments passed out of order still compile and
 * land in the wrong fields.
 */
package com.garrilio.vehicleinfo;

public class VehicleData {
    public String updateDate ;
    public String regArea ;
    public String ownerName ;
    public String regDate ;
    public String carName ;
    public String vehicleClass ;
    public String fuelType ;
    public String chasiNum ;
    public String engineNum ;
    public VehicleData(String updateDate,String regArea,String ownerName,String regDate,String carName,String vehicleClass,String fuelType,String chasiNum,String engineNum){
        this.updateDate=updateDate;
        this.regArea=regArea;
        this.ownerName=ownerName;
        this.regDate=regDate;
        this.carName=carName;
        this.vehicleClass=vehicleClass;
        this.fuelType=fuelType;
        this.chasiNum=chasiNum;
        this.engineNum=engineNum;

    }
}
