package cdata.jdbc.freshbooks;

/**
 * The licence installer's class: LicenseManager finds the licence file (cdata.jdbc.freshbooks.lic) next to the jar
 * or class folder that holds this class, and reads the licence resource through its class loader.
 */
public class freshbooks2015LicenseInstaller {
}
