/*
 * Holds the app version string and a release-date code as static fields, which a static
 * initializer sets once when the class is first loaded.
 */
package com.melrelix.easyfinder.common;

public class AppVersion
{

    public AppVersion()
    {
    }

    public static String Apk_Version;
    public static String Release_Date;

    static 
    {
        // The switch on the constant 0 always takes case 0, and both branches assign the same two
        // values.
        switch(0)
        {
        case 0:
            Apk_Version = "1.2.20.36";
            Release_Date = "32011";
            break;
        default:
            Apk_Version = "1.2.20.36";
            Release_Date = "32011";
            break;
        }
    }
}
