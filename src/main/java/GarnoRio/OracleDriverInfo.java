/*
 * Supplies a fixed driver class name and creates new instances of this same driver-info type.
 */
package GarnoRio;

class OracleDriverInfo extends DriverInfoBase {
   public static final String DRIVER_CLASS_NAME = "oracle.jdbc.driver.OracleDriver";

   @Override
   public String getDriverName() {
      return DRIVER_CLASS_NAME;
   }

   @Override
   protected DriverInfo createDriver() {
      return new OracleDriverInfo();
   }
}
